/*
 * Holds the server's base URL and the relative path of each call; ServerCall joins baseUrl and a
 * path by plain concatenation, so baseUrl must end with a slash.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Where the app's server is (baseUrl, from libkeys) and the path of each call. */
public class ApiConfig {
    /**
     * Not set in this class; it must be assigned before the first call, because post reads it on
     * every request.
     */
    public static String baseUrl;
    public static final String tokenPath = "token";
    public static final String adConfigPath = "ads";
    public static final String spinStatusPath = "spin/status";
    public static final String spinSubmitPath = "spin/submit";
    public static final String DAILY_CHECK_IN = "checkin";
    public static final String INSTALL_URL = "install";
    public static final String signInPath = "signin";
    public static final String flipPath = "flip";
    public static final String notificationsPath = "notifications";
    public static final String chatPath = "chat";
    public static final String networkPath = "network";
    public static final String redeemPath = "redeem";
    public static final String redeemHistoryPath = "redeem/history";
    public static final String ledgerPath = "ledger";

    /**
     * A network that is still connecting counts as online, and no active network counts as
     * offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
