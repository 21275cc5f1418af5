/*
 * Each IDataObserver callback here only calls DataUtil.logTag with the tag "IDataObserver". None
 * of the IDs, configs or A/B values it receives is stored or passed on.
 */
package app.core

import app.util.DataUtil
import com.bytedance.applog.IDataObserver
import org.json.JSONObject

class DataObserver : IDataObserver {
    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        DataUtil.logTag("IDataObserver")
    }

    override fun onRemoteConfigGet(success: Boolean, remoteConfig: JSONObject) {
        DataUtil.logTag("IDataObserver")
    }

    override fun onAbVidsChange(vids: String, abVersion: String) {
        DataUtil.logTag("IDataObserver")
    }

    override fun onRemoteAbConfigGet(success: Boolean, abConfig: JSONObject) {
        DataUtil.logTag("IDataObserver")
    }

    /**
     * Receives the full set of remote IDs, which are ignored like every other argument.
     */
    override fun onRemoteIdGet(
        success: Boolean,
        did: String,
        newUser: String,
        iid: String,
        ssid: String,
        userUniqueId: String,
        abClient: String
    ) {
        DataUtil.logTag("IDataObserver")
    }
}
