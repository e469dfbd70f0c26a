package com.dradalin.emoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import unnamed.ApiConfig;
import unnamed.TokenStore;

public class SpinTest extends AppTestBase {
    @Test
    public void aSpinSubmitsItsPointsAndUpdatesTheStatus() throws Exception {
        SpinActivity spin = open(menu("Asha"), R.id.divSpinWheel, SpinActivity.class);
        await(() -> text(spin, R.id.lblTotal).equals("Spin : 10"));
        assertEquals("Complete : 0", text(spin, R.id.lblComplete));
        assertEquals("0", text(spin, R.id.lblCoins));
        spin.findViewById(R.id.spinArrow).performClick();
        await(() -> text(spin, R.id.lblComplete).equals("Complete : 1"));
        int points = Integer.parseInt(text(spin, R.id.lblCoins));
        assertEquals(spin.spinResult, points);
        assertTrue(points >= 1 && points <= 10);
        // an ad that the user closes starts the 30 s wait
        ((AdListener) ReflectionHelpers.getField(ReflectionHelpers.getField(spin, "interstitialAd"), "adListener")).onAdClosed();
        await(() -> text(spin, R.id.timer).startsWith("00:"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("", text(spin, R.id.timer));
    }

    @Test
    public void aStaleTokenIsReplacedAndTheCallRepeated() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        TokenStore.setToken("stale");
        SpinActivity spin = open(menu, R.id.divSpinWheel, SpinActivity.class);
        await(() -> text(spin, R.id.lblTotal).equals("Spin : 10"));
        assertNotEquals("stale", TokenStore.getToken());
    }

    @Test
    public void aFailedSubmitSaysSo() throws Exception {
        SpinActivity spin = open(menu("Asha"), R.id.divSpinWheel, SpinActivity.class);
        await(() -> text(spin, R.id.lblTotal).equals("Spin : 10"));
        ApiConfig.baseUrl = NO_SERVER;
        spin.findViewById(R.id.spinArrow).performClick();
        awaitToast("Connection Fail,Please Try again");
    }
}
