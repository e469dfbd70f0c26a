/*
 * A Volley request that sends its map as form fields and adds the current TokenStore token as the
 * rendom header when one is held. It wraps each reply as an object with the parsed body under data
 * and the response headers, keys lowercased, under headers. A body that is not a JSON object
 * becomes a ParseError, which goes to the error listener instead.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** A form POST to the app's server: sends the held token as "rendom" and hands its listener {"data": body, "headers": {...}}. */
public class CustomRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public CustomRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        // No token header is sent until the first reply has stored one, for example on a fresh
        // launch.
        if (TokenStore.getToken() != null) {
            headers.put("rendom", TokenStore.getToken());
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                // Lowercasing lets ServerCall read rendom whatever case the server uses for the
                // header name.
                headers.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue());
            }
            JSONObject result = new JSONObject();
            result.put("data", new JSONObject(new String(response.data, "UTF-8")));
            result.put("headers", headers);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
