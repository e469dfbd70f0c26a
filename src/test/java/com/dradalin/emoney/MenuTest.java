package com.dradalin.emoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PrefManager;

public class MenuTest extends AppTestBase {
    @Test
    public void signInNeedsNameAndMobileAndAKnownReferralCode() throws Exception {
        MainActivity main = signIn(launch(), "Asha", "", "");
        assertEquals("Please enter your name and mobile number", ShadowToast.getTextOfLatestToast());
        type(main, R.id.txtMobile, newMobile());
        type(main, R.id.txtReferral, "NOSUCHCODE");
        main.findViewById(R.id.btnSignIn).performClick();
        awaitToast("Invalid referral code");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(PrefManager.getBoolean(main, PrefManager.KEY_LOGGED_IN, false));
    }

    @Test
    public void menuGreetsTheUserWithTheReferralCode() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        String code = PrefManager.getString(menu, PrefManager.REFERRAL_CODE, "");
        assertTrue(code.startsWith("EM"));
        assertEquals("Welcome, Asha", text(menu, R.id.lblAccountName));
        assertEquals("Your Referal :- " + code, text(menu, R.id.lblEmailMobile));
    }

    @Test
    public void dailyCheckInWinsOncePerDay() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        assertEquals("Congratulations", checkIn(menu));
        assertEquals("Completed", checkIn(menu));
    }

    @Test
    public void aFailedCheckInSaysSoAndFreesTheScreen() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        PrefManager.setString(menu, PrefManager.KEY_HOST_URL, NO_SERVER);
        menu.findViewById(R.id.divDailyCheckIn).performClick();
        awaitToast("Cannot connect to Internet...Please check your connection!");
        assertFalse(menu.progressDialog.isShowing());
    }

    private static String checkIn(SlideMenuActivity menu) throws Exception {
        final Dialog before = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.divDailyCheckIn).performClick();
        Dialog result = await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != before && latest.findViewById(R.id.lblTitle) != null ? latest : null;
        });
        return ((android.widget.TextView) result.findViewById(R.id.lblTitle)).getText().toString();
    }

    @Test
    public void shareRateUsAndTelegramStartTheirIntents() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        menu.findViewById(R.id.divShare).performClick();
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Referral Code " + PrefManager.getString(menu, PrefManager.REFERRAL_CODE, "")));
        menu.findViewById(R.id.divRateUs).performClick();
        assertEquals("market://details?id=com.dradalin.emoney", shadowOf(menu).getNextStartedActivity().getDataString());
        menu.findViewById(R.id.divTelegram).performClick();
        assertEquals("https://t.me/sample_channel", shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void logOutClearsTheFlagAndGoesToSignIn() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        menu.findViewById(R.id.divLogout).performClick();
        assertFalse(PrefManager.getBoolean(menu, PrefManager.KEY_LOGGED_IN, true));
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
    }
}
