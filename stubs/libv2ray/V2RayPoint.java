// Stand-in for the V2Ray core (libv2ray; no served package provides it): start/stop state and TCP-connect delay measuring.
package libv2ray;

/** No traffic is routed: runLoop and stopLoop only keep the state and tell the callback. */
public class V2RayPoint {
    private final V2RayVPNServiceSupportsSet callback;
    private volatile boolean running;
    private String configureFileContent = "";
    private String domainName = "";

    public V2RayPoint() {
        this(null);
    }

    public V2RayPoint(V2RayVPNServiceSupportsSet callback) {
        this.callback = callback;
    }

    public String getConfigureFileContent() {
        return configureFileContent;
    }

    public void setConfigureFileContent(String configureFileContent) {
        this.configureFileContent = configureFileContent;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void runLoop(boolean preferIPv6) {
        if (running) {
            return;
        }
        running = true;
        if (callback != null) {
            callback.prepare();
            callback.setup("");
            callback.onEmitStatus(0, "Running");
        }
    }

    public synchronized void stopLoop() {
        if (!running) {
            return;
        }
        running = false;
        if (callback != null) {
            callback.shutdown();
            callback.onEmitStatus(0, "Closed");
        }
    }

    /** Milliseconds to open a TCP connection to this config's outbound server, or -1. */
    public long measureDelay() {
        return Libv2ray.measureOutboundDelay(configureFileContent);
    }
}
