/*
 * Runs a prize wheel screen. onResume fetches the spin totals and balance from the server. A tap
 * on the arrow spins the wheel to one of ten slots, and the slot number becomes the points sent to
 * the server once an interstitial ad fails to load or is closed. The ad callbacks read spinResult,
 * which the rotation's end listener sets, so the order is always spin, then ad, then submit.
 * spinEnabled blocks taps until the ad loads or fails, and a 30-second countdown after the ad
 * closes makes the arrow unclickable.
 */
package com.dradalin.emoney;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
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
import java.util.Map;
import java.util.Random;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import unnamed.CustomRequest;
import unnamed.PrefManager;
import unnamed.TokenStore;
import unnamed.ApiConfig;

public class SpinActivity extends AppCompatActivity {
	public static final Random RANDOM = new Random();
	ImageView spinWheel, spinArrow;
	private AdView bannerAd;
	RelativeLayout adContainer;
    TextView timerText, totalText, coinsText, completeText;
	HurlStack connectionFactory;
	/**
	 * Decrypts the encrypted totals and balance in server replies. It is created in onCreate,
	 * which runs before onResume triggers the first request that uses it.
	 */
	MCrypt crypt;
	/**
	 * Hold the decrypted strings from the last status reply; submitPoints overwrites
	 * completedSpins with the plain value from its own reply.
	 */
	String totalSpins, completedSpins;
	/**
	 * Cooldown in milliseconds, started only after an interstitial closes; the timer counts it
	 * down in one-second ticks.
	 */
	long timerDurationMillis = 30000;
    private CountDownTimer countDownTimer;
	/**
	 * Guards against a second spin while one is running. spin clears it, and only the ad callbacks
	 * set it again, when the ad loads or fails to load.
	 */
	private boolean spinEnabled = true;
	/**
	 * Points for the current spin, from 1 to 10. The rotation's end listener writes it, and the ad
	 * listener reads it later when it submits.
	 */
	int spinResult = 0;

