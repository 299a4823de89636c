/*
 * Lists every cached client as a "name, localitate" row and, on a tap, starts PosesActivity with
 * that Client as an Intent extra. The rows are built once in onCreate from the cache, in the same
 * order as the clients field, so a row's position also indexes its Client.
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

/**
 * Lists the cached clients of the selected district; a tap opens the client's POSes.
 */
public class ClientsActivity extends AppCompatActivity {

    /**
     * Extra key for the chosen Client. PosesActivity reads it and passes the same Client on to its
     * own children under this key.
     */
    static public String kSelectedClient = "selectedClient";
    /**
     * Kept as a field so the click handler can map a row position back to its Client, since row i
     * is built from clients.get(i).
     */
    List<Client> clients;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The status bar colour calls exist only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        getSupportActionBar().setTitle(R.string.title_clients);

        clients = DefaultsHelper.getCachedClients();
        List<String> rows = new ArrayList<>();
        for (Client client : clients) {
            rows.add(client.getName() + ", " + client.getLocalitate());
        }

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, PosesActivity.class);
            intent.putExtra(kSelectedClient, clients.get(position));
            startActivity(intent);
        });
    }
}
