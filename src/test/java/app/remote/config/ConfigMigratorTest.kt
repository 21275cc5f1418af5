/*
 * Tests ConfigMigrator's share-link import and export against a fresh ServerStore. The first test
 * imports one link of each supported scheme, shares it back, imports the shared link again and
 * requires the same remarks and outbound. It then checks decoded fields such as escapes, an IPv6
 * host and passwords that contain @ or :. The second test checks that bad lines are skipped, that
 * an import replaces only its own subscription's servers, and that an import that finds nothing
 * leaves the store as it was.
 */
package app.remote.config

import app.vpn.client.core.util.ConfigHelper
import app.vpn.client.core.util.ServerStore
import com.solrarix.vs.bestfaster.dto.EConfigType
import com.solrarix.vs.bestfaster.dto.ServerConfig
import com.solrarix.vs.bestfaster.ui.freshStore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigMigratorTest {
    @Before
    fun setUp() = freshStore()

    private fun importOne(link: String): ServerConfig {
        // Clears every stored server so the single import below leaves exactly one key.
        ServerStore.serverMmkv()!!.clearAll()
        // importConfigs returns how many servers it imported; the link serves as the assertion
        // message.
        assertEquals(link, 1, ConfigMigrator.importConfigs(link, "", true))
        return ServerStore.findServer(ServerStore.serverKeys().single())!!
    }

    @Test
    fun everyLinkKindSurvivesShareAndImport() {
        val vmess = """{"v":"2","ps":"é x","add":"127.0.0.1","port":"10086","id":"uuid-1","aid":"0","scy":"auto",
            "net":"ws","type":"none","host":"h.test","path":"/p","tls":"tls","sni":"s.test"}"""
        // Covers VMESS, VLESS with an IPv6 host, Trojan, two Shadowsocks forms (only the
        // credentials encoded, or the whole user@host:port encoded), and SOCKS with and without
        // credentials.
        val links = mapOf(
            "vmess://" + ConfigHelper.encode(vmess) to EConfigType.VMESS,
            "vless://uuid-2@[::1]:443?encryption=none&flow=xtls-rprx-vision&security=tls&sni=s.test&type=tcp#v%20l" to EConfigType.VLESS,
            "trojan://p%40ss@127.0.0.1:443?sni=t.test#tro" to EConfigType.TROJAN,
            "ss://" + ConfigHelper.encode("chacha20-ietf-poly1305:p@ss:w") + "@127.0.0.1:8388#s+s" to EConfigType.SHADOWSOCKS,
            "ss://" + ConfigHelper.encode("aes-256-gcm:pw@127.0.0.1:8389") + "#old" to EConfigType.SHADOWSOCKS,
            "socks://" + ConfigHelper.encode("user:pa ss") + "@127.0.0.1:1080#so" to EConfigType.SOCKS,
            "socks://127.0.0.1:1081" to EConfigType.SOCKS)
        for ((link, type) in links) {
            val first = importOne(link)
            assertEquals(link, type, first.configType)
            val shared = ConfigMigrator.shareConfig(ServerStore.serverKeys().single())!!
            assertEquals(shared, type.protocolScheme, shared.substringBefore("//") + "//")
            val again = importOne(shared)
            // The remarks and the outbound must survive the round trip; the guid may change.
            assertEquals(shared, first.remarks, again.remarks)
            assertEquals(shared, first.outboundBean, again.outboundBean)
        }
        val v = importOne(links.keys.first())
        assertEquals("é x", v.remarks)
        val out = v.proxyOutbound!!
        assertEquals("127.0.0.1" to 10086, out.serverAddress to out.serverPort)
        assertEquals("uuid-1", out.settings!!.vnext!![0].users[0].id)
        assertEquals(listOf("ws", "/p", "h.test", "tls", "s.test"), out.streamSettings!!.run {
            listOf(network, wsSettings!!.path, wsSettings!!.headers.host, security, tlsSettings!!.serverName) })
        val ss = importOne(links.keys.elementAt(3)).proxyOutbound!!.settings!!.servers!![0]
        // Only the first colon splits method from password, so the password keeps its second
        // colon: "p@ss:w". The "+" in the fragment stays as is.
        assertEquals(listOf("chacha20-ietf-poly1305", "p@ss:w", "s+s"), listOf(ss.method, ss.password, importOne(links.keys.elementAt(3)).remarks))
        // The %40 in the Trojan user part decodes to @.
        assertEquals("p@ss", importOne(links.keys.elementAt(2)).proxyOutbound!!.settings!!.servers!![0].password)
        // The IPv6 host is stored without its brackets.
        assertEquals("::1", importOne(links.keys.elementAt(1)).proxyOutbound!!.serverAddress)
    }

    @Test
    fun importSkipsBadLinesAndReplacesOnlyItsOwnSubscription() {
        val link = "trojan://pw@127.0.0.1:443#"
        // Of five lines only the trojan entries named a and b import. The bad vmess line, the http
        // line and the trojan line with an empty user are skipped.
        assertEquals(2, ConfigMigrator.importConfigs("${link}a\nvmess://bad\nhttp://x\ntrojan://@127.0.0.1:1#\n${link}b", "s1", true))
        ConfigMigrator.importConfigs("${link}other", "s2", true)
        // An import that finds nothing returns 0 and leaves all three stored servers in place.
        assertEquals(0, ConfigMigrator.importConfigs("nothing", "s1", false))
        assertEquals(3, ServerStore.serverKeys().size)
        // A successful import for s1 removes a and b but keeps s2's server, and the new entry is
        // stored after it.
        assertEquals(1, ConfigMigrator.importConfigs("${link}new", "s1", false))
        assertEquals(listOf("other" to "s2", "new" to "s1"),
            ServerStore.serverKeys().map { ServerStore.findServer(it)!!.run { remarks to subscriptionId } })
    }
}
