// Stand-in for the V2Ray core (libv2ray; no served package provides it): start/stop state and TCP-connect delay measuring.
package libv2ray;

/** No traffic is routed: runLoop and stopLoop only keep the state. */
public class V2RayPoint {
    private volatile boolean running;
    private String configureFileContent = "";

    public String getConfigureFileContent() {
        return configureFileContent;
    }

    public void setConfigureFileContent(String configureFileContent) {
        this.configureFileContent = configureFileContent;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Ignores preferIPv6 and the config, which the real core starts from.
     */
    public void runLoop(boolean preferIPv6) {
        running = true;
    }

    public void stopLoop() {
        running = false;
    }

    /** Milliseconds to open a TCP connection to this config's outbound server, or -1. */
    public long measureDelay() {
        return Libv2ray.measureOutboundDelay(configureFileContent);
    }
}
