/*
 * Shows the details of one point of sale received through the Intent and lists the cabinets that
 * belong to it. onCreate reads the Pos, Client and list-position extras, fills the header, wires
 * the two sort buttons and the add button, then calls getProductsList. When online, that call
 * downloads the cabinets through BEHandler and stores them in the application-wide offline list;
 * in every case getProductsFromCache then filters that shared list by pos id into the list the
 * adapter shows. Edits happen in EditCabinetActivity and EditPosActivity, both started with
 * request code 1. onActivityResult either reloads the list or redisplays the returned Pos, and
 * onBackPressed hands the current Pos back to the caller.
 */
package fenvalin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenvalin.InventoryApplication;
import fenvalin.R;
import fenvalin.adapters.CabinetsAdapter;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Cabinet;
import fenvalin.model.Client;
import fenvalin.model.Model;
import fenvalin.model.Pos;
import fenvalin.server.BEHandler;

public class CabinetsActivity extends AppCompatActivity {

    /**
     * These keys name the extras sent to EditCabinetActivity; kSelectedCabinet is also read back
     * from its result to tell a cabinet change from a Pos change.
     */
    static public String kCabinetListPosition = "cabinetListPosition";
    static public String kCabinetOfflinePosition = "kCabinetOfflinePosition";
    static public String kSelectedCabinet = "selectedCabinet";
    ActionBar actionBar;
    MenuItem editBtn;
    Client client;
    Pos pos;
    /**
     * Stays -1 when the caller sent no position; it is only passed through to the edit screen and
     * back to the caller, never used for lookup here.
     */
    Integer posListPosition;
    TextView posNameTv, posAdresaTv, posCanalDistributieTv, posCodUnicTv, posPersoContactTv, posTelTv, posOrasTv;
    Button sortModelBtn, sortActiveBtn, addNewLadaBtn;
    ListView listView;
    ProgressDialog progress;
    /**
     * Each flag flips on every tap of its own button, so successive taps alternate the order. The
     * two flags are independent, so switching buttons does not reset the other one's direction.
     */
    Boolean nameSorted = false, activeSorted = false;

