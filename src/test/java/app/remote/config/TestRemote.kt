/*
 * Holds the values served to the tests' Remote Config setup, in a temp JSON file whose path is
 * published through the remote.config.file system property. write only changes the file. activate
 * also runs fetchAndActivate, so the values take effect at once.
 */
package app.remote.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.json.JSONObject
import java.io.File

/** The Remote Config stand-in's "server" for tests: a JSON file of key -> string, named by remote.config.file. */
object TestRemote {
    /**
     * One temp file serves the whole run and is deleted when the JVM exits.
     */
    private val file = File.createTempFile("remote-config", ".json").apply { deleteOnExit() }

    fun write(values: Map<String, String>) {
        file.writeText(JSONObject(values).toString())
        // The property is set on every write, so a write after clear makes the file visible again.
        System.setProperty("remote.config.file", file.path)
    }

    /** Writes the values and activates them, as a completed fetch does. */
    fun activate(values: Map<String, String>) {
        write(values)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
    }

    /** Leaves no remote values and no file setting behind for later test classes. */
    fun clear() {
        // The empty map is activated before the property is cleared, so no earlier values stay
        // active.
        activate(mapOf())
        System.clearProperty("remote.config.file")
    }

    /** A proxy config with one VMESS server on 127.0.0.1 for each (guid, country, port). */
    fun proxy(vararg nodes: Triple<String, String, Int>) =
        nodes.joinToString(",", """{"user":{"white_versioncode":1},"vpsconfig":[""", "]}") { (g, c, p) ->
            """{"guid":"$g","country":"$c","config":{"configType":"VMESS","country":"$c","remarks":"$c-$g",""" +
                """"outboundBean":{"protocol":"vmess","settings":{"vnext":[{"address":"127.0.0.1","port":$p}]}}}}"""
        }
}
