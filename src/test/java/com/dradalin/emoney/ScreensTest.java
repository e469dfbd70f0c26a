package com.dradalin.emoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dradalin.emoney.fragment.BalanceReportFragment;
import com.dradalin.emoney.fragment.ChatFragment;
import com.dradalin.emoney.fragment.NotificationFragment;
import com.dradalin.emoney.fragment.PaytmFragment;
import com.dradalin.emoney.fragment.ShareFragment;
import com.dradalin.emoney.fragment.UserLevelFragment;
import com.dradalin.emoney.fragment.WithDrawFragment;

import org.junit.Test;

import unnamed.PrefManager;

public class ScreensTest extends AppTestBase {
    /** The rows a list screen shows once the server has answered. */
    static String rows(Activity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(list.getAdapter().getItem(i)).append('|');
        }
        return rows.toString();
    }

    /** Asha, then Ravi with Asha's code, then Mira with Ravi's; back on the menu as Asha. */
    static SlideMenuActivity ashaWithTwoLevels() throws Exception {
        String asha = newMobile();
        SlideMenuActivity menu = menu(launch(), "Asha", asha, "");
        menu = logOutAndIn(menu, "Ravi", newMobile(), PrefManager.getString(menu, PrefManager.REFERRAL_CODE, ""));
        menu = logOutAndIn(menu, "Mira", newMobile(), PrefManager.getString(menu, PrefManager.REFERRAL_CODE, ""));
        return logOutAndIn(menu, "Asha", asha, "");
    }

    @Test
    public void notificationsNewestFirst() throws Exception {
        String rows = rows(open(ashaWithTwoLevels(), R.id.divAlert, NotificationFragment.class));
        assertTrue(rows, rows.startsWith("New friend\nRavi joined with your referral code\n"));
        assertTrue(rows, rows.contains("|Welcome\nWelcome to E-Money Balance, Asha!\n"));
    }

    @Test
    public void networkCountsEachReferralLevel() throws Exception {
        assertEquals("Level 1 : 1 users|Level 2 : 1 users|Level 3 : 0 users|",
                rows(open(ashaWithTwoLevels(), R.id.divNetwork, UserLevelFragment.class)));
    }

    @Test
    public void chatSendsAMessageButNoEmptyOne() throws Exception {
        ChatFragment chat = open(menu("Asha"), R.id.divHelpSupport, ChatFragment.class);
        assertEquals("", rows(chat));
        chat.findViewById(R.id.btnSend).performClick();
        awaitToast("Please type a message");
        type(chat, R.id.txtMessage, "My coins are missing");
        chat.findViewById(R.id.btnSend).performClick();
        await(() -> rows(chat).equals("Asha: My coins are missing|"));
    }

    @Test
    public void redeemRefusesABadRequestThenDebitsAndIsListed() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        menu.findViewById(R.id.divDailyCheckIn).performClick();
        PaytmFragment paytm = open(menu, R.id.divRedeem, PaytmFragment.class);
        await(() -> text(paytm, R.id.lblBalance).equals("Coins : 10"));
        type(paytm, R.id.txtNumber, "12345");
        type(paytm, R.id.txtCoins, "10");
        paytm.findViewById(R.id.btnRedeem).performClick();
        awaitToast("Enter a 10 digit Paytm number");
        type(paytm, R.id.txtNumber, "9876543210");
        type(paytm, R.id.txtCoins, "11");
        paytm.findViewById(R.id.btnRedeem).performClick();
        awaitToast("Not enough coins");
        type(paytm, R.id.txtCoins, "10");
        paytm.findViewById(R.id.btnRedeem).performClick();
        awaitToast("Redeem request received");
        assertEquals("Coins : 0", text(paytm, R.id.lblBalance));
        String history = rows(open(menu, R.id.divRedeemHistory, WithDrawFragment.class));
        assertTrue(history, history.endsWith("  Paytm 9876543210  10 coins  Pending|"));
    }

    @Test
    public void balanceReportListsTheLedger() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        menu.findViewById(R.id.divDailyCheckIn).performClick();
        await(() -> !menu.progressDialog.isShowing());
        BalanceReportFragment report = open(menu, R.id.divTodaysOffer, BalanceReportFragment.class);
        String rows = rows(report);
        assertTrue(rows, rows.endsWith("  Daily check-in  +10|"));
        assertEquals("Balance : 10", text(report, R.id.lblTitle));
    }

    @Test
    public void referAndEarnSharesTheCode() throws Exception {
        SlideMenuActivity menu = menu("Asha");
        String code = PrefManager.getString(menu, PrefManager.REFERRAL_CODE, "");
        ShareFragment share = open(menu, R.id.divReferAndEarn, ShareFragment.class);
        assertEquals(code, text(share, R.id.lblReferral));
        share.findViewById(R.id.btnShare).performClick();
        Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Referral Code " + code));
    }
}
