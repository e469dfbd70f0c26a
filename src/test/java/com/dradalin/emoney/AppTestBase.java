/*
 * A base for Robolectric tests that drive the real screens against a local server, started once
 * per class with ServerStandIn.start(). Before each test the device gets a fixed Android ID and
 * the held token is cleared, so no session carries into the next test. The helpers chain along a
 * user's path: launch expects SplashActivity to start MainActivity, signIn fills and submits the
 * form, menu follows through SplashActivity to SlideMenuActivity, and open taps a menu item. Every
 * wait goes through await.
 */
package com.dradalin.emoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ServerStandIn;
import unnamed.TokenStore;

/** The app against the in-process server stand-in; every user starts at the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Counts the users made in this JVM and is never reset, so every newMobile number is unique
     * across the whole run.
     */
    static int users;
    /** A server address where nothing answers. */
    static final String NO_SERVER = "https://localhost:1/";

    @BeforeClass
    public static void startServer() throws Exception {
        ServerStandIn.start();
    }

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        TokenStore.setToken(null);
    }

    /** Runs the main looper (and its clock) until the condition holds, while the network threads answer. */
    static <T> T await(Callable<T> condition) throws Exception {
        // 300 rounds of 100 ms looper time, each followed by a 20 ms real sleep for the network
        // threads, allow about 30 seconds of simulated time and at least 6 real seconds per wait.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            // Any non-null result other than false ends the wait, so a condition may return either
            // a boolean or the object it found.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        // The latest toast goes into the failure message because failed calls report themselves
        // through toasts.
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
        return null;
    }

    static void awaitToast(String expected) throws Exception {
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen that the given one starts next, created and resumed. */
    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> expected) throws Exception {
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup creates, starts and resumes the screen with the very intent it was started with.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        return started(from, expected).get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** A fresh app launched: the sign-in screen. */
    static MainActivity launch() throws Exception {
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
    }

    static MainActivity signIn(MainActivity main, String name, String mobile, String referral) {
        type(main, R.id.txtName, name);
        type(main, R.id.txtMobile, mobile);
        type(main, R.id.txtReferral, referral);
        main.findViewById(R.id.btnSignIn).performClick();
        return main;
    }

    static String newMobile() {
        // For example, the third call gives 9000000003: five fixed digits followed by the count
        // padded to five.
        return String.format("90000%05d", ++users);
    }

    /** Signed in (a new user for a new mobile number), through the launcher, to the menu. */
    static SlideMenuActivity menu(MainActivity main, String name, String mobile, String referral) throws Exception {
        return next(next(signIn(main, name, mobile, referral), SplashActivity.class), SlideMenuActivity.class);
    }

    static SlideMenuActivity menu(String name) throws Exception {
        return menu(launch(), name, newMobile(), "");
    }

    static SlideMenuActivity logOutAndIn(SlideMenuActivity menu, String name, String mobile, String referral) throws Exception {
        menu.findViewById(R.id.divLogout).performClick();
        return menu(next(menu, MainActivity.class), name, mobile, referral);
    }

    static <T extends Activity> T open(SlideMenuActivity menu, int item, Class<T> screen) throws Exception {
        menu.findViewById(item).performClick();
        return next(menu, screen);
    }
}