    @Override
    public void onResume()
    {
        super.onResume();
        // Status is refreshed on every resume, so returning from another screen or from the ad
        // reloads the totals and balance.
        if(ApiConfig.isOnline(SpinActivity.this))
		{
			loadSpinStatus();
		}
        else
		{
			Toast.makeText(SpinActivity.this, "Please Check your internet connection",Toast.LENGTH_SHORT).show();
		}

    }
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);

		// Volley stack whose connections trust only the bundled certificate. The cast to
		// HttpsURLConnection means every URL sent through it must be https. If building the socket
		// factory or the verifier throws, the error is only printed and the connection keeps its
		// default settings.
		connectionFactory = new HurlStack() {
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

		crypt = new MCrypt(SpinActivity.this);

		spinArrow = (ImageView) findViewById(R.id.spinArrow);
		spinWheel = (ImageView) findViewById(R.id.spinnWheel);
		timerText = (TextView) findViewById(R.id.timer);
        spinArrow.setOnClickListener(new SpinClickListener());
		adContainer = (RelativeLayout)findViewById(R.id.rlbottamad);
        // The banner unit id comes from preferences filled by SplashActivity; when it is absent,
        // the empty default is used.
        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdUnitId(PrefManager.getString(this, PrefManager.KEY_BANNER_AD_ID, ""));
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        adContainer.addView(bannerAd);
		coinsText = (TextView)findViewById(R.id.lblCoins);
		completeText = (TextView)findViewById(R.id.lblComplete);
		totalText = (TextView)findViewById(R.id.lblTotal);



    }
    class SpinClickListener implements View.OnClickListener
    {

		public void onClick(View view)
		{
			// Taps while a spin or an ad is pending are ignored; the countdown blocks taps
			// separately by making the arrow unclickable.
			if(spinEnabled)
			{

				// nextInt(10) picks a slot from 0 to 9 with equal chance.
				spin(new Random().nextInt(10));

			}

		}

    }

    /**
     * Plays a two-stage animation and maps the slot to points. The resource animation spinrotate
     * runs first, and its end listener starts the decelerating rotation. The rotation's end sets
     * spinResult and triggers the ad. For position 3 the wheel turns from 0 to 360 - 108 = 252
     * degrees over (10 - 3) * 36 + 1000 = 1252 ms, and spinResult becomes 4.
     */
    private void spin(final int position)
    {
        spinEnabled = false;
		// The pivot is the image centre, and each slot spans 36 degrees, so position 0 ends at a
		// full 360 and position 9 ends at 36.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360 - (position * 36), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration((10 - position) * 36 + 1000);
        rotateAnimation.setInterpolator(new DecelerateInterpolator());
        // Keeps the wheel at its final angle after the animation instead of snapping back to 0.
        rotateAnimation.setFillAfter(true);
		spinWheel.setDrawingCacheEnabled(true);

		Animation spinRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.spinrotate);
		spinRotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				spinWheel.startAnimation(rotateAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation)
            {
                // Every case sets spinResult to position + 1, so points run from 1 for slot 0 up
                // to 10 for slot 9.
                switch (position) {
            case 0:
                spinResult = 1;
                break;
            case 1:
                spinResult = 2;
                break;
            case 2:
                spinResult = 3;
                break;
            case 3:
                spinResult = 4;
                break;
            case 4:
                spinResult = 5;
                break;
            case 5:
                spinResult = 6;
                break;
            case 6:
                spinResult = 7;
                break;
            case 7:
               spinResult = 8;
                break;
            case 8:
                spinResult = 9;
                break;
            case 9:
               spinResult = 10;
                break;
        }
                // Points are not sent here; submission happens only from the ad listener, once the
                // ad fails or closes.
                showInterstitialAd();
            }
        });
		spinWheel.startAnimation(spinRotateAnimation);

	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the countdown so its ticks no longer touch the views of a destroyed activity.
		if (countDownTimer != null) countDownTimer.cancel();
	}
	private InterstitialAd interstitialAd;

	/**
	 * Loads a fresh interstitial on each call and drives the rest of the spin cycle from its
	 * callbacks. A load failure re-enables spinning and submits at once, with no cooldown. A
	 * successful load shows the ad and re-enables spinning. Closing the ad submits the points and
	 * starts the cooldown.
	 */
	public void showInterstitialAd()
	{
		String strAdId = PrefManager.getString(SpinActivity.this, PrefManager.KEY_INTERSTITIAL_AD_ID, "");
		interstitialAd = new InterstitialAd(SpinActivity.this);
		interstitialAd.setAdUnitId(strAdId);

		AdRequest req = new AdRequest.Builder().build();
		interstitialAd.loadAd(req);

		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.i("admob", "adfail" + errorCode);
				spinEnabled = true;
				submitPoints(spinResult);

			}

			@Override
			public void onAdClosed() {
				Log.i("admob", "adclose");
				submitPoints(spinResult);
				// The cooldown is started only on close, so after a failed ad load the user can
				// spin again immediately.
				startCountdown(timerDurationMillis);
			}

			@Override
			public void onAdLeftApplication() {
				Log.i("admob", "adleft");
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
					// spinEnabled is set while the ad is still showing, so once it closes, taps
					// are held back only by the countdown's clickable flag.
					spinEnabled = true;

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
	 * Posts the user's ids and the device's ANDROID_ID, then shows the decrypted spin totals and
	 * balance. Each reply's headers carry a token, which is stored before the status is checked.
	 * Status 1 fills the labels. Status 9 sends the same request again, with no limit on repeats.
	 * Any other status leaves the screen unchanged. A new request queue is made on each call.
	 */
	private void loadSpinStatus()
	{
		RequestQueue requestQueue = Volley.newRequestQueue(this, connectionFactory);
		String url = ApiConfig.baseUrl + ApiConfig.spinStatusPath;
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", PrefManager.getString(SpinActivity.this, PrefManager.KEY_USER_ID, ""));
		params.put("unique_id", PrefManager.getString(SpinActivity.this, PrefManager.KEY_UNIQUE_ID, ""));
		params.put("imei", PrefManager.getString(SpinActivity.this, PrefManager.KEY_IMEI, ""));
		params.put("imei1",android_id);
		params.put("app_id", PrefManager.getString(SpinActivity.this, PrefManager.KEY_APP_ID, ""));

		CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,
				url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject jsonObject = response.getJSONObject("data");
					String status =  jsonObject.getString("status");
					JSONObject headerobject = response.getJSONObject("headers");
					TokenStore.setToken(headerobject.getString("rendom"));

					if(status.equals("1"))
					{
						JSONObject jTotal = jsonObject.getJSONObject("total");
						totalSpins = new String(crypt.decrypt(jTotal.getString("total_spin")));
						JSONObject jComp = jsonObject.getJSONObject("completed");
						completedSpins = new String(crypt.decrypt(jComp.getString("spin")));
						totalText.setText("Spin : "+totalSpins);
						coinsText.setText(""+new String(crypt.decrypt(jsonObject.getString("total_balance"))));
						completeText.setText("Complete : "+completedSpins);
					}
					else if(status.equals("9"))
					{
						loadSpinStatus();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SpinActivity.this, "Connection Fail,Please Try again", Toast.LENGTH_LONG).show();
			}
		});

		// Caching is off, so every call reaches the server. The policy allows one retry, and
		// Volley's backoff multiplier of 1 doubles the timeout for that retry: 20000 ms, then
		// 40000 ms.
		jsonObjectRequest.setShouldCache(false);
		int timeoutMs = 20000;
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1f));
		requestQueue.add(jsonObjectRequest);
	}
	/**
	 * True when a network is connected or connecting; used only before resubmitting points after
	 * status 9.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	/**
	 * Sends the points from one spin, with the user ids, referral and ANDROID_ID, then updates the
	 * balance and completed count from the reply. Unlike in the status reply, the completed count
	 * here is read from a nested data object without decryption. Status 9 resubmits the same
	 * points while a network is available; other statuses and parse errors are ignored or only
	 * printed.
	 */
	private void submitPoints(final int points)
	{
		RequestQueue requestQueue = Volley.newRequestQueue(this, connectionFactory);
		String url = ApiConfig.baseUrl + ApiConfig.spinSubmitPath;
		HashMap<String, String> params = new HashMap<String, String>();
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		params.put("user_id", PrefManager.getString(SpinActivity.this, PrefManager.KEY_USER_ID, ""));
		params.put("unique_id", PrefManager.getString(SpinActivity.this, PrefManager.KEY_UNIQUE_ID, ""));
		params.put("points", String.valueOf(points));
		params.put("referral", PrefManager.getString(SpinActivity.this, PrefManager.KEY_REFERRAL, ""));
		params.put("android_id",android_id);
		CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,
				url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					JSONObject jsonObject = response.getJSONObject("data");
					String status = jsonObject.getString("status");
					JSONObject headerobject = response.getJSONObject("headers");
					TokenStore.setToken(headerobject.getString("rendom"));

					if (status.equals("1")) {
						JSONObject jData = jsonObject.getJSONObject("data");
						completedSpins = jData.getString("spin");
						coinsText.setText(""+new String(crypt.decrypt(jsonObject.getString("total_balance"))));
						completeText.setText("Complete : "+completedSpins);
					}
					else if(status.equals("9"))
					{
						if(isNetworkAvailable())
						{
							submitPoints(points);
						}
						else
						{
							Toast.makeText(SpinActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SpinActivity.this, "Connection Fail,Please Try again", Toast.LENGTH_LONG).show();
			}

		});

		jsonObjectRequest.setShouldCache(false);
		int timeoutMs = 20000;
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1f));
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Builds a TLS socket factory that trusts only the certificate in res/raw/my_cert. The
	 * certificate is parsed with the BC provider and placed alone under alias ca in an empty
	 * in-memory BKS key store. The default trust manager algorithm is then initialised from that
	 * store. createConnection calls this for every connection, so a new factory is built each
	 * time.
	 */
	private SSLSocketFactory createSslSocketFactory() throws CertificateException,
			KeyStoreException,
			IOException,
			NoSuchAlgorithmException,
			KeyManagementException {

		SSLContext context = null;
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X.509","BC");
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
		InputStream caInput = getResources().openRawResource(R.raw.my_cert);
		Certificate ca;
		ca = cf.generateCertificate(caInput);
		caInput.close();
		KeyStore keyStore = KeyStore.getInstance("BKS");
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		TrustManager[] wrappedTrustManagers = wrapTrustManagers(tmf.getTrustManagers());
		context = SSLContext.getInstance("TLS");
		context.init(null, wrappedTrustManagers, null);
		return context.getSocketFactory();
	}
	/**
	 * Returns a verifier that ignores the requested host name and checks the server's certificate
	 * against one fixed name with the platform's default verifier. The baseUrl host may therefore
	 * differ from the name the certificate was issued for.
	 */
	private HostnameVerifier createHostnameVerifier()
	{
		HostnameVerifier hostnameVerifier = new HostnameVerifier() {

			@Override
			public boolean verify(String hostname, SSLSession session) {

				// the server certificate is issued for this fixed name
				HostnameVerifier hv =
						HttpsURLConnection.getDefaultHostnameVerifier();
				return hv.verify("selfsigned.cloudwaysapps.com", session);
			}
		};
		return hostnameVerifier;
	}
	/**
	 * Wraps the first trust manager from the factory and forwards all three calls to it unchanged;
	 * the cast assumes that the first entry is an X509TrustManager.
	 */
	private TrustManager[] wrapTrustManagers(TrustManager[] trustManagers){
		final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];

		return new TrustManager[]{
				new X509TrustManager() {
					public X509Certificate[] getAcceptedIssuers() {
						return originalTrustManager.getAcceptedIssuers();
					}

					public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
						originalTrustManager.checkClientTrusted(certs, authType);
					}

					public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
						originalTrustManager.checkServerTrusted(certs, authType);
					}
				}
		};
	}

	/**
	 * Cancels any earlier timer first, so only one countdown runs at a time. Ticks arrive every
	 * 1000 ms. Each tick makes the arrow unclickable, and the finish makes it clickable again and
	 * clears the label.
	 */
	private void startCountdown(long durationMillis) {
		if (countDownTimer != null) countDownTimer.cancel();
		countDownTimer = new CountDownTimer(durationMillis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

				Log.d("onTick", "onTick :- " + millisUntilFinished);
				// Example: 75000 ms left gives minutes 1 and seconds (75000 - 60000) / 1000 = 15,
				// shown as 01:15.
				long minutes = millisUntilFinished / 60000;
				long seconds = (millisUntilFinished - minutes * 60000) / 1000;
				Log.d("TIME **** ", minutes + ":" + seconds);
				timerText.setText(String.format("%02d:%02d", minutes, seconds));
				spinArrow.setClickable(false);
			}

			@Override
			public void onFinish() {
				timerText.setText("");
				spinArrow.setClickable(true);
			}
		}.start();
	}

}
