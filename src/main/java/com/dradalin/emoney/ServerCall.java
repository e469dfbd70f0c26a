/*
 * Sends one form POST to the app's server, first adding the stored user_id and unique_id and the
 * device's Android ID to the caller's map. Each reply comes through CustomRequest as data plus
 * lowercased headers. The rendom header is saved in TokenStore so the next request carries it, and
 * status 9 repeats the same call with the same map. Any other status goes to the caller's Reply,
 * and exceptions in handling are only printed. Every call builds its own Volley queue whose
 * connections trust the bundled certificate.
 */
package com.dradalin.emoney;

import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import unnamed.ApiConfig;
import unnamed.CustomRequest;
import unnamed.PrefManager;
import unnamed.TokenStore;

/** A call of the newer screens to the app's server, made as the given screens make theirs: the user's ids and the held
 *  token go along, the reply's token is kept, status 9 repeats the call, and only the bundled certificate is trusted. */
public class ServerCall {
    /**
     * Receives only the inner data object; whatever it throws is caught and printed by post.
     */
    public interface Reply {
        void onReply(JSONObject data) throws Exception;
    }

    /**
     * The params map is changed in place, so each call should get a fresh map.
     */
    public static void post(final Context context, final String path, final Map<String, String> params, final Reply reply) {
        params.put("user_id", PrefManager.getString(context, PrefManager.KEY_USER_ID, ""));
        params.put("unique_id", PrefManager.getString(context, PrefManager.KEY_UNIQUE_ID, ""));
        // The empty-string prefix turns a null Android ID into the text "null" rather than a null
        // map value.
        params.put("android_id", "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        CustomRequest request = new CustomRequest(Request.Method.POST, ApiConfig.baseUrl + path, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // The token is read before the status check, so a reply without a rendom
                    // header throws here and never reaches the caller.
                    TokenStore.setToken(response.getJSONObject("headers").getString("rendom"));
                    if (data.getString("status").equals("9")) {
                        // The repeat reuses the same map, which already holds the ids, and carries
                        // the token just stored.
                        post(context, path, params, reply);
                    } else {
                        reply.onReply(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Connection Fail,Please Try again", Toast.LENGTH_LONG).show();
            }
        });
        request.setShouldCache(false);
        // A 20 second timeout and one retry; with a multiplier of 1 the retry's timeout grows to
        // 40 seconds (20000 plus 20000 × 1).
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        Volley.newRequestQueue(context, new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast assumes baseUrl is an https address.
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                try {
                    InputStream caInput = context.getResources().openRawResource(R.raw.my_cert);
                    Certificate ca = CertificateFactory.getInstance("X.509", "BC").generateCertificate(caInput);
                    caInput.close();
                    // Builds an in-memory key store that holds only the bundled certificate, so
                    // the handshake accepts only chains ending in it; if any step fails, the
                    // exception is printed and the connection keeps its default socket factory.
                    KeyStore keyStore = KeyStore.getInstance("BKS");
                    keyStore.load(null, null);
                    keyStore.setCertificateEntry("ca", ca);
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init(keyStore);
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, tmf.getTrustManagers(), null);
                    connection.setSSLSocketFactory(sslContext.getSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                connection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // the server certificate is issued for this fixed name
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify("selfsigned.cloudwaysapps.com", session);
                    }
                });
                return connection;
            }
        }).add(request);
    }
}
