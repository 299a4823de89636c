/*
 * Drives CabinetsActivity for one POS against the back-end stub. It checks the header texts and
 * the visible edit item, then waits for the cabinet list to arrive. It then checks that the model
 * sort button orders the list and reverses it on a second press. Finally it checks that the
 * new-lada button starts EditCabinetActivity for a result.
 */
package fenvalin;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import fenvalin.activity.CabinetsActivity;
import fenvalin.activity.ClientsActivity;
import fenvalin.activity.EditCabinetActivity;
import fenvalin.activity.PosesActivity;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CabinetsActivityTest extends AppTest {

    @Test
    public void posCabinetsComeFromTheBackEndAndSortByModel() throws Exception {
        // Set before the activity is built, so its creation already sees these values.
        DefaultsHelper.setUserId(app, 1);
        DefaultsHelper.setDistrictIndex(app, 13);
        // The same extras PosesActivity sends on a tap: the POS, its list position and its client.
        Intent intent = new Intent(app, CabinetsActivity.class)
                .putExtra(PosesActivity.kSelectedPos, pos(POS_1))
                .putExtra(PosesActivity.kPosListPosition, 0)
                .putExtra(ClientsActivity.kSelectedClient, client(CLIENT_1));
        CabinetsActivity cabinets = Robolectric.buildActivity(CabinetsActivity.class, intent).setup().get();
        assertEquals("Somes Centru", ((TextView) cabinets.findViewById(R.id.pos_name_textview)).getText().toString());
        assertEquals("Cluj-Napoca, jud. Cluj", ((TextView) cabinets.findViewById(R.id.pos_oras_textview)).getText().toString());
        assertTrue(shadowOf(cabinets).getOptionsMenu().findItem(R.id.button_edit).isVisible());

        ListView list = cabinets.findViewById(R.id.cabinets_list_view);
        // The cabinets arrive through a network request delivered on the main looper, so the count
        // is polled rather than read at once.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The application-wide list holds the same two cabinets once loading ends.
        assertEquals(2, app.cabinets.size());
        // The first press sorts ascending by model string, which puts "Lada 200L" before "Vitrina
        // 300L".
        cabinets.findViewById(R.id.sort_model_button).performClick();
        assertEquals("Lada 200L", ((Cabinet) list.getAdapter().getItem(0)).getModelString());
        assertEquals("Vitrina 300L", ((Cabinet) list.getAdapter().getItem(1)).getModelString());
        // A second press on the same button reverses the order.
        cabinets.findViewById(R.id.sort_model_button).performClick();
        assertEquals("Vitrina 300L", ((Cabinet) list.getAdapter().getItem(0)).getModelString());

        cabinets.findViewById(R.id.new_lada_button).performClick();
        // Only the started Intent is checked; no result is sent back.
        ShadowActivity.IntentForResult add = shadowOf(cabinets).getNextStartedActivityForResult();
        assertEquals(EditCabinetActivity.class.getName(), add.intent.getComponent().getClassName());
    }
}
