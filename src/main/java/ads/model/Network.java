package ads.model;

/** The ad network that served a line item, by its numeric id. */
public class Network {
    public int networkId;

    public Network(int networkId) {
        this.networkId = networkId;
    }

    @Override
    public String toString() {
        return "Network{networkId=" + networkId + '}';
    }
}
