// Stand-in for the operator's billing/verification service (SMS and network), which is not part
// of this source. It answers "not paid" to every request; only a test may switch that.
package app.verify;

public class BillingService {
    private static boolean paid;

    public static boolean verify(String storeName, String channel, String uid, byte mode) {
        return paid;
    }

    /**
     * For tests only.
     */
    public static void setPaid(boolean answer) {
        paid = answer;
    }
}
