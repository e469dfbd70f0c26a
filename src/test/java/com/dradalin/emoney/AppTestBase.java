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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.ServerStandIn;
import unnamed.TokenStore;

/** The app against the in-process server stand-in; every user starts at the launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static int users;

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
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) System.out.println("LOG " + item.tag + " " + item.msg + " " + item.throwable);
        fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
        return null;
    }

    static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
        Intent intent = await(new Callable<Intent>() {
            public Intent call() {
                return shadowOf(from).getNextStartedActivity();
            }
        });
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** From the launcher through sign-in; returns the sign-in screen with the form filled and sent. */
    static MainActivity signIn(String name, String referral) throws Exception {
        MainActivity main = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivity.class);
        type(main, R.id.txtName, name);
        type(main, R.id.txtMobile, "90000" + String.format("%05d", ++users));
        type(main, R.id.txtReferral, referral);
        main.findViewById(R.id.btnSignIn).performClick();
        return main;
    }

    /** A new user signed in and on the menu. */
    static SlideMenuActivity menu(String name, String referral) throws Exception {
        return next(next(signIn(name, referral), SplashActivity.class), SlideMenuActivity.class);
    }

    static <T extends Activity> T open(SlideMenuActivity menu, int item, Class<T> screen) throws Exception {
        menu.findViewById(item).performClick();
        return next(menu, screen);
    }
}
