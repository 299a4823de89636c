package fenvalin.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

import fenvalin.InventoryApplication;
import fenvalin.R;

/**
 * Builds the requests to the back end. Its address is the server_url setting; every answer is a
 * JSON object with "error" on failure.
 */
public class BEHandler {

    private static BEHandler instance;

    public String serverUrl;
    /** Photos are served at photosUrl + idFolder/id/name.jpg. */
    public String photosUrl;

    private BEHandler() {
        serverUrl = InventoryApplication.getInstance().getString(R.string.server_url);
        photosUrl = serverUrl + "photos/";
    }

    public static BEHandler getInstance() {
        if (instance == null) {
            instance = new BEHandler();
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) InventoryApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Answers {"data":[user]} or {"error":"…"}. */
    public BERequest login(String username, String password, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new BERequest(serverUrl + "login", body("username", username, "password", password), listener, errorListener);
    }

    /** Answers the district's {"clients":[…],"poses":[…],"models":[…]}; district is its short code. */
    public BERequest getDistrictData(String district, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new BERequest(serverUrl + "district", body("judet", district), listener, errorListener);
    }

    /** Answers {"data":[cabinet…]}. */
    public JsonObjectRequest getCabinetsList(String posId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new JsonObjectRequest(Request.Method.GET, serverUrl + "cabinets?posID=" + posId, null, listener, errorListener);
    }

    /** Saves a cabinet (a new one when its "ID" is 0); answers {"success":"…","id":N}. */
    public BERequest updateAllInfo(JSONObject cabinetJson, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new BERequest(serverUrl + "updateAllInfo", cabinetJson, listener, errorListener);
    }

    /** Answers {"success":"…","serieNouaID":N,"serieNouaString":"…","model":{…}}. */
    public BERequest checkBarCodeOnServer(String code, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new BERequest(serverUrl + "checkBarCode", body("code", code), listener, errorListener);
    }

    /** Answers {"data":["serie",…]}: the free series that contain text. */
    public BERequest searchBarCodeOnServer(Integer cabinetID, String text, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new BERequest(serverUrl + "searchBarCode", body("cabinetID", cabinetID, "text", text), listener, errorListener);
    }

    /** Saves a POS (a new one when its "id" is 0); answers {"success":"…","data":[pos]}. */
    public BERequest updatePosInfo(JSONObject posJson, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new BERequest(serverUrl + "updatePos", posJson, listener, errorListener);
    }

    private static JSONObject body(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                json.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
