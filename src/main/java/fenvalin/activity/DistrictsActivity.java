/*
 * Shows the full district names. A tap stores the chosen index and opens ClientsActivity,
 * refreshing the cache first when a network is up. Online, the district's short code is posted
 * through the shared Volley queue. The answer is parsed into Client, Pos and Model lists, and
 * those replace the cache before the next screen starts. A non-cancelable ProgressDialog covers
 * the screen between request and answer, and both listeners dismiss it before anything else.
 */
package fenvalin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenvalin.InventoryApplication;
import fenvalin.R;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Client;
import fenvalin.model.Model;
import fenvalin.model.Pos;
import fenvalin.server.BEHandler;

/**
 * Lists the districts. Online, a choice replaces the cache with that district's clients, POSes
 * and models from the server; offline, the cache is used as it is.
 */
public class DistrictsActivity extends AppCompatActivity {

    ListView listView;
    /**
     * Created once in onCreate and reused for every tap. Being non-cancelable, it stays up until a
     * listener dismisses it.
     */
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        getSupportActionBar().setTitle(R.string.title_districts);

        progress = new ProgressDialog(this);
        progress.setTitle(R.string.please_wait);
        progress.setCancelable(false);

        listView = findViewById(R.id.list_view);
        // Rows show districtsFull, while selectDistrict reads districts at the same index. Both
        // arrays must keep the same length and order, or a tap sends another district's code.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.districtsFull)));
        listView.setOnItemClickListener((parent, view, position, id) -> selectDistrict(position));
    }

    public void selectDistrict(int index) {
        // Saved before the network check, so the offline path records the choice too.
        DefaultsHelper.setDistrictIndex(this, index);

        if (!BEHandler.getInstance().isNetworkAvailable()) {
            // The cache is not keyed by district here, so offline whatever data was last saved is
            // opened.
            if (DefaultsHelper.hasCache()) {
                startActivity(new Intent(this, ClientsActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        progress.show();
        // For example, tapping row 3 sends districts[3], the short code, not the full name shown
        // in that row.
        String district = getResources().getStringArray(R.array.districts)[index];
        RequestQueue queue = InventoryApplication.getInstance().getRequestQueue();
        queue.add(BEHandler.getInstance().getDistrictData(district, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject responseJSON = new JSONObject(response);
                    // optString gives "" when the key is absent, so only a non-empty "error" stops
                    // the flow. In that case the cache is left as it was.
                    String error = responseJSON.optString("error");
                    if (!error.isEmpty()) {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    List<Client> clients = new ArrayList<>();
                    // getJSONArray throws if "clients", "poses" or "models" is missing. All three
                    // lists are built before clearCache, so a broken answer leaves the old cache
                    // intact.
                    JSONArray array = responseJSON.getJSONArray("clients");
                    for (int i = 0; i < array.length(); i++) {
                        clients.add(new Client(array.getJSONObject(i)));
                    }
                    List<Pos> poses = new ArrayList<>();
                    array = responseJSON.getJSONArray("poses");
                    for (int i = 0; i < array.length(); i++) {
                        poses.add(new Pos(array.getJSONObject(i)));
                    }
                    List<Model> models = new ArrayList<>();
                    array = responseJSON.getJSONArray("models");
                    for (int i = 0; i < array.length(); i++) {
                        models.add(new Model(array.getJSONObject(i)));
                    }

                    // The cache is cleared and then refilled with all three lists, so
                    // ClientsActivity sees only this district's data.
                    DefaultsHelper.clearCache();
                    DefaultsHelper.saveCachedClients(clients);
                    DefaultsHelper.saveCachedPoses(poses);
                    DefaultsHelper.saveCachedModels(models);
                    startActivity(new Intent(DistrictsActivity.this, ClientsActivity.class));
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley transport failure, as opposed to an "error" key in a valid answer. The
                // error's text is shown after the prefix.
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "Local error: " + error, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
