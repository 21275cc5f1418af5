// Stand-in for the V2Ray core (libv2ray; no served package provides it): start/stop state and TCP-connect delay measuring.
package libv2ray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class Libv2ray {
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private Libv2ray() {
    }

    /**
     * Times a TCP connect (3 s timeout, whole ms rounded up) to the first outbound whose settings hold
     * vnext[0] or servers[0] with an address and port; -1 when there is none or the connect fails.
     */
    public static long measureOutboundDelay(String config) {
        // Only a direct TCP connect to the server is timed here. The real core starts V2Ray with
        // this config, times a request sent through it, and reports errors instead of returning
        // -1.
        try {
            JSONArray outbounds = new JSONObject(config).getJSONArray("outbounds");
            for (int i = 0; i < outbounds.length(); i++) {
                JSONObject settings = outbounds.getJSONObject(i).optJSONObject("settings");
                if (settings == null) {
                    continue;
                }
                JSONArray targets = settings.optJSONArray("vnext");
                if (targets == null) {
                    targets = settings.optJSONArray("servers");
                }
                if (targets == null || targets.length() == 0) {
                    continue;
                }
                JSONObject target = targets.getJSONObject(0);
                String address = target.optString("address", "");
                int port = target.optInt("port", 0);
                if (address.isEmpty() || port <= 0) {
                    continue;
                }
                return connectMillis(address, port);
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    private static long connectMillis(String address, int port) {
        try (Socket socket = new Socket()) {
            InetSocketAddress target = new InetSocketAddress(address, port);
            long start = System.nanoTime();
            socket.connect(target, CONNECT_TIMEOUT_MS);
            return (System.nanoTime() - start + 999_999L) / 1_000_000L;
        } catch (Exception e) {
            return -1;
        }
    }
}
