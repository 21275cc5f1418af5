/*
 * Holds one secondary ad line item, which wraps a mutable LineItemInfo carrying the network, ad
 * unit id and eCPM, and prints them through toString.
 */
package ads.model;

public class SecondaryLineItem {
   public LineItemInfo lineItem;
    public static class LineItemInfo{
        public Network network;
        public String adUnitId;
        public double eCPM;

        public LineItemInfo() {
        }
    }

    public SecondaryLineItem(LineItemInfo lineItem) {
        this.lineItem = lineItem;
    }

    @Override
    public String toString() {
        // Reads through lineItem, so a null lineItem makes toString throw NullPointerException.
        return "SecondaryLineItem{" +
                "mNetwork=" + lineItem.network +
                ", mAdUnitId=" + lineItem.adUnitId +
                ", meCPM=" + lineItem.eCPM +
                '}';
    }
}
