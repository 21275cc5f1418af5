// Stand-in for the ByteDance AppLog SDK (not served): plain analytics that sends nothing.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig {
    public InitConfig(String aid, String channel) {
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setVersionMinor(String versionMinor) {
    }

    public void setPicker(Picker picker) {
    }

    public void setAbEnable(boolean abEnable) {
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
    }

    public void setH5CollectEnable(boolean h5CollectEnable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
