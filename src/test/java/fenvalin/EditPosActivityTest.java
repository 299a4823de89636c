/*
 * Covers saving a POS from EditPosActivity. With user 1 and district 13, newPos fills a name, the
 * town, the PS channel and a generated code for CLIENT_1, presses save and accepts the
 * confirmation dialog, whose message must name PS. The back end then either returns the stored
 * POS, which becomes the activity's result, or gives an error that is toasted while the form stays
 * open.
 */
package fenvalin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fenvalin.activity.ClientsActivity;
import fenvalin.activity.EditPosActivity;
import fenvalin.activity.PosesActivity;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditPosActivityTest extends AppTest {

    private EditPosActivity newPos(String name) throws Exception {
        DefaultsHelper.setUserId(app, 1);
        DefaultsHelper.setDistrictIndex(app, 13);
        Intent intent = new Intent(app, EditPosActivity.class).putExtra(ClientsActivity.kSelectedClient, client(CLIENT_1));
        EditPosActivity edit = Robolectric.buildActivity(EditPosActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.pos_nume)).setText(name);
        ((EditText) edit.findViewById(R.id.pos_oras)).setText("Dej");
        edit.findViewById(R.id.ps_radio_button).performClick();
        // generate_cod fills cod_unic, which the first test expects to hold exactly six digits.
        edit.findViewById(R.id.generate_cod).performClick();
        edit.findViewById(R.id.pos_save_button).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirmation).getMessage().toString().contains("PS"));
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return edit;
    }

    @Test
    public void newPosIsSavedOnTheBackEndAndComesBack() throws Exception {
        long threads = volleyThreads();
        EditPosActivity edit = newPos("Dej Centru");
        assertTrue(((EditText) edit.findViewById(R.id.cod_unic)).getText().toString().matches("[0-9]{6}"));
        // The save answer arrives over the network, so the test waits until the form finishes.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        Pos saved = (Pos) result.getSerializableExtra(PosesActivity.kSelectedPos);
        assertEquals(5, saved.getId());
        assertEquals("Dej Centru", saved.getNume());
        // The form sets no county, so "CJ" has to come from the district index set in newPos.
        assertEquals("CJ", saved.getJudet());
        assertEquals("PS", saved.getCanalDistributie());
        // A new POS comes back with list position -1; the default 0 given to getIntExtra keeps a
        // missing extra from passing the check.
        assertEquals(-1, result.getIntExtra(PosesActivity.kPosListPosition, 0));
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void refusedSaveToastsAndKeepsTheForm() throws Exception {
        // A name of one space gets past the form to the back end, and the toast shows the back
        // end's refusal text while the form stays open.
        EditPosActivity edit = newPos(" ");
        waitForToast();
        assertEquals("Numele POS-ului este obligatoriu", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
