/*
 * Builds the app's slide-menu screen. It shows the stored user name and referral code in the
 * header and sends each tapped menu row to another screen, an external link, a share chooser or
 * logout. It also claims a daily check-in bonus with an HTTPS POST. onCreate must run first: it
 * binds the views, registers this activity as the click listener for every row, and builds the
 * HurlStack whose connections use the bundled-certificate socket factory and the fixed-host
 * verifier. claimDailyBonus creates the request queue from that stack on first use, and onDestroy
 * stops it. The reply's callbacks store a token, show the outcome through showResultDialog, and
 * send the request again when the status is "9".
 */
package com.dradalin.emoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalin.emoney.fragment.BalanceReportFragment;
import com.dradalin.emoney.fragment.ChatFragment;
import com.dradalin.emoney.fragment.NotificationFragment;
import com.dradalin.emoney.fragment.PaytmFragment;
import com.dradalin.emoney.fragment.ShareFragment;
import com.dradalin.emoney.fragment.UserLevelFragment;
import com.dradalin.emoney.fragment.WithDrawFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import unnamed.CustomRequest;
import unnamed.PrefManager;
import unnamed.TokenStore;
import unnamed.ApiConfig;

/**
 * The activity is its own click listener for every menu row, so onClick tells the rows apart only
 * by view id.
 */