    /**
     * The adapter holds this exact list object, so it is only ever cleared, refilled and sorted in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    List<Cabinet> cabinets = new ArrayList<>();
    List<Model> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabinets);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Hide the keyboard when the activity opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        // A Pos extra is required, because it is dereferenced right away for the title and the
        // details.
        pos = (Pos) intent.getSerializableExtra(PosesActivity.kSelectedPos);
        posListPosition = intent.getIntExtra(PosesActivity.kPosListPosition, -1);
        client = (Client) intent.getSerializableExtra(ClientsActivity.kSelectedClient);

        actionBar = getSupportActionBar();
        actionBar.setTitle(getResources().getString(R.string.pos_headline) + " " + pos.getNume());

        progress = new ProgressDialog(this);
        progress.setTitle(R.string.please_wait);
        progress.setCancelable(false);

        posNameTv = findViewById(R.id.pos_name_textview);
        posAdresaTv = findViewById(R.id.pos_adresa_textview);
        posOrasTv = findViewById(R.id.pos_oras_textview);
        posPersoContactTv = findViewById(R.id.pos_persoana_contact_textview);
        posTelTv = findViewById(R.id.pos_telefon_textview);
        posCanalDistributieTv = findViewById(R.id.pos_canal_distributie_textview);
        posCodUnicTv = findViewById(R.id.pos_cod_unic_textview);

        displayPosDetails();

        // Setup ListView
        listView = findViewById(R.id.cabinets_list_view);
        // Enable Filtering
        listView.setTextFilterEnabled(true);
        // Clicking on a Row
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCabinet(position);
            }
        });

        listView.setAdapter(new CabinetsAdapter(CabinetsActivity.this, this.cabinets));

        sortModelBtn = findViewById(R.id.sort_model_button);
        sortModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameSorted = !nameSorted;
                sortModelBtn.setTypeface(null, Typeface.BOLD);
                sortActiveBtn.setTypeface(null, Typeface.NORMAL);
                // Sorts by model string, ignoring case, ascending when nameSorted is true and
                // descending otherwise. For example, models "b", "A", "c" become A, b, c on the
                // first tap and c, b, A on the next.
                Collections.sort(cabinets, new Comparator<Cabinet>() {
                    @Override
                    public int compare(Cabinet o1, Cabinet o2) {
                        if (nameSorted) {
                            return o1.getModelString().compareToIgnoreCase(o2.getModelString());
                        }
                        return o2.getModelString().compareToIgnoreCase(o1.getModelString());
                    }
                });
                ((CabinetsAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });
        sortActiveBtn = findViewById(R.id.sort_active_button);
        sortActiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activeSorted = !activeSorted;
                sortModelBtn.setTypeface(null, Typeface.NORMAL);
                sortActiveBtn.setTypeface(null, Typeface.BOLD);
                // Boolean.compare puts false before true. When activeSorted is true, cabinets
                // whose getNotExists is false come first; the next tap puts them last.
                Collections.sort(cabinets, new Comparator<Cabinet>() {
                    @Override
                    public int compare(Cabinet o1, Cabinet o2) {
                        if (activeSorted) {
                            return Boolean.compare(o1.getNotExists(), o2.getNotExists());
                        }
                        return Boolean.compare(o2.getNotExists(), o1.getNotExists());
                    }
                });
                ((CabinetsAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        });

        addNewLadaBtn = findViewById(R.id.new_lada_button);
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fontello.ttf");
        addNewLadaBtn.setTypeface(font);
        // The label character is drawn with the fontello.ttf typeface set just above.
        addNewLadaBtn.setText("\uE807");
        addNewLadaBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the editor without a kSelectedCabinet extra starts a new cabinet, unlike
                // selectCabinet, which sends the chosen one.
                Intent intent = new Intent(CabinetsActivity.this, EditCabinetActivity.class);
                intent.putExtra(ClientsActivity.kSelectedClient, client);
                intent.putExtra(PosesActivity.kSelectedPos, pos);
                startActivityForResult(intent,1);
            }
        });

        // Cached models are loaded before the cabinet list is requested.
        models = DefaultsHelper.getCachedModels();
        getProductsList();

        if (getResources().getBoolean(R.bool.isTablet)) {
            updateTabletTextSize();
        }
    }

    /**
     * Tablets get 30-point text for the name and title and 20 for the other detail fields and the
     * sort buttons.
     */
    void updateTabletTextSize() {
        posNameTv.setTextSize(30.f);
        Integer defaultSize = 20;
        posAdresaTv.setTextSize(defaultSize);
        posCanalDistributieTv.setTextSize(defaultSize);
        posCodUnicTv.setTextSize(defaultSize);
        posPersoContactTv.setTextSize(defaultSize);
        posTelTv.setTextSize(defaultSize);
        posOrasTv.setTextSize(defaultSize);
        sortModelBtn.setTextSize(defaultSize);
        sortActiveBtn.setTextSize(defaultSize);

        TextView titleTextview = findViewById(R.id.titleTextView);
        titleTextview.setTextSize(30);

        LinearLayout posLayout = findViewById(R.id.pos_details_layout);
        posLayout.invalidate();
    }

