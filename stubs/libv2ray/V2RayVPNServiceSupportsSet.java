// Stand-in for the V2Ray core (libv2ray; no served package provides it): start/stop state and TCP-connect delay measuring.
package libv2ray;

public interface V2RayVPNServiceSupportsSet {
    long prepare();

    boolean protect(long fd);

    long setup(String conf);

    long shutdown();

    long onEmitStatus(long code, String msg);
}
