package com.dradalin.emoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.ServerStandIn;
import unnamed.ApiConfig;
import unnamed.PrefManager;

public class LaunchTest extends AppTestBase {
    @Test
    public void offlineLaunchSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        awaitToast("Please Check Your Internet Connection");
    }

    @Test
    public void signedInUserReachesMenuWithAdIds() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        assertEquals("banner-unit-1", PrefManager.getString(menu, PrefManager.KEY_BANNER_AD_ID, ""));
        assertEquals("banner-unit-2", PrefManager.getString(menu, PrefManager.KEY_BANNER2_AD_ID, ""));
        assertEquals("banner-unit-3", PrefManager.getString(menu, PrefManager.KEY_BANNER3_AD_ID, ""));
        assertEquals("interstitial-unit-1", PrefManager.getString(menu, PrefManager.KEY_INTERSTITIAL_AD_ID, ""));
    }

    @Test
    public void aFailedAdConfigCallSaysSo() throws Exception {
        menu("Asha");
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the session check is on its way; the ad config call that follows it finds no server
        ApiConfig.baseUrl = NO_SERVER;
        awaitToast("Connection Fail,Please Try again");
    }

    @Test
    public void decryptKeepsAZeroByteInsideTheText() throws Exception {
        String hex = ServerStandIn.start().encrypt("unit\u00001");
        assertEquals("unit\u00001", new String(new MCrypt(RuntimeEnvironment.getApplication()).decrypt(hex)));
    }
}
