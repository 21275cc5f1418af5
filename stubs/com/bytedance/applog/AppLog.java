// Stand-in for the ByteDance AppLog SDK (not served): plain analytics that sends nothing.
package com.bytedance.applog;

import android.content.Context;

import java.util.HashMap;

public class AppLog {
    public static void init(Context context, InitConfig initConfig) {
    }

    public static void addDataObserver(IDataObserver observer) {
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setHeaderInfo(HashMap<String, Object> custom) {
    }
}
