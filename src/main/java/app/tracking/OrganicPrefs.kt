/*
 * Keeps an organic or non-organic flag as a string under sp_organic_value in the default
 * multi-process MMKV store.
 */
package app.tracking

import android.text.TextUtils

import com.tencent.mmkv.MMKV

fun getMmkv(): MMKV {
    return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
}

fun isOrganic(): Boolean {
    val mmkv: MMKV = getMmkv()
    val value: String? = mmkv.getString("sp_organic_value", "null")
    // Only the exact stored value "organic" yields true. A missing key reads as "null", so it and
    // any other value, such as "foo", yield false.
    val flag: Boolean = !(TextUtils.isEmpty(value) || value == "null" || value == "non_organic")
    return if (flag) value == "organic" else false
}

fun setOrganic(organic: Boolean) {
    val mmkv: MMKV = getMmkv()
    val value: String = if (organic) {
        "organic"
    } else {
        "non_organic"
    }
    mmkv.putString("sp_organic_value", value)
}
