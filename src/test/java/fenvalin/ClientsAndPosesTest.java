/*
 * Checks, under Robolectric, the client and POS screens that read the district cache. cacheCluj
 * fills that cache with two clients and their POSes and sets district index 13, and each test then
 * builds an activity on it, taps list rows and inspects the intents those taps start. The first
 * test follows a client tap to PosesActivity. The second follows a POS tap to CabinetsActivity and
 * the add button to EditPosActivity, then feeds back an EditPosActivity result to see both the
 * list and the cache grow.
 */
package fenvalin;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenvalin.activity.CabinetsActivity;
import fenvalin.activity.ClientsActivity;
import fenvalin.activity.EditPosActivity;
import fenvalin.activity.PosesActivity;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Client;
import fenvalin.model.Pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ClientsAndPosesTest extends AppTest {

    /** The cache as the districts screen leaves it for Cluj. */
    private void cacheCluj() throws Exception {
        // Client 2 and its POS 3 sit beside CLIENT_1 and POS_1 so that filtering by client can be
        // seen: the POS screen for CLIENT_1 is expected to show one row, so POS_1 belongs to
        // client 1.
        java.util.List<Client> clients = new java.util.ArrayList<>();
        clients.add(client(CLIENT_1));
        clients.add(client("{\"id\":2,\"name\":\"Mini Market Turda SRL\",\"localitate\":\"Turda\"}"));
        java.util.List<Pos> poses = new java.util.ArrayList<>();
        poses.add(pos(POS_1));
        poses.add(pos("{\"id\":3,\"clientID\":2,\"nume\":\"Turda Nord\"}"));
        DefaultsHelper.saveCachedClients(clients);
        DefaultsHelper.saveCachedPoses(poses);
        DefaultsHelper.setDistrictIndex(app, 13);
    }

    @Test
    public void clientsListTheCacheAndOpenTheTappedClientsPoses() throws Exception {
        cacheCluj();
        ClientsActivity clients = Robolectric.buildActivity(ClientsActivity.class).setup().get();
        ListView list = clients.findViewById(R.id.list_view);
        // Row 1 is the second cached client, shown as its name, a comma and its locality; the tap
        // below passes position 1 and id 1 with no view.
        assertEquals("Mini Market Turda SRL, Turda", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent poses = nextStarted();
        assertEquals(PosesActivity.class.getName(), poses.getComponent().getClassName());
        assertEquals(2, ((Client) poses.getSerializableExtra(ClientsActivity.kSelectedClient)).getId());
    }

    @Test
    public void posesOfTheClientOpenTheirCabinetsAndTakeANewPos() throws Exception {
        cacheCluj();
        Intent intent = new Intent(app, PosesActivity.class).putExtra(ClientsActivity.kSelectedClient, client(CLIENT_1));
        PosesActivity poses = Robolectric.buildActivity(PosesActivity.class, intent).setup().get();
        ListView list = poses.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent cabinets = shadowOf(poses).getNextStartedActivityForResult().intent;
        assertEquals(CabinetsActivity.class.getName(), cabinets.getComponent().getClassName());
        // The tapped row's position 0 travels to the cabinets screen, while the add request below
        // carries no position at all.
        assertEquals(0, cabinets.getIntExtra(PosesActivity.kPosListPosition, -1));

        poses.findViewById(R.id.add_pos_button).performClick();
        Intent add = shadowOf(poses).getNextStartedActivityForResult().intent;
        assertEquals(EditPosActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra(PosesActivity.kPosListPosition));

        Pos added = pos("{\"id\":5,\"clientID\":1,\"nume\":\"Somes Nou\"}");
        // With position -1 the returned POS is added: the list grows to 2 rows, and the cache
        // files it under client 1 only, leaving client 2 with its single POS.
        shadowOf(poses).receiveResult(add, Activity.RESULT_OK,
                new Intent().putExtra(PosesActivity.kSelectedPos, added).putExtra(PosesActivity.kPosListPosition, -1));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, DefaultsHelper.getCachedPoses(client(CLIENT_1)).size());
        assertEquals(1, DefaultsHelper.getCachedPoses(client("{\"id\":2}")).size());
    }
}
