/*
 * Runs the remote config path end to end under Robolectric, with TestRemote supplying the fetched
 * values. Org and nonorg variants of the proxy and version keys are written once per class and
 * written again after each test. The nonorg proxy config holds servers n1 and n2; the org one
 * holds o1. Each test first waits until both nonorg servers are stored. The tests then cover the
 * switch to organic, a refresh from MActivity, unchanged, empty and malformed fetches, the version
 * check in startV2Ray and the limit on how often the app fetches.
 */
package app.remote.config

import app.tracking.setOrganic
import app.vpn.client.core.util.ServerStore
import com.solrarix.vs.bestfaster.SoarApplication
import com.solrarix.vs.bestfaster.declarePlayStoreInstall
import com.solrarix.vs.bestfaster.fetch.RemoteConfigFetcher
import com.solrarix.vs.bestfaster.service.SoarVpnService
import com.solrarix.vs.bestfaster.ui.MActivity
import com.solrarix.vs.bestfaster.waitFor
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    companion object {
        /**
         * Two VMESS servers: n1 in CA on port 1 and n2 in SG on port 2. The tests later compare
         * this exact string with the cached LastConfig.
         */
        private val nonorg = TestRemote.proxy(Triple("n1", "CA", 1), Triple("n2", "SG", 2))
        private val values = mapOf(
            "proxy_config_03_org" to TestRemote.proxy(Triple("o1", "US", 3)), "proxy_config_03_nonorg" to nonorg,
            "version_config_03_org" to """{"version":{"white_versioncode":100001}}""",
            "version_config_03_nonorg" to """{"version":{"white_versioncode":100009}}""")

        @BeforeClass @JvmStatic fun remote() = TestRemote.write(values)
        @AfterClass @JvmStatic fun done() = TestRemote.clear()
    }

    /**
     * Tests that change the remote values get them written back, so every test starts from the
     * same set.
     */
    @After fun restore() = TestRemote.write(values)

    /**
     * The default multi-process MMKV store, where the last applied proxy config string is cached
     * as LastConfig.
     */
    private val kv get() = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
    private val app get() = RuntimeEnvironment.getApplication()
    private fun guids() = RemoteDataManager.currentConfig!!.vpsconfig.map { it.guid }
    /**
     * waitFor keeps checking until both nonorg servers are stored.
     */
    private fun started() = waitFor { ServerStore.serverKeys().size == 2 }

    @Test
    fun startSavesTheNonOrganicProxyConfigAsServers() {
        started()
        assertEquals(listOf("n1", "n2"), guids())
        assertEquals(nonorg, kv.getString("LastConfig", ""))
        assertEquals(2, ServerStore.findServer("n2")!!.proxyOutbound!!.serverPort)
        // 100009 comes from version_config_03_nonorg, which is read while the install is not
        // organic.
        assertEquals(100009L, RemoteDataManager.remoteConfig().version.whiteVersioncode)
    }

    @Test
    fun organicInstallReadsTheOrgKeys() {
        started()
        setOrganic(true)
        // After the flag turns organic, a new init reads the _org keys: only o1 is left and the
        // version becomes 100001.
        InitRemoteConfigJob.invokeSuspend()
        assertEquals(listOf("o1"), guids())
        assertEquals(100001L, RemoteDataManager.remoteConfig().version.whiteVersioncode)
    }

    @Test
    fun refreshFromMainScreenReplacesAChangedConfig() {
        started()
        declarePlayStoreInstall()
        val changed = TestRemote.proxy(Triple("n1", "CA", 4), Triple("n3", "US", 5))
        TestRemote.write(values + ("proxy_config_03_nonorg" to changed))
        // Clearing refreshStarted lets the new MActivity start another refresh.
        RemoteDataManager.refreshStarted = false
        Robolectric.buildActivity(MActivity::class.java).setup()
        // n2 is dropped, n1 moves to port 4 and n3 is added. The wait also requires the refresh to
        // have finished.
        waitFor { guids() == listOf("n1", "n3") && !RemoteDataManager.isRefreshing }
        assertEquals(4, ServerStore.findServer("n1")!!.proxyOutbound!!.serverPort)
        assertEquals(changed, kv.getString("LastConfig", ""))
    }

    @Test
    fun unchangedOrEmptyFetchKeepsConfigAndCache() {
        started()
        val before = RemoteDataManager.currentConfig
        // The first refresh sees the same values; the second sees no proxy key at all. Neither
        // replaces currentConfig (assertSame checks it is the same object) or the cached string.
        RefreshRemoteConfigJob.invokeSuspend()
        TestRemote.activate(values - "proxy_config_03_nonorg")
        RefreshRemoteConfigJob.invokeSuspend()
        assertSame(before, RemoteDataManager.currentConfig)
        assertEquals(nonorg, kv.getString("LastConfig", ""))
    }

    @Test
    fun malformedRemoteJsonKeepsPreviousConfig() {
        started()
        val before = RemoteDataManager.currentConfig
        // A truncated JSON body: both refresh and init keep the earlier object and the two stored
        // servers.
        TestRemote.activate(values + ("proxy_config_03_nonorg" to """{"vpsconfig":[{"""))
        RefreshRemoteConfigJob.invokeSuspend()
        InitRemoteConfigJob.invokeSuspend()
        assertSame(before, RemoteDataManager.currentConfig)
        assertEquals(2, ServerStore.serverKeys().size)
    }

    @Test
    fun storedVersionConfigDecidesWhetherStartV2RayConnects() {
        started()
        declarePlayStoreInstall()
        // Selects n1, so startV2Ray has a server to use.
        ServerStore.serverMmkv()!!.encode("SELECTED_SERVER", "n1")
        val main = Robolectric.buildActivity(MActivity::class.java).setup().get()
        main.startV2Ray()
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        // With 100009 stored and the existing install time, the start is refused with this toast
        // and no service is started.
        assertEquals("Too many connections, please try again later", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)

        // Sets the install time to now and lowers white_versioncode to 100005. After the version
        // config is loaded again, the same call starts SoarVpnService.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).firstInstallTime = System.currentTimeMillis()
        TestRemote.activate(values + ("version_config_03_nonorg" to """{"version":{"white_versioncode":100005}}"""))
        RemoteDataManager.loadVersionConfig()
        main.startV2Ray()
        assertEquals(SoarVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun appFetchesAtMostOnceIn15Minutes() {
        started()
        // Adds key k with the value "1" to the file without activating it.
        TestRemote.write(values + ("k" to "1"))
        val app = app as SoarApplication
        // A second onCreate inside the 15-minute window does not fetch, so k still reads empty.
        app.onCreate()
        assertEquals("", RemoteConfigFetcher.getInstance().fetch("k"))
        // Moving the stored refresh time 16 minutes back puts it outside the window, so the next
        // onCreate fetches and k reads "1".
        kv.putLong("nv_firebase_refresh", System.currentTimeMillis() - 16 * 60 * 1000)
        app.onCreate()
        assertEquals("1", RemoteConfigFetcher.getInstance().fetch("k"))
    }
}
