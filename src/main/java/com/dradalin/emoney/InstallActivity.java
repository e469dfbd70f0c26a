/*
 * Tracks whether the user installs an app after leaving through an interstitial ad, and reports
 * the outcome to the install endpoint. onCreate stores the number of launcher activities as a
 * baseline and loads two banner ads. The accept button shows an interstitial, and a click-through
 * sets the static taskPending flag, increments adLeftCount and starts a three-minute cooldown. On
 * resume, a launcher count above the baseline is reported with dump "1", a second click-through
 * without an install with dump "2", and any other resume sends dump "0" to refresh the counts.
 * Every request goes through httpStack, whose connections are checked against a certificate
 * bundled in the raw resources.
 */
package com.dradalin.emoney;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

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
import java.util.List;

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

public class InstallActivity extends AppCompatActivity {


    RelativeLayout topAdLayout;
    RelativeLayout bottomAdLayout;
    private AdView topAdView;
    private AdView bottomAdView;
    Button acceptButton;


    TextView installCountLabel;

    /**
     * Static and volatile so the ad listener and onResume read the same values; set when the user
     * leaves through an ad and cleared on the next resume.
     */
    public static volatile boolean taskPending = false;
    /**
     * Recomputed on every resume from the launcher-count comparison and cleared again once an
     * install is reported.
     */
    public static volatile boolean installPending = false;
    private InterstitialAd interstitialAd;
    /**
     * Static gate for onclick_accept; the cooldown timer clears it on each tick and restores it in
     * onFinish, so the button refuses for about three minutes after each ad click-through.
     */
    public static boolean acceptEnabled = true;
    /**
     * Click-throughs since the last reported install or rejection; onResume rejects the task only
     * when this is exactly 2 and then resets it to 0.
     */
    public static int adLeftCount = 0;

    RelativeLayout mainLayout;
    RelativeLayout mainLayoutClickable;

    /**
     * Created in onCreate and shared by both request methods, so neither may be called before
     * onCreate has run.
     */
    HurlStack httpStack;

