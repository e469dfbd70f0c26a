/*
 * Static helpers over one private SharedPreferences file named emoney, so every screen reads and
 * writes the same keys. Writes use apply, which updates the in-memory values at once and saves to
 * disk in the background, so a read right after a write sees the new value. Each getter returns
 * the given default when the key is absent.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings: the signed-in user, the host URL, ad ids and the install task's counts. */
public class PrefManager {
    /**
     * Key names are what is stored on the device; renaming one loses whatever was saved under the
     * old name.
     */
    public static final String KEY_HOST_URL = "host_url";
    public static final String KEY_LOGGED_IN = "logged_in";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_UNIQUE_ID = "unique_id";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_REFERRAL = "referral";
    public static final String USER_NAME = "user_name";
    public static final String REFERRAL_CODE = "referral_code";
    public static final String KEY_BANNER_AD_ID = "banner_ad_id";
    public static final String KEY_BANNER2_AD_ID = "banner2_ad_id";
    public static final String KEY_BANNER3_AD_ID = "banner3_ad_id";
    public static final String KEY_INTERSTITIAL_AD_ID = "interstitial_ad_id";
    public static final String KEY_APP_COUNT_BEFORE = "app_count_before";
    public static final String KEY_APP_COUNT_NOW = "app_count_now";
    public static final String KEY_TOTAL_INSTALL = "total_install";
    public static final String KEY_INSTALL = "install";

    /**
     * Opened on each call; Android keeps one instance per file name, so all helpers share the same
     * state.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("emoney", Context.MODE_PRIVATE);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
