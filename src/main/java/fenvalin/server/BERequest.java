package fenvalin.server;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A POST to the back end with a JSON body. The listener gets the response body as text.
 */
public class BERequest extends StringRequest {

    private final JSONObject body;

    public BERequest(String url, JSONObject body, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
