/*
 * Tests of InstallActivity reached from the menu's extra task item, starting from a count of 0 of
 * 5. A task completes when the user leaves through the ad and a new launcher app is present on
 * return. Leaving through ads twice with no new app ends in rejection and resets the left-ad
 * count.
 */
package com.dradalin.emoney;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;

import com.google.android.gms.ads.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class InstallTest extends AppTestBase {
    ActivityController<InstallActivity> controller;
    InstallActivity install;

    @Before
    public void openTask() throws Exception {
        // These statics outlive a single screen and carry over from one test to the next, so each
        // is set back before the screen opens.
        InstallActivity.acceptEnabled = true;
        InstallActivity.adLeftCount = 0;
        InstallActivity.taskPending = false;
        SlideMenuActivity menu = menu("Asha");
        menu.findViewById(R.id.divExtraTask).performClick();
        controller = started(menu, InstallActivity.class);
        install = controller.get();
        await(() -> text(install, R.id.lblinstall).equals("Install : 0 / 5"));
    }

    /** The user accepts, leaves the app through the ad and comes back. */
    private void acceptAndLeaveThroughAd() {
        // The ad listener is fetched by reflection and told the user left the app; the pause and
        // idle then mimic the app going to the background.
        install.findViewById(R.id.btnaccept).performClick();
        ((AdListener) ReflectionHelpers.getField(ReflectionHelpers.getField(install, "interstitialAd"), "adListener")).onAdLeftApplication();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewLauncherAppCompletesTheTask() throws Exception {
        // The coin sound gets a 100 ms length so the shadow media player can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.dradalin.emoney/" + R.raw.coindrop),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        acceptAndLeaveThroughAd();
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.game";
        app.activityInfo.name = "com.example.game.Main";
        // The added launcher activity is the new app in the test's name; it is registered before
        // resume so the screen sees it on return.
        shadowOf(install.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), app);
        controller.resume();
        awaitToast("Your Task Completed Successfully !");
        assertEquals("Install : 1 / 5", text(install, R.id.lblinstall));
        assertEquals(2000L, shadowOf((Vibrator) install.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void twoAdsLeftWithoutAnInstallRejectTheTask() throws Exception {
        acceptAndLeaveThroughAd();
        controller.resume();
        install.findViewById(R.id.btnaccept).performClick();
        awaitToast("Try After Some Time");
        // Three minutes of looper time pass before the second try, after the toast asked the user
        // to wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        acceptAndLeaveThroughAd();
        controller.resume();
        awaitToast("Your Task Rejected");
        assertEquals(0, InstallActivity.adLeftCount);
    }
}