    void displayPosDetails() {
        posNameTv.setText(pos.getNume());
        posAdresaTv.setText(pos.getAdresa());

        posCanalDistributieTv.setText(pos.getCanalDistributie());
        posCodUnicTv.setText(pos.getCodUnic());

        posPersoContactTv.setText(pos.getPersoanaContact());
        posTelTv.setText(pos.getTelefon());

        // The district comes from the stored index into the districtsFull array. If the city
        // equals that district it is shown once. Otherwise the text is "city, <abbreviation>
        // district", or just "<abbreviation> district" when the city is empty. For example, city
        // "X" with district "Y" displays "X, <abbreviation> Y".
        String districtsList[] = getResources().getStringArray(R.array.districtsFull);
        String selectedDistrict = districtsList[DefaultsHelper.getDistrictIndex()];
        String oras;
        if (pos.getOras().equals(selectedDistrict)) {
            oras = pos.getOras();
        } else {
            oras = pos.getOras().length() > 0 ? pos.getOras() + ", " : "";
            oras += getResources().getString(R.string.region_abbreviation) + " " + selectedDistrict;
        }
        posOrasTv.setText(oras);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_new_button, menu);
        editBtn = menu.findItem(R.id.button_edit);
        // Editing is offered only when the Pos belongs to the user id stored in DefaultsHelper.
        if (pos!= null && pos.getUserID() == DefaultsHelper.getUserId().intValue()) {
            editBtn.setVisible(true);
        } else {
            editBtn.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Both editors use request code 1; onActivityResult tells them apart by which extra comes
        // back.
        if (item.getItemId() == R.id.button_edit) {
            Intent intent = new Intent(this, EditPosActivity.class);
            intent.putExtra(PosesActivity.kSelectedPos, pos);
            intent.putExtra(PosesActivity.kPosListPosition, posListPosition);
            startActivityForResult(intent, 1);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * position indexes this activity's filtered list, not the shared application list. A cabinet
     * with id 0 is therefore located in the shared list with indexOf, which yields -1 when no
     * equal element is found, and that index is sent as well.
     */
    public void selectCabinet (int position) {
        Intent intent = new Intent(this, EditCabinetActivity.class);
        Cabinet cabinet = cabinets.get(position);
        intent.putExtra(kSelectedCabinet, cabinet);
        intent.putExtra(kCabinetListPosition, position);
        intent.putExtra(PosesActivity.kSelectedPos, pos);
        intent.putExtra(PosesActivity.kPosListPosition, posListPosition);
        intent.putExtra(ClientsActivity.kSelectedClient, client);
        if (cabinet.getId() == 0) {
            int offlinePosition = InventoryApplication.getInstance().cabinets.indexOf(cabinet);
            intent.putExtra(kCabinetOfflinePosition, offlinePosition);
        }
        startActivityForResult(intent,1);
    }

    /**
     * Rebuilds the visible list from the shared application list, keeping only cabinets whose pos
     * id matches. It touches the adapter, so it must run on the UI thread.
     */
    public void getProductsFromCache() {
        cabinets.clear();
        List<Cabinet> cabinetsCache = InventoryApplication.getInstance().cabinets;
        for (Cabinet cabinet : cabinetsCache) {
            if (pos.getId() == cabinet.getPosID()) {
                cabinets.add(cabinet);
            }
        }
        ((CabinetsAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    public void getProductsList() {
        // Without a network the stored list is shown directly and no progress dialog appears.
        if (!BEHandler.getInstance().isNetworkAvailable()) {
            getProductsFromCache();
        } else {
            progress.show();
            RequestQueue queue = InventoryApplication.getInstance().getRequestQueue();
            String queryNr = String.valueOf(pos.getId());
            JsonObjectRequest jsonObjectRequest = BEHandler.getInstance().getCabinetsList(queryNr, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    if (response != null) {
                        // Parsing and saving run off the UI thread. The refresh is then posted
                        // back with runOnUiThread, because the list and the dialog may only be
                        // touched there.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseJSON = new JSONObject(String.valueOf(response));
                                    // optJSONArray gives null when "data" is missing or not an
                                    // array; in that case nothing is saved, but the stored list is
                                    // still shown.
                                    JSONArray responseDataArray = responseJSON.optJSONArray("data");
                                    if (responseDataArray != null) {
                                        for (int i = 0; i < responseDataArray.length(); i++) {
                                            Cabinet cabinet = new Cabinet(responseDataArray.optJSONObject(i));
                                            // Each parsed cabinet is saved into the shared list,
                                            // and the whole list is persisted once after the loop
                                            // rather than per item.
                                            InventoryApplication.getInstance().saveCabinetOffline(cabinet, -1, false);
                                        }
                                        InventoryApplication.getInstance().saveCabinetsOfflineUserDefaults();
                                    }
                                } catch (JSONException e) {
                                    // Parse failures are only logged. The UI refresh below still
                                    // runs, so the dialog is always dismissed and whatever is
                                    // already stored is displayed.
                                    e.printStackTrace();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getProductsFromCache();
                                        progress.dismiss();
                                    }
                                });
                            }
                        });
                    } else {
                        // A null response skips parsing and falls back to the stored cabinets.
                        getProductsFromCache();
                        progress.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a request error the error text is shown in a toast and the stored
                    // cabinets are listed instead.
                    progress.dismiss();
                    Toast.makeText(getApplicationContext(), "Local error: " + error, Toast.LENGTH_SHORT).show();
                    getProductsFromCache();
                }
            });
            queue.add(jsonObjectRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == 1) {
            // Only RESULT_OK results are handled, and such a result is expected to carry an
            // Intent.
            if (resultCode == RESULT_OK) {

                Pos returnedPos = (Pos) result.getSerializableExtra(PosesActivity.kSelectedPos);
                Cabinet cabinet = (Cabinet) result.getSerializableExtra(kSelectedCabinet);
                // A returned cabinet takes precedence: the list is reloaded and any returned Pos
                // in the same result is ignored.
                if (cabinet != null) {
                    getProductsList();
                } else if (returnedPos != null) {
                    // The returned Pos replaces the current one, so the header, title and back
                    // result all reflect the edit.
                    pos = returnedPos;
                    displayPosDetails();
                    actionBar.setTitle(getResources().getString(R.string.pos_headline) + " " + pos.getNume());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with the current Pos and its list position, even when
        // nothing changed, so the caller can refresh that row.
        Intent intent = new Intent();
        intent.putExtra(PosesActivity.kSelectedPos, pos);
        intent.putExtra(PosesActivity.kPosListPosition, posListPosition);
        setResult(RESULT_OK, intent);
        finish();
    }
}
