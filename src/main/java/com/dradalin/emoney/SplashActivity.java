/*
 * Starts the app: it reads the server address from a native library, checks the connection after a
 * short delay, fetches a session token, then routes the user. A user not yet logged in goes to
 * MainActivity. For a logged-in user, the ad unit ids are first fetched, decrypted and stored in
 * preferences for later screens such as SpinActivity, then the user goes to SlideMenuActivity.
 * Both requests share one lazily created request queue, which onDestroy stops, and one connection
 * factory that pins TLS to the bundled certificate.
 */
package com.dradalin.emoney;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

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
import unnamed.AppInitializer;

public class SplashActivity extends AppCompatActivity
{
	/**
	 * Delay in milliseconds between the layout showing and the first network check.
	 */
	private static int splashDelayMillis = 200;
	HurlStack connectionFactory;
	/**
	 * Created on first use by checkSession or loadAdConfig and reused by both, so onDestroy can
	 * stop any pending requests.
	 */
	RequestQueue requestQueue;
	MCrypt crypt;
	/**
	 * Implemented in the keys library loaded below; its result is Base64 text, which onCreate
	 * decodes into the server base URL.
	 */
	public native String gethosturl();

	static {
		// Runs when the class loads, so the native method is bound before onCreate calls it.
		System.loadLibrary("keys");
	}
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppInitializer.init(this);
		// Every later request URL is this base plus a path from ApiConfig, so it must be set
		// before checkSession runs; a copy is also kept in preferences.
		ApiConfig.baseUrl = new String(Base64.decode(gethosturl(),Base64.DEFAULT));
		PrefManager.setString(this, PrefManager.KEY_HOST_URL, ""+ApiConfig.baseUrl);

		// The same pinning stack as in SpinActivity: https URLs only, and setup errors are printed
		// while the connection keeps its defaults.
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
        // The check runs on the main thread's handler after splashDelayMillis; when offline, only
        // a toast shows and the splash stays open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				if (ApiConfig.isOnline(SplashActivity.this))
				{
					checkSession();
				}

				else
				{
					Toast.makeText(SplashActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
				}
            }
        }, splashDelayMillis);



    }
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (requestQueue != null) requestQueue.stop();
	}
	/**
	 * Posts an empty form to the token path and stores the token from the reply's headers. The
	 * login flag in preferences then picks the next screen. The ad config is fetched only for
	 * logged-in users, and only while online.
	 */
	private void checkSession()
	{
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(this, connectionFactory);
		String url = ApiConfig.baseUrl + ApiConfig.tokenPath;
		HashMap<String, String> params = new HashMap<String, String>();
		CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,
				url, params, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try
				{
					JSONObject headerobject = response.getJSONObject("headers");
					TokenStore.setToken(headerobject.getString("rendom"));

					if(TokenStore.getToken()!=null)
					{
						// finish removes the splash from the back stack, and the transition
						// override must follow startActivity to take effect.
						if(PrefManager.getBoolean(SplashActivity.this, PrefManager.KEY_LOGGED_IN, false)==false)
						{
							startActivity(new Intent(SplashActivity.this, MainActivity.class));
							finish();
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
						else
						{
							if(ApiConfig.isOnline(SplashActivity.this))
							{
								loadAdConfig();
							}
							else
							{
								Toast.makeText(SplashActivity.this, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
				catch (JSONException e) {
					Log.e("error", Log.getStackTraceString(e));
					Toast.makeText(SplashActivity.this, "Connection Fail,Please Try again",Toast.LENGTH_LONG).show();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error){
				Log.e("error", Log.getStackTraceString(error));
				Log.e("response", "" + error.getMessage());
				Toast.makeText(SplashActivity.this, "Connection Fail,Please Try again",Toast.LENGTH_LONG).show();
			}

		});
		jsonObjectRequest.setShouldCache(false);
		// A short 5000 ms timeout with one retry, which Volley's backoff multiplier of 1 doubles
		// to 10000 ms.
		int timeoutMs = 5000;
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1f));
		requestQueue.add(jsonObjectRequest);
	}
	/**
	 * Sends the user's ids and ANDROID_ID. On status 1 it decrypts the four ad unit ids into
	 * preferences, then opens SlideMenuActivity. Status 9 repeats the request with no limit on
	 * repeats. Any parse or decrypt failure shows the connection toast and leaves the splash open.
	 */
	private void loadAdConfig()
	{
		// Created on each call, before the request, since the response listener decrypts with it.
		crypt = new MCrypt(SplashActivity.this);
		if (requestQueue == null) requestQueue = Volley.newRequestQueue(this, connectionFactory);
		String url = ApiConfig.baseUrl + ApiConfig.adConfigPath;
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", PrefManager.getString(SplashActivity.this, PrefManager.KEY_USER_ID, ""));
		params.put("unique_id", PrefManager.getString(SplashActivity.this, PrefManager.KEY_UNIQUE_ID, ""));
		params.put("imei", PrefManager.getString(SplashActivity.this, PrefManager.KEY_IMEI, ""));
		params.put("imei1",android_id);
		params.put("app_id", PrefManager.getString(SplashActivity.this, PrefManager.KEY_APP_ID, ""));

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
						JSONObject jAd = jsonObject.getJSONObject("ads");
						// All four ids are stored before navigation, so the screens opened next
						// can read them; the empty-string prefix only turns each value into a
						// string.
						PrefManager.setString(SplashActivity.this, PrefManager.KEY_BANNER_AD_ID, ""+new String(crypt.decrypt(jAd.getString("banner"))));
						PrefManager.setString(SplashActivity.this, PrefManager.KEY_BANNER2_AD_ID, ""+new String(crypt.decrypt(jAd.getString("banner2"))));
						PrefManager.setString(SplashActivity.this, PrefManager.KEY_BANNER3_AD_ID, ""+new String(crypt.decrypt(jAd.getString("banner3"))));
						PrefManager.setString(SplashActivity.this, PrefManager.KEY_INTERSTITIAL_AD_ID, ""+new String(crypt.decrypt(jAd.getString("interstrial"))));

						Intent intent = new Intent(SplashActivity.this, SlideMenuActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

					}
					else if(status.equals("9"))
					{
						loadAdConfig();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SplashActivity.this, "Connection Fail,Please Try again",Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SplashActivity.this, "Connection Fail,Please Try again",Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SplashActivity.this, "Connection Fail,Please Try again",Toast.LENGTH_LONG).show();
			}
		});

		jsonObjectRequest.setShouldCache(false);
		int timeoutMs = 5000;
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1f));
		requestQueue.add(jsonObjectRequest);
	}
	/**
	 * Builds a TLS factory that trusts only res/raw/my_cert, loaded alone into an in-memory BKS
	 * store; it is called once for each connection.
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
	 * Checks the server's certificate against one fixed name instead of the requested host, using
	 * the platform's default verifier.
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
	 * Forwards every check to the first trust manager from the factory, which the cast assumes is
	 * an X509TrustManager.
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
}
