/*
 * Keeps app settings and offline data in the default SharedPreferences of the application
 * instance. Simple values are stored with apply: the scanned code, user id, responsible name and
 * district index. Lists of clients, poses, models and cabinets are turned into JSON strings by
 * Gson and stored with commit. Each getter opens the preferences itself, so callers need no setup
 * beyond the application instance existing. saveCachedClients and clearCache are the only writers
 * of the HAS_CACHE flag that hasCache reads.
 */
package fenvalin.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import fenvalin.InventoryApplication;
import fenvalin.model.Cabinet;
import fenvalin.model.Client;
import fenvalin.model.Model;
import fenvalin.model.Pos;

public class DefaultsHelper {
    /**
     * Keys in the default SharedPreferences; the SAVED_* keys hold Gson JSON arrays. Changing a
     * key string strands any value already stored under the old one.
     */
    static String SCANNED_CODE = "scannedCode";
    static String USER_ID = "userID";
    static String RESPONSABIL = "responsabil";
    static String DISTRICT_INDEX = "districtIndex";
    static String HAS_CACHE = "hasCache";
    static String SAVED_CLIENTS = "clientsData";
    static String SAVED_MODELS = "modelsData";
    static String SAVED_POSES = "posesData";
    static String SAVED_CABINETS = "cabinetsData";

    /**
     * Returns a new editor on every call, and its changes are lost unless apply or commit is
     * called on that same editor. That is why each setter keeps the editor in a local variable.
     */
    public static SharedPreferences.Editor getEditor() {
        return PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance()).edit();
    }

    public static void saveScannedCode(String code) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SCANNED_CODE, code);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new code.
        editor.apply();
    }

    public static String getScannedCode() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        // Returns the empty string when nothing has been saved.
        return prefs.getString(SCANNED_CODE, "");
    }

    /**
     * context is unused; the preferences come from the application instance.
     */
    public static void setUserId(Context context, Integer userid) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(USER_ID, userid);
        editor.apply();
    }

    public static Integer getUserId() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        // Returns 0 when no user has been stored, and that 0 is what Cabinet.getJson then sends as
        // userID.
        return prefs.getInt(USER_ID, 0);
    }

    public static void setDistrictIndex(Context context, int index) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(DISTRICT_INDEX, index);
        editor.apply();
    }

    public static int getDistrictIndex() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        return prefs.getInt(DISTRICT_INDEX, 0);
    }

    public static void setResponsabil(String name) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(RESPONSABIL, name);
        editor.apply();
    }

    public static String getResponsabil() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        return prefs.getString(RESPONSABIL, "");
    }

    /**
     * This is the only save that sets HAS_CACHE, so hasCache reports whether a client list was
     * saved since the last clearCache, whatever the state of poses or models. commit writes
     * synchronously, and its boolean result is ignored.
     */
    public static void saveCachedClients(List<Client> clients) {
        Gson gson = new GsonBuilder().create();
        String jsonClients = gson.toJson(clients);
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SAVED_CLIENTS, jsonClients);
        editor.putBoolean(HAS_CACHE, true);
        editor.commit();
    }

    public static List<Client> getCachedClients() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        // The null default separates "never cached or cleared" from an empty list, which Gson
        // stores as "[]".
        String jsonClients = prefs.getString(SAVED_CLIENTS, null);
        List<Client> jsonList = null;
        if(jsonClients != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Client objects rather than generic maps.
            Type listType = new TypeToken<List<Client>>() { }.getType();
            jsonList = new Gson().fromJson(jsonClients, listType);
        }
        // Returns null when no cache exists, unlike getCachedModels and getCachedCabinets, which
        // return an empty list.
        return jsonList;
    }

    public static void clearCache() {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(HAS_CACHE, false);
        // Putting null removes the key, so the matching getters fall back to their null or empty
        // results. SAVED_CABINETS is not touched here; clearing cabinets is handed to the
        // application object below.
        editor.putString(SAVED_CLIENTS, null);
        editor.putString(SAVED_MODELS, null);
        editor.putString(SAVED_POSES, null);
        editor.commit();
        InventoryApplication.getInstance().clearOfflineCabinets();
    }

    public static Boolean hasCache() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        return prefs.getBoolean(HAS_CACHE, false);
    }

    public static void saveCachedPoses(List<Pos> poses) {
        Gson gson = new GsonBuilder().create();
        String jsonPoses = gson.toJson(poses);
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SAVED_POSES, jsonPoses);
        editor.commit();
    }

    /**
     * Filters the whole cached pos list down to one client: with client id 7 and cached clientIDs
     * 7, 3, 7, the result holds the first and third entries. Returns null when nothing is cached
     * and an empty list when no pos matches. client must be non-null once a cache exists.
     */
    public static List<Pos> getCachedPoses(Client client) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        List<Pos> finalPoses = new ArrayList<>();
        String jsonPoses = prefs.getString(SAVED_POSES, null);
        List<Pos> jsonList = null;
        if(jsonPoses != null) {
            Type listType = new TypeToken<List<Pos>>() { }.getType();
            jsonList = new Gson().fromJson(jsonPoses, listType);
            for(int i = 0; i < jsonList.size(); ++i) {
                Pos pos = jsonList.get(i);
                if(pos.getClientID() == client.getId()) {
                    finalPoses.add(pos);
                }
            }
            return finalPoses;
        }
        return null;
    }

    public static void saveCachedModels(List<Model> models) {
        Gson gson = new GsonBuilder().create();
        String jsonModels = gson.toJson(models);
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SAVED_MODELS, jsonModels);
        editor.commit();
    }

    /**
     * Copies the entries into an ArrayList so the caller gets that concrete type. Returns an empty
     * list when nothing is cached.
     */
    public static ArrayList<Model> getCachedModels() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        ArrayList<Model> finalArray = new ArrayList<>();
        String jsonModels = prefs.getString(SAVED_MODELS, null);
        List<Model> jsonList = null;
        if(jsonModels != null) {
            Type listType = new TypeToken<List<Model>>() { }.getType();
            jsonList = new Gson().fromJson(jsonModels, listType);
            for(int i = 0; i < jsonList.size(); ++i) {
                finalArray.add(jsonList.get(i));
            }
        }
        return finalArray;
    }

    /**
     * Gson writes Cabinet's Java field names, such as imageName, not the server keys read by
     * Cabinet(JSONObject), so this cache can only be read back through Gson. HAS_CACHE is left
     * unchanged here.
     */
    public static void saveOfflineCabinets(List<Cabinet> cabinets) {
        Gson gson = new GsonBuilder().create();
        String jsonCabinets = gson.toJson(cabinets);
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SAVED_CABINETS, jsonCabinets);
        editor.commit();
    }

    public static List<Cabinet> getCachedCabinets() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(InventoryApplication.getInstance());
        ArrayList<Cabinet> finalArray = new ArrayList<>();
        String jsonCab = prefs.getString(SAVED_CABINETS, null);
        List<Cabinet> jsonList = null;
        if(jsonCab != null) {
            Type listType = new TypeToken<List<Cabinet>>() { }.getType();
            jsonList = new Gson().fromJson(jsonCab, listType);
            for(int i = 0; i < jsonList.size(); ++i) {
                finalArray.add(jsonList.get(i));
            }
        }
        return finalArray;
    }
}