public class SlideMenuActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * A new dialog is assigned on each claimDailyBonus call. Whichever Volley callback fires
     * dismisses it, which is why it is a field the anonymous listeners can reach.
     */
    ProgressDialog progressDialog;
    /**
     * Stays null until the first daily check-in. It is then created once from httpClient, reused
     * by later taps and by status "9" resends, and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Assigned in onCreate before any request can be made. Every request on requestQueue opens its
     * connection through this stack's createConnection.
     */
    HurlStack httpClient;
    MCrypt mCrypt;
    TextView accountNameText, emailMobileText;
    LinearLayout profileLayout;

    LinearLayout accountLayout;
    LinearLayout alertLayout;
    LinearLayout dailyCheckInLayout;
    LinearLayout extraTaskLayout;
    LinearLayout flipCoinLayout;
    LinearLayout helpSupportLayout;
    LinearLayout logoutLayout;
    LinearLayout networkLayout;
    LinearLayout redeemLayout;
    LinearLayout redeemHistoryLayout;
    LinearLayout referAndEarnLayout;
    LinearLayout shareLayout;

    LinearLayout telegramLayout;
    LinearLayout spinWheelLayout;
    LinearLayout todaysOfferLayout;
    LinearLayout rateUsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null and
        // the setText and setOnClickListener calls throw.
        setContentView(R.layout.activity_slide_menu);

        accountNameText = (TextView) findViewById(R.id.lblAccountName);
        emailMobileText = (TextView) findViewById(R.id.lblEmailMobile);

        accountLayout = (LinearLayout) findViewById(R.id.divAccount);
        alertLayout = (LinearLayout) findViewById(R.id.divAlert);
        dailyCheckInLayout = (LinearLayout) findViewById(R.id.divDailyCheckIn);
        extraTaskLayout = (LinearLayout) findViewById(R.id.divExtraTask);
        helpSupportLayout = (LinearLayout) findViewById(R.id.divHelpSupport);
        flipCoinLayout = (LinearLayout) findViewById(R.id.divFlipCoin);
        logoutLayout = (LinearLayout) findViewById(R.id.divLogout);
        networkLayout = (LinearLayout) findViewById(R.id.divNetwork);
        profileLayout = (LinearLayout) findViewById(R.id.divProfile);
        rateUsLayout = (LinearLayout) findViewById(R.id.divRateUs);
        redeemLayout = (LinearLayout) findViewById(R.id.divRedeem);
        redeemHistoryLayout = (LinearLayout) findViewById(R.id.divRedeemHistory);
        referAndEarnLayout = (LinearLayout) findViewById(R.id.divReferAndEarn);
        shareLayout = (LinearLayout) findViewById(R.id.divShare);
        spinWheelLayout = (LinearLayout) findViewById(R.id.divSpinWheel);
        telegramLayout = (LinearLayout) findViewById(R.id.divTelegram);
        todaysOfferLayout = (LinearLayout) findViewById(R.id.divTodaysOffer);


        // Missing preferences fall back to an empty string, so a fresh install shows only the
        // fixed prefixes.
        String accountName = PrefManager.getString(SlideMenuActivity.this, PrefManager.USER_NAME, "");
        accountNameText.setText("Welcome, " + accountName);
        // The second header line shows the value stored under REFERRAL_CODE, even though the
        // variable is called emailMobile.
        String emailMobile = PrefManager.getString(SlideMenuActivity.this, PrefManager.REFERRAL_CODE, "");
        emailMobileText.setText("Your Referal :- " + emailMobile);

        // Only rows registered here reach onClick. divAccount is registered but has no case in the
        // switch, so tapping it only plays the press animation.
        accountLayout.setOnClickListener(this);
        alertLayout.setOnClickListener(this);
        dailyCheckInLayout.setOnClickListener(this);
        extraTaskLayout.setOnClickListener(this);
        helpSupportLayout.setOnClickListener(this);
        flipCoinLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        rateUsLayout.setOnClickListener(this);
        redeemLayout.setOnClickListener(this);
        redeemHistoryLayout.setOnClickListener(this);
        referAndEarnLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        spinWheelLayout.setOnClickListener(this);
        telegramLayout.setOnClickListener(this);
        todaysOfferLayout.setOnClickListener(this);

        mCrypt = new MCrypt(SlideMenuActivity.this);
        // createConnection casts the result to HttpsURLConnection, so the URL built from
        // KEY_HOST_URL must use https. An http URL would throw ClassCastException when the
        // connection is opened.
        httpClient = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                try {
                    connection.setSSLSocketFactory(createSslSocketFactory());
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return connection;
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Every tap plays the press animation before dispatch, including logout and share, so the
        // feedback looks the same for all rows.
        AnimationPopUp(v);

        switch (v.getId()) {
            case R.id.divAlert:
                // Several targets are classes named as fragments but are started with explicit
                // Intents. startActivity only works for them if they are activities declared in
                // the manifest.
                Intent notification = new Intent(SlideMenuActivity.this, NotificationFragment.class);
                startActivity(notification);
                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divDailyCheckIn:
                // Checking connectivity first means no progress dialog or request is created
                // offline; the user just sees a short toast.
                if (ApiConfig.isOnline(SlideMenuActivity.this)) {
                    claimDailyBonus();
                } else {
                    Toast.makeText(SlideMenuActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.divExtraTask:
                Intent extratask = new Intent(SlideMenuActivity.this, InstallActivity.class);
                startActivity(extratask);

                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divFlipCoin:
                Intent fliptask = new Intent(SlideMenuActivity.this, FlipCoinActivity.class);
                startActivity(fliptask);

                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divHelpSupport:
                Intent chat = new Intent(SlideMenuActivity.this, ChatFragment.class);
                startActivity(chat);
                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divLogout:
                // The logged-in flag is cleared before MainActivity starts. finish removes this
                // menu from the back stack, so pressing back from the login screen does not return
                // here.
                PrefManager.setBoolean(SlideMenuActivity.this, PrefManager.KEY_LOGGED_IN, false);
                Intent logout = new Intent(SlideMenuActivity.this, MainActivity.class);
                startActivity(logout);
                finish();
                // Called after finish, so the left and right slide animations apply to leaving
                // this screen.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case R.id.divNetwork:
                Intent network = new Intent(SlideMenuActivity.this, UserLevelFragment.class);
                startActivity(network);
                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divRateUs:
                final String appPackageName = getPackageName();
                // The market: scheme opens the app's store listing for this package. If no app
                // handles it, the catch block opens the web listing for the same package id
                // instead.
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY drops the opened screen from the back stack once the user leaves it.
                // NEW_DOCUMENT together with MULTIPLE_TASK opens it as a separate task with its
                // own recents entry.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case R.id.divRedeem:
                Intent withdraw = new Intent(SlideMenuActivity.this, PaytmFragment.class);
                startActivity(withdraw);
                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divRedeemHistory:
                Intent withdrawhistory = new Intent(SlideMenuActivity.this, WithDrawFragment.class);
                startActivity(withdrawhistory);
                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divReferAndEarn:
                Intent share = new Intent(SlideMenuActivity.this, ShareFragment.class);
                startActivity(share);
                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divTelegram:
                Uri teluri = Uri.parse("https://t.me/sample_channel");
                Intent gotelegram = new Intent(Intent.ACTION_VIEW, teluri);
                // The channel link uses the same flags as the rate-us row, so it also opens in its
                // own task and leaves no history here.
                gotelegram.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(gotelegram);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://t.me/sample_channel")));
                }
                break;

            case R.id.divShare:
                // The chooser built by shareChooser is started directly; the user picks the target
                // app each time.
                startActivity(shareChooser(this));
                break;

            case R.id.divSpinWheel:
                Intent spin = new Intent(SlideMenuActivity.this, SpinActivity.class);
                startActivity(spin);

                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;

            case R.id.divTodaysOffer:
                Intent offer = new Intent(SlideMenuActivity.this, BalanceReportFragment.class);
                startActivity(offer);
                overridePendingTransition(R.anim.animation_one, R.anim.animation_two);
                break;
        }
    }

    /**
     * Static, so any screen with a Context can build the same share intent. The body embeds the
     * stored referral code and a store link built from the running package name. The ACTION_SEND
     * intent is wrapped in a chooser titled "Share via" rather than returned bare.
     */
    public static Intent shareChooser(Context context) {
        String shareReferral = PrefManager.getString(context, PrefManager.REFERRAL_CODE, "");
        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("text/plain");
        shareintent.putExtra(Intent.EXTRA_SUBJECT, "E-Money Balance");
        String shareBody = "Hey,I found E-Money Balance App.\n\nMake your digital wallet and Earn Real Money daily by completing daily task and through your below user level.\n\nHere is my Referral Code " + shareReferral + "\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n\nTry it.";
        shareintent.putExtra(Intent.EXTRA_TEXT, shareBody);
        return Intent.createChooser(shareintent, "Share via");
    }

    /**
     * Snaps the view to 90% scale, then animates it back to 100% over 100 ms, slowing near the
     * end. Because the scale is set first, a repeated tap restarts from the shrunk state. A null
     * view does nothing.
     */
    public static void AnimationPopUp(View view) {
        if (view != null) {
            view.setScaleY(0.9f);
            view.setScaleX(0.9f);
            view.animate().scaleY(1f).scaleX(1f)
                    .setDuration(100)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // requestQueue is null if the user never tapped daily check-in, hence the guard. Stopping
        // it shuts down the dispatcher threads Volley started for this screen.
        if (requestQueue != null) requestQueue.stop();
    }

    private void claimDailyBonus() {
        // Lazy creation means each tap and each status "9" resend reuses one queue instead of
        // starting new dispatcher threads.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(SlideMenuActivity.this, httpClient);
        // The dialog cannot be cancelled by back or an outside touch, so the screen stays blocked
        // until a callback dismisses it.
        progressDialog = new ProgressDialog(SlideMenuActivity.this);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please Wait....");
        progressDialog.show();

        // The endpoint is the stored host followed by the DAILY_CHECK_IN path from ApiConfig. If
        // no host is stored, only the path remains.
        String url = PrefManager.getString(SlideMenuActivity.this, PrefManager.KEY_HOST_URL, "") + ApiConfig.DAILY_CHECK_IN;

        // ANDROID_ID is read fresh on every call and sent as imei1, next to the stored imei value.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("user_id", PrefManager.getString(SlideMenuActivity.this, PrefManager.KEY_USER_ID, ""));
        postParam.put("unique_id", PrefManager.getString(SlideMenuActivity.this, PrefManager.KEY_UNIQUE_ID, ""));
        postParam.put("imei", PrefManager.getString(SlideMenuActivity.this, PrefManager.KEY_IMEI, ""));
        postParam.put("imei1", deviceId);
        postParam.put("app_id", PrefManager.getString(SlideMenuActivity.this, PrefManager.KEY_APP_ID, ""));

        // The form fields are sent in a POST through CustomRequest, whose success callback
        // receives a JSONObject.
        CustomRequest centralReq = new CustomRequest(Request.Method.POST, url, postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String result = "";
                        try {
                            // Dismissing first means the dialog closes even if parsing below
                            // throws.
                            progressDialog.dismiss();
                            // The reply must look like
                            // {"data":{"status":...},"headers":{"rendom":...}}. A missing key
                            // raises JSONException and shows the parsing toast instead of a
                            // result.
                            result = response.getJSONObject("data").getString("status");
                            String value = response.getJSONObject("headers").getString("rendom");
                            // The token is stored before the status is checked, so every reply
                            // that parses updates TokenStore, whatever its status.
                            TokenStore.setToken(value);
                            // "1" shows the win dialog and "0" shows the already-claimed dialog.
                            // "9" calls claimDailyBonus again, which opens a new dialog and posts
                            // again; there is no retry count, so repeated "9" replies keep
                            // resending. Any other status just closes the dialog.
                            if (result.equals("1")) {
                                showResultDialog("Congratulations", "You Win Daily-Bonus..!", R.drawable.ic_daily_check_in, true);
                            } else if (result.equals("0")) {
                                showResultDialog("Completed", "Please visit tomorrow \nto get more bonus by Daily Check In", R.drawable.ic_daily_check_in, false);
                            } else if (result.equals("9")) {
                                claimDailyBonus();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SlideMenuActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is always dismissed first. Only the listed error types show a toast;
                // any other VolleyError closes the dialog silently.
                progressDialog.dismiss();
                if (error instanceof NetworkError) {
                    Toast.makeText(SlideMenuActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(SlideMenuActivity.this, "The server could not be found. Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(SlideMenuActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(SlideMenuActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_LONG).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(SlideMenuActivity.this, "Cannot connect to Internet...Please check your connection!", Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(SlideMenuActivity.this, "Connection TimeOut! Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Caching is off, so every tap reaches the server and never gets a stored earlier reply.
        centralReq.setShouldCache(false);
        // Volley's DefaultRetryPolicy allows one retry here. The first attempt waits 5000 ms; the
        // backoff multiplier 1.0 then grows the timeout to 5000 + 5000 × 1.0 = 10000 ms for the
        // retry. In the worst case the user waits about 15 s before the TimeoutError toast.
        centralReq.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        requestQueue.add(centralReq);
    }

    /**
     * Builds a full-screen dialog from app_dialog with the given image, title and message. Since
     * it cannot be cancelled, only the OK button closes it.
     */
    public void showResultDialog(String message, String longMessage, int img, boolean value) {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_NoTitle_NoActionBar_FullScreen);
        dialog.setContentView(R.layout.app_dialog);
        // The colour string is ARGB with an alpha below full, so the screen underneath stays
        // partly visible behind the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#AA1C1C1C")));
        dialog.setTitle("");
        dialog.setCancelable(false);

        TextView lblTitle = (TextView) dialog.findViewById(R.id.lblTitle);
        TextView lblMessage = (TextView) dialog.findViewById(R.id.lblMessage);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        ImageView imgDialog = (ImageView) dialog.findViewById(R.id.imgDialog);

        imgDialog.setImageResource(img);
        lblTitle.setText(message);
        lblMessage.setText(longMessage);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Builds a socket factory that trusts the bundled certificate
    private SSLSocketFactory createSslSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        // The certificate is read from the raw resource my_cert, and the stream is closed once it
        // is parsed.
        InputStream caInput = getResources().openRawResource(R.raw.my_cert);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // load(null, null) creates an empty in-memory keystore. After setCertificateEntry its only
        // entry is the bundled certificate, so the TrustManagerFactory trusts chains that lead to
        // that certificate.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // The factory's trust managers are wrapped before the SSLContext is initialised, so the
        // TLS handshake calls the wrapper's checks.
        TrustManager[] trustManagers = wrapTrustManagers(tmf.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered during the handshake. A null
        // SecureRandom makes the context use its default source.
        sslContext.init(null, trustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Called for each new connection in createConnection, so every connection gets its own
     * verifier that delegates to the platform default.
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // The session is checked against the certificate's fixed host name, not the requested one
                HostnameVerifier hv = HttpsURLConnection.
                        getDefaultHostnameVerifier();
                return hv.verify("selfsigned.cloudwaysapps.com", sslSession);
            }
        };
    }

    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        // Assumes the first manager returned by the factory is an X509TrustManager; any other type
        // makes this cast throw ClassCastException.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // Accepted issuers come straight from the original manager, which here
                        // means the bundled certificate's keystore.
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                        }
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            originalTrustManager.checkServerTrusted(certs, authType);
                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            // Rethrowing after logging keeps the handshake failing on an untrusted
                            // server chain, and the warning still reaches the log.
                            throw e;
                        }
                    }
                }
        };
    }
}