    @Override
    public void onResume() {
        super.onResume();


        // Counting the activities that answer MAIN with the LAUNCHER category gives the number of
        // launchable entries. For example, 40 at onCreate and 41 after returning from an install
        // makes installPending true below.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);

        PrefManager.setInt(InstallActivity.this, PrefManager.KEY_APP_COUNT_NOW, pkgAppsList.size());


        // More launcher apps than when the screen was opened means an app got installed
        if (PrefManager.getInt(this, PrefManager.KEY_APP_COUNT_BEFORE, 0) < PrefManager.getInt(this, PrefManager.KEY_APP_COUNT_NOW, 0)) {

            installPending = true;

        } else {
            installPending = false;
        }


        // When offline, the baseline is left unchanged, so the next resume sees the higher count
        // again and retries the report.
        if (installPending) {
            if (ApiConfig.isOnline(InstallActivity.this)) {
                Toast.makeText(InstallActivity.this, "App install Done", Toast.LENGTH_LONG).show();
                // Raising the baseline to the current count before reporting means the same
                // install is not counted twice; after this, 41 is the new baseline.
                PrefManager.setInt(InstallActivity.this, PrefManager.KEY_APP_COUNT_BEFORE, pkgAppsList.size());
                taskPending = false;
                adLeftCount = 0;
                submitTaskCompletion("1");
                installPending = false;
            } else {
                Toast.makeText(InstallActivity.this, "Fail,Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
            }
        } else if (taskPending) {
            taskPending = false;
            installPending = false;

            if (adLeftCount == 2) {
                adLeftCount = 0;
                Toast.makeText(InstallActivity.this, "Your Task Rejected", Toast.LENGTH_LONG).show();
                submitTaskCompletion("2");
            }

        } else {

            // Neither flag is set, so this resume only refreshes the install counters, with dump
            // "0".
            sendInstallRecord("0");
        }


    }

    /**
     * Posts the stored user identifiers, the referral, the device ANDROID_ID and dump to the
     * install endpoint. On status 1 or 2 it stores total_install and install and shows them as
     * "Install : install / total". On status 9 it sends the same request again, and keeps doing so
     * for as long as the server answers 9.
     */
    private void sendInstallRecord(final String dump) {

        RequestQueue queue;

        // A new queue is built for each call on top of httpStack, so the certificate and host
        // checks from onCreate apply to this request.
        queue = Volley.newRequestQueue(InstallActivity.this, httpStack);

        HashMap<String, String> params = new HashMap<String, String>();
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        params.put("user_id", PrefManager.getString(InstallActivity.this, PrefManager.KEY_USER_ID, ""));
        params.put("unique_id", PrefManager.getString(InstallActivity.this, PrefManager.KEY_UNIQUE_ID, ""));
        params.put("dump", dump);
        params.put("referral", PrefManager.getString(InstallActivity.this, PrefManager.KEY_REFERRAL, ""));
        params.put("android_id", android_id);

        String url = ApiConfig.baseUrl + ApiConfig.INSTALL_URL;

        CustomRequest request = new CustomRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONObject mainData = response.getJSONObject("data");
                    String status = mainData.getString("status");
                    // The rendom header value is passed to TokenStore before the status is
                    // examined. A missing key anywhere throws JSONException, which is only
                    // printed, and everything after the missing key is skipped.
                    JSONObject headers = response.getJSONObject("headers");
                    String rendom = headers.getString("rendom");
                    TokenStore.setToken(rendom);

                    if (status.equals("1")) {

                        String totalInstall = mainData.getString("total_install");
                        JSONObject data = mainData.getJSONObject("data");
                        String install = data.getString("install");

                        PrefManager.setString(InstallActivity.this, PrefManager.KEY_TOTAL_INSTALL, totalInstall);
                        PrefManager.setString(InstallActivity.this, PrefManager.KEY_INSTALL, install);

                        installCountLabel.setText("Install : " + install + " / " + totalInstall);

                    } else if (status.equals("2")) {

                        String totalInstall = mainData.getString("total_install");
                        JSONObject data = mainData.getJSONObject("data");
                        String install = data.getString("install");

                        PrefManager.setString(InstallActivity.this, PrefManager.KEY_TOTAL_INSTALL, totalInstall);
                        PrefManager.setString(InstallActivity.this, PrefManager.KEY_INSTALL, install);

                        installCountLabel.setText("Install : " + install + " / " + totalInstall);

                    } else if (status.equals("9")) {

                        // Resends with the same dump through a fresh queue; no counter is kept
                        // between attempts.
                        sendInstallRecord(dump);

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Only the listed VolleyError types set a message; for any other type it stays
                // null and the toast shows the text "null".
                String message = null;

                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }


                Toast.makeText(InstallActivity.this, "" + message, Toast.LENGTH_SHORT).show();


            }
        });
        request.setShouldCache(false);
        // 20000 ms timeout, one retry and backoff multiplier 1.0: the retry's timeout grows by
        // 20000 × 1.0 to 40000 ms, so a dead server can take about 60 s to reach the error
        // listener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0F));
        queue.add(request);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);


        // Every connection is cast to HttpsURLConnection, so any URL sent through this stack must
        // be HTTPS; a plain HTTP URL would throw ClassCastException here.
        httpStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);

                try {
                    // If building the socket factory throws, the exception is printed and the
                    // connection is returned with the platform's default TLS settings and host
                    // check.
                    connection.setSSLSocketFactory(createSslSocketFactory());
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return connection;
            }
        };

        mainLayout = (RelativeLayout) findViewById(R.id.rl1);
        // An empty click listener makes the layout consume taps instead of passing them to views
        // beneath it.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        topAdLayout = (RelativeLayout) findViewById(R.id.rltopad);
        // Looks up the same rl1 view as mainLayout, so this listener replaces the one set just
        // above.
        mainLayoutClickable = (RelativeLayout) findViewById(R.id.rl1);
        acceptButton = (Button) findViewById(R.id.btnaccept);
        mainLayoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        bottomAdLayout = (RelativeLayout) findViewById(R.id.rlbottamad);
        installCountLabel = (TextView) findViewById(R.id.lblinstall);


        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The baseline that onResume compares against. The first onResume after creation sees an
        // equal count and falls into the dump "0" branch, unless a flag is still set from an
        // earlier visit.
        List<ResolveInfo> pkgAppsList = getPackageManager().queryIntentActivities(mainIntent, 0);

        PrefManager.setInt(InstallActivity.this, PrefManager.KEY_APP_COUNT_BEFORE, pkgAppsList.size());


        // Each banner is created only when a network is available; otherwise its layout stays
        // empty for the rest of this activity's life. Both use the banner ad unit id from
        // preferences.
        if (isNetworkAvailable()) {
            topAdView = new AdView(InstallActivity.this);
            topAdView.setAdSize(AdSize.SMART_BANNER);
            topAdView.setAdUnitId(PrefManager.getString(InstallActivity.this, PrefManager.KEY_BANNER_AD_ID, ""));
            AdRequest adRequest = new AdRequest.Builder().build();
            topAdView.loadAd(adRequest);
            topAdLayout.addView(topAdView);
        }
        if (isNetworkAvailable()) {
            bottomAdView = new AdView(InstallActivity.this);
            bottomAdView.setAdSize(AdSize.SMART_BANNER);
            bottomAdView.setAdUnitId(PrefManager.getString(InstallActivity.this, PrefManager.KEY_BANNER_AD_ID, ""));
            AdRequest adRequest1 = new AdRequest.Builder().build();
            bottomAdView.loadAd(adRequest1);
            bottomAdLayout.addView(bottomAdView);
        }


    }

    /**
     * Counts a connection that is still being set up as available, not only one that is fully
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the same request as sendInstallRecord, with dump "1" after an install or "2" after a
     * rejection. On success it also gives vibration and sound feedback for installs, and on status
     * 2 it shows the server's message. Status 9 resends the same report without limit.
     */
    private void submitTaskCompletion(final String dump) {

        RequestQueue queue;

        queue = Volley.newRequestQueue(InstallActivity.this, httpStack);
        HashMap<String, String> params = new HashMap<String, String>();
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("user_id", PrefManager.getString(InstallActivity.this, PrefManager.KEY_USER_ID, ""));
        params.put("unique_id", PrefManager.getString(InstallActivity.this, PrefManager.KEY_UNIQUE_ID, ""));
        params.put("dump", dump);
        params.put("referral", PrefManager.getString(InstallActivity.this, PrefManager.KEY_REFERRAL, ""));
        params.put("android_id", android_id);
        String url = ApiConfig.baseUrl + ApiConfig.INSTALL_URL;
        CustomRequest request = new CustomRequest(Request.Method.POST,
                url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONObject mainData = response.getJSONObject("data");
                    String status = mainData.getString("status");
                    JSONObject headers = response.getJSONObject("headers");
                    String rendom = headers.getString("rendom");
                    TokenStore.setToken(rendom);

                    if (status.equals("1")) {


                        // Feedback is tied to the dump, not to the status, so a rejection report
                        // that comes back with status 1 only updates the counters.
                        if (dump.equals("1")) {
                            Toast.makeText(InstallActivity.this, "Your Task Completed Successfully !", Toast.LENGTH_LONG).show();
                            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                            // Vibrate for two seconds
                            v.vibrate(2000L);

                            // Each success creates its own player, and the completion listener
                            // releases it once the sound has finished.
                            MediaPlayer mPopSound = MediaPlayer.create(InstallActivity.this, R.raw.coindrop);
                            mPopSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                            mPopSound.start();
                        }

                        String totalInstall = mainData.getString("total_install");
                        JSONObject data = mainData.getJSONObject("data");
                        String install = data.getString("install");

                        PrefManager.setString(InstallActivity.this, PrefManager.KEY_TOTAL_INSTALL, totalInstall);
                        PrefManager.setString(InstallActivity.this, PrefManager.KEY_INSTALL, install);

                        installCountLabel.setText("Install : " + install + " / " + totalInstall);

                    } else if (status.equals("2")) {

                        // Status 2 needs a message key; without one, JSONException skips the
                        // counter update below.
                        String message = mainData.getString("message");
                        Toast.makeText(InstallActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                        String totalInstall = mainData.getString("total_install");
                        JSONObject data = mainData.getJSONObject("data");
                        String install = data.getString("install");

                        PrefManager.setString(InstallActivity.this, PrefManager.KEY_TOTAL_INSTALL, totalInstall);
                        PrefManager.setString(InstallActivity.this, PrefManager.KEY_INSTALL, install);

                        installCountLabel.setText("Install : " + install + " / " + totalInstall);

                    } else if (status.equals("9")) {

                        submitTaskCompletion(dump);

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String message = null;

                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof NoConnectionError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }


                Toast.makeText(InstallActivity.this, "" + message, Toast.LENGTH_SHORT).show();


            }
        });
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0F));
        queue.add(request);

    }


    public void onclick_back(View v) {

        finish();
    }

    public void onclick_accept(View view) {

        // Both counts are compared as stored strings, and both default to "0", so before any
        // response has been stored the button reports the task as complete. With "3" of "5" it
        // shows an ad.
        String totalInstall = PrefManager.getString(InstallActivity.this, PrefManager.KEY_TOTAL_INSTALL, "0");
        String install = PrefManager.getString(InstallActivity.this, PrefManager.KEY_INSTALL, "0");

        if (acceptEnabled) {
            if (!totalInstall.equals(install)) {
                showInterstitialAd();
            } else {
                Toast.makeText(InstallActivity.this, "Your today task completed!", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(InstallActivity.this, "Try After Some Time", Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Builds a new interstitial on every press, using the ad unit id from preferences, and shows
     * it from onAdLoaded as soon as it arrives. The listener below is where a click-through is
     * turned into a pending task.
     */
    public void showInterstitialAd() {
        String placementID = PrefManager.getString(InstallActivity.this, PrefManager.KEY_INTERSTITIAL_AD_ID, "");
        interstitialAd = new InterstitialAd(InstallActivity.this);
        interstitialAd.setAdUnitId(placementID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);


        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.i("admob", "adfail" + i);
            }

            @Override
            public void onAdClosed() {
                Log.i("admob", "adclose");
            }

            // Leaving the app through the ad is what marks a task pending. The next onResume then
            // decides between an install report and a rejection, and the cooldown blocks the
            // accept button meanwhile.
            @Override
            public void onAdLeftApplication() {
                Log.i("admob", "adleft");
                super.onAdLeftApplication();
                taskPending = true;
                installPending = false;
                adLeftCount++;
                startCooldownTimer();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                Log.i("admob", "adload");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.i("admob", "adimpression");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.i("admob", "adclick");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.i("admob", "adopen");
            }


        });
    }

    /**
     * Runs for 3 × 60 × 1000 = 180000 ms with 1000 ms ticks. Each click-through starts a separate
     * timer, so the first one to finish re-enables the button.
     */
    private void startCooldownTimer() {

        new CountDownTimer(3 * 60 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                acceptEnabled = false;
            }

            public void onFinish() {
                acceptEnabled = true;
            }

        }.start();

    }

    /**
     * Loads the bundled certificate with the "BC" provider, places it in an empty BKS key store,
     * and builds trust managers over that store. Those managers are wrapped, and a TLS context
     * built on them supplies the socket factory used by httpStack.
     */
    private SSLSocketFactory createSslSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {

        CertificateFactory cf = null;

        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        // Bundled server certificate from the raw resources
        InputStream caInput = getResources().openRawResource(R.raw.my_cert);

        Certificate ca = cf.generateCertificate(caInput);

        // The stream is closed once the certificate has been parsed, because nothing reads it
        // afterwards.
        caInput.close();

        KeyStore keyStore = KeyStore.getInstance("BKS");

        // Loading with null arguments creates an empty store; setCertificateEntry throws
        // KeyStoreException on a store that was never loaded.
        keyStore.load(null, null);

        keyStore.setCertificateEntry("ca", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = wrapTrustManagers(tmf.getTrustManagers());

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, wrappedTrustManagers, null);

        return context.getSocketFactory();
    }

    /**
     * Ignores the requested hostname and checks every session against the single fixed name in the
     * string, using the platform verifier. The server certificate must therefore be valid for that
     * name, whatever host the URL names.
     */
    private HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify("selfsigned.cloudwaysapps.com", session);
            }
        };
    }

    private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        // Only the first trust manager is wrapped, and it must be an X509TrustManager or this cast
        // throws ClassCastException.
        final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return defaultTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            } else {
                                defaultTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                        }
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        if (certs != null && certs.length > 0) {
                            certs[0].checkValidity();
                        }
                        // The chain must be trusted by the bundled certificate
                        defaultTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }
}
