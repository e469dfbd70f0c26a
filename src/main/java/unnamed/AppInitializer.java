/*
 * Initializes the Google Mobile Ads SDK for the given context and keeps no state.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/** What the app starts once at launch: the ads SDK. */
public class AppInitializer {
    public static void init(Context context) {
        MobileAds.initialize(context);
    }
}
