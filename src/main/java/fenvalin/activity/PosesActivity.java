/*
 * Lists the cached POSes of the Client received under ClientsActivity.kSelectedClient and keeps
 * them and the cache in step with child screens. A tap opens CabinetsActivity with the POS, its
 * list position and the client. The add button opens EditPosActivity with only the client. A
 * returned POS either replaces its row or is appended. The district's whole POS list is then
 * written back.
 */
package fenvalin.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import fenvalin.R;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Client;
import fenvalin.model.Pos;

/**
 * Lists the cached POSes of one client. A tap opens its cabinets and "add" a new POS; a POS that
 * comes back takes its row, or a new one, and the cache.
 */
public class PosesActivity extends AppCompatActivity {

    /**
     * Extra key for a Pos, used both to send one to CabinetsActivity and to read one back from a
     * result.
     */
    static public String kSelectedPos = "selectedPos";
    /**
     * List index of the POS sent to a child. A result without it is treated as a new POS.
     */
    static public String kPosListPosition = "posListPosition";
    Client client;
    List<Pos> poses;
    /**
     * The adapter's own backing list. displayPoses refills it in place and notifies, so the
     * adapter is never rebuilt.
     */
    List<String> rows = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poses);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        getSupportActionBar().setTitle(R.string.title_poses);

        client = (Client) getIntent().getSerializableExtra(ClientsActivity.kSelectedClient);
        poses = DefaultsHelper.getCachedPoses(client);

        ListView listView = findViewById(R.id.list_view);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        displayPoses();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, CabinetsActivity.class);
            intent.putExtra(kSelectedPos, poses.get(position));
            intent.putExtra(kPosListPosition, position);
            intent.putExtra(ClientsActivity.kSelectedClient, client);
            // Both children use request code 1, and onActivityResult handles their results the
            // same way.
            startActivityForResult(intent, 1);
        });

        findViewById(R.id.add_pos_button).setOnClickListener(v -> {
            Intent intent = new Intent(this, EditPosActivity.class);
            intent.putExtra(ClientsActivity.kSelectedClient, client);
            startActivityForResult(intent, 1);
        });
    }

    /**
     * Rebuilds every row from poses as "nume - adresa, oras" and redraws. Call it after any change
     * to poses.
     */
    void displayPoses() {
        rows.clear();
        for (Pos pos : poses) {
            rows.add(pos.getNume() + " - " + pos.getAdresa() + ", " + pos.getOras());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled or foreign results leave both the list and the cache unchanged.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        Pos pos = (Pos) result.getSerializableExtra(kSelectedPos);
        int position = result.getIntExtra(kPosListPosition, -1);
        // From the add button no position is sent, so -1 appends the POS. Returning from the POS
        // at row 2 replaces poses[2].
        if (position == -1) {
            poses.add(pos);
        } else {
            poses.set(position, pos);
        }
        displayPoses();

        // The cache holds the POSes of every client of the district.
        List<Pos> allPoses = new ArrayList<>();
        for (Client aClient : DefaultsHelper.getCachedClients()) {
            // Clients are told apart by id. Every other client's POSes are kept from the cache,
            // and this client's come from the in-memory list, so saving the whole set drops
            // nobody's entries.
            if (aClient.getId() != client.getId()) {
                allPoses.addAll(DefaultsHelper.getCachedPoses(aClient));
            }
        }
        allPoses.addAll(poses);
        DefaultsHelper.saveCachedPoses(allPoses);
    }
}
