// Stand-in for the app store's billing service, which this program cannot reach: a purchase is
// answered unpaid, unless a test has called setPaid(true) itself.
package standin;

import android.app.Activity;

import java.util.Map;

public class BillingStandIn {
    public interface Listener {
        void onResult(boolean paid, String message);
    }

    private static volatile boolean sPaid;

    /** For a test only: makes later purchases answer paid. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static void purchase(Activity activity, final Map<String, Object> order, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean paid = sPaid;
                listener.onResult(paid, paid ? "paid" : "unpaid: order " + order.get("pritatixNo") + " not paid");
            }
        }).start();
    }
}
