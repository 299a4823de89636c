/*
 * Exercises the cabinet form, EditCabinetActivity, together with its report, scanner and list
 * screens, against a back end reached over HTTP. Before each test, locationFix sets district 13, a
 * responsible name and a simulated GPS fix, and forPos builds the intent for a new cabinet at
 * POS_1 of CLIENT_1. fillAndReport fills the form as a user would, replays the save button's
 * request into a real ReportActivity and confirms it; confirm then hands that report's result back
 * to the form, which saves online, keeps the cabinet offline or toasts the back end's error. Other
 * tests cover validation order, photo size, the not-exists path, serie search and scanning.
 */
package fenvalin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fenvalin.activity.BarcodeScanningActivity;
import fenvalin.activity.CabinetsActivity;
import fenvalin.activity.ClientsActivity;
import fenvalin.activity.EditCabinetActivity;
import fenvalin.activity.PosesActivity;
import fenvalin.activity.ReportActivity;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditCabinetActivityTest extends AppTest {

    /**
     * The 46.77 latitude set here is what the online test later finds stored, as a string, in the
     * saved cabinet.
     */
    @Before
    public void locationFix() {
        DefaultsHelper.setDistrictIndex(app, 13);
        DefaultsHelper.setResponsabil("Ion Popescu");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.77);
        fix.setLongitude(23.59);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    private Intent forPos() throws Exception {
        return new Intent(app, EditCabinetActivity.class)
                .putExtra(PosesActivity.kSelectedPos, pos(POS_1))
                .putExtra(ClientsActivity.kSelectedClient, client(CLIENT_1));
    }

    /**
     * Works for EditText too, since it extends TextView; an id missing from the layout gives null,
     * and the cast call then throws a NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The toast record is reset first, so getTextOfLatestToast afterwards shows only what this
     * save produced, never a toast left from an earlier step.
     */
    private static void save(Activity activity) {
        ShadowToast.reset();
        activity.findViewById(R.id.button_save).performClick();
    }

    /** A new cabinet, filled as a person does, up to its report, confirmed there. */
    private ReportActivity fillAndReport(EditCabinetActivity edit) throws Exception {
        takePhoto(edit, R.id.change_picture_button);
        takePhoto(edit, R.id.change_serie_picture_button);
        // The serie check answers over the network, so the model text is polled until it reads
        // "Lada 200L" before the radio buttons are clicked.
        edit.checkSerieOnServer("UL200001");
        waitFor(() -> text(edit, R.id.model_lada_textview).equals("Lada 200L"));
        for (int id : new int[] {R.id.exista_radio_button, R.id.vanzare_radio_button, R.id.scooping_radio_button, R.id.operational_radio_button}) {
            edit.findViewById(id).performClick();
        }
        ((EditText) edit.findViewById(R.id.cosuri_status_edittext)).setText("3");
        save(edit);

        // Save does not upload yet: it starts ReportActivity for a result, and that request is
        // replayed into a real ReportActivity so its texts and confirm button can be checked.
        Intent reportRequest = shadowOf(edit).getNextStartedActivityForResult().intent;
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reportRequest).setup().get();
        assertTrue(text(report, R.id.report_client_textview).startsWith("Client: Alimentara Somes SRL - Str. Horea 12, Cluj-Napoca, Judet: Cluj"));
        assertTrue(text(report, R.id.report_cabinet_textview).contains("Serie noua: UL200001\nUtilizare: Vanzare\nSegment de distributie: Scooping"));
        report.findViewById(R.id.report_confirm_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        return report;
    }

    /**
     * Passes the report's request, RESULT_OK and the intent the report set as its result to the
     * form, as the system would once the report finishes.
     */
    private static void confirm(EditCabinetActivity edit, ReportActivity report) {
        shadowOf(edit).receiveResult(report.getIntent(), Activity.RESULT_OK, shadowOf(report).getResultIntent());
    }

    @Test
    public void newCabinetConfirmedOnlineIsStoredByTheBackEndAndTheListReloads() throws Exception {
        // A known user id is required: without one, the back end refuses the cabinet, as
        // refusedSaveToastsAndKeepsTheForm shows.
        DefaultsHelper.setUserId(app, 1);
        long threads = volleyThreads();
        Intent cabinetsIntent = new Intent(app, CabinetsActivity.class)
                .putExtra(PosesActivity.kSelectedPos, pos(POS_1)).putExtra(ClientsActivity.kSelectedClient, client(CLIENT_1));
        CabinetsActivity cabinets = Robolectric.buildActivity(CabinetsActivity.class, cabinetsIntent).setup().get();
        ListView list = cabinets.findViewById(R.id.cabinets_list_view);
        // POS_1's two stored cabinets arrive over the network, so the list is polled until it
        // shows both; after the save it must reach 3.
        waitFor(() -> list.getAdapter().getCount() == 2);
        cabinets.findViewById(R.id.new_lada_button).performClick();
        ShadowActivity.IntentForResult add = shadowOf(cabinets).getNextStartedActivityForResult();

        EditCabinetActivity edit = Robolectric.buildActivity(EditCabinetActivity.class, add.intent).setup().get();
        confirm(edit, fillAndReport(edit));
        waitFor(edit::isFinishing);
        assertEquals("Lada salvata", ShadowToast.getTextOfLatestToast());

        // The form's result is forwarded to the cabinets screen, and the new cabinet is expected
        // at index 2 of app.cabinets, after POS_1's two earlier ones.
        shadowOf(cabinets).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 3);
        Cabinet stored = app.cabinets.get(2);
        assertEquals("UL200001", stored.getSerieNouaString());
        assertEquals("46.77", stored.getLatitude());
        assertEquals("3", stored.getBasketsNumber());
        // isLocalOnly false means the cabinet went through the online path, not the offline store.
        assertFalse(stored.isLocalOnly);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void newCabinetConfirmedOfflineLandsInTheOfflineStore() throws Exception {
        DefaultsHelper.setUserId(app, 1);
        EditCabinetActivity edit = Robolectric.buildActivity(EditCabinetActivity.class, forPos()).setup().get();
        ReportActivity report = fillAndReport(edit);
        // Going offline only after the report is filled means the serie check above still ran
        // online; the confirm then stores the cabinet locally and finishes at once, with no wait
        // needed.
        offline();
        confirm(edit, report);
        assertTrue(edit.isFinishing());
        assertEquals(1, DefaultsHelper.getCachedCabinets().size());
        Cabinet local = DefaultsHelper.getCachedCabinets().get(0);
        assertTrue(local.isLocalOnly);
        assertEquals(1, local.getPosID());
        // Model id 2 is the model that the serie check returned for UL200001, kept on the offline
        // copy.
        assertEquals(2, local.getModelID());
    }

    @Test
    public void cabinetWhoseUploadFailsIsKeptOfflineAndReturned() throws Exception {
        DefaultsHelper.setUserId(app, 1);
        EditCabinetActivity edit = Robolectric.buildActivity(EditCabinetActivity.class, forPos()).setup().get();
        ReportActivity report = fillAndReport(edit);
        // The upload goes to an address on this machine where nothing is expected to answer, so it
        // fails, yet the form still finishes with RESULT_OK and the cabinet is kept locally.
        pointAt("http://127.0.0.1:1/");
        confirm(edit, report);
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(DefaultsHelper.getCachedCabinets().get(0).isLocalOnly);
    }

    @Test
    public void refusedSaveToastsAndKeepsTheForm() throws Exception {
        // No user is logged in: the back end refuses the cabinet.
        EditCabinetActivity edit = Robolectric.buildActivity(EditCabinetActivity.class, forPos()).setup().get();
        confirm(edit, fillAndReport(edit));
        // The refusal arrives as a network answer, so the test waits for a toast before reading
        // it.
        waitForToast();
        assertEquals("Utilizator necunoscut", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void takenPhotoIsShownAtWidth800() throws Exception {
        EditCabinetActivity edit = Robolectric.buildActivity(EditCabinetActivity.class, forPos()).setup().get();
        takePhoto(edit, R.id.change_serie_picture_button);
        ImageView photo = edit.findViewById(R.id.image_serie_product);
        // The picture from takePhoto is shown 800 pixels wide, and the button's label switches to
        // "Schimbare" once a picture is present.
        assertEquals(800, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        assertEquals("Schimbare", text(edit, R.id.change_serie_picture_button));
    }

    /**
     * Each save checks one warning, then the next step fills that gap: type first (set by the
     * serie check), then both pictures, then the new serie, then usage. No report is started while
     * any field is missing.
     */
    @Test
    public void validationStopsAtTheFirstMissingFieldInOrder() throws Exception {
        EditCabinetActivity edit = Robolectric.buildActivity(EditCabinetActivity.class, forPos()).setup().get();
        save(edit);
        assertEquals(app.getString(R.string.warning_cabinet_type), ShadowToast.getTextOfLatestToast());

        edit.checkSerieOnServer("UL200001");
        waitFor(() -> !text(edit, R.id.model_lada_textview).isEmpty());
        save(edit);
        assertEquals(app.getString(R.string.warning_pictures), ShadowToast.getTextOfLatestToast());

        takePhoto(edit, R.id.change_picture_button);
        takePhoto(edit, R.id.change_serie_picture_button);
        ((EditText) edit.findViewById(R.id.serie_noua_edittext)).setText("");
        save(edit);
        assertEquals(app.getString(R.string.warning_serie_unilever), ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.exista_radio_button).performClick();
        ((EditText) edit.findViewById(R.id.serie_noua_edittext)).setText("UL200001");
        save(edit);
        assertEquals(app.getString(R.string.warning_cabinet_usage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void notExistingCabinetGoesToTheReportAfterConfirmation() throws Exception {
        // A cabinet passed together with its list position opens the form on its fields, so its
        // serie shows in the field.
        Cabinet cabinet = new Cabinet(new JSONObject("{\"id\":1,\"posID\":1,\"modelString\":\"Lada 200L\",\"serieVeche\":\"B-7781\","
                + "\"serieNouaID\":1,\"serieNouaString\":\"UL100201\",\"responsabilScanare\":\"Ion Popescu\",\"utilizare\":\"Vanzare\"}"));
        Intent intent = forPos().putExtra(CabinetsActivity.kSelectedCabinet, cabinet).putExtra(CabinetsActivity.kCabinetListPosition, 0);
        EditCabinetActivity edit = Robolectric.buildActivity(EditCabinetActivity.class, intent).setup().get();
        assertEquals("UL100201", text(edit, R.id.serie_noua_edittext));

        // Choosing nuexista first asks for confirmation; only its positive button leads to the
        // report.
        edit.findViewById(R.id.nuexista_radio_button).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cabinet_not_exists_confirmation), shadowOf(confirmation).getTitle().toString());
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click queued, before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent report = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getBooleanExtra(ReportActivity.kCabinetNotExist, false));
        // The report text is built from the cabinet's model, old serie and responsible, and
        // kCabinetNotExist makes the report show its not-exists notice.
        assertEquals("Lada:\nModel: Lada 200L\nSerie veche: B-7781\nResponsabil: Ion Popescu", report.getStringExtra(ReportActivity.kCabinetInfo));
        ReportActivity shown = Robolectric.buildActivity(ReportActivity.class, report).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.report_not_exists_textview).getVisibility());
    }

    @Test
    public void typedTextListsMatchingSeriesAndATapFillsTheField() throws Exception {
        EditCabinetActivity edit = Robolectric.buildActivity(EditCabinetActivity.class, forPos()).setup().get();
        EditText serie = edit.findViewById(R.id.serie_noua_edittext);
        ListView series = edit.findViewById(R.id.barcode_listview);
        // The serie field is focused before typing, as when a user types in it; lower-case
        // "ul2000" is expected to list UL200001 and UL200002.
        shadowOf(edit).setCurrentFocus(serie);
        long threads = volleyThreads();
        serie.setText("ul2000");
        waitFor(() -> series.getVisibility() == View.VISIBLE);
        assertEquals(2, series.getAdapter().getCount());
        // The search list is filled by a network answer, so its visibility is polled; a tap on row
        // 1 copies UL200002 into the field and hides the list.
        assertEquals(threads, volleyThreads());
        series.performItemClick(null, 1, 1);
        assertEquals("UL200002", serie.getText().toString());
        assertEquals(View.GONE, series.getVisibility());
    }

    /** Plays the bar code reader: hands the scanner's BarcodeView the decoded code. */
    private void scan(ActivityController<EditCabinetActivity> edit, int buttonId, String code) throws Exception {
        // CAMERA is granted first, then the scan button's intent is built into a real
        // BarcodeScanningActivity. The form is paused while the scanner runs and resumed only
        // after the scanner finishes, as happens when one activity covers another.
        grant(Manifest.permission.CAMERA);
        edit.get().findViewById(buttonId).performClick();
        Intent scanning = nextStarted();
        edit.pause();
        BarcodeScanningActivity scanner = Robolectric.buildActivity(BarcodeScanningActivity.class, scanning).setup().get();
        // callback is a non-public field of the library's BarcodeView, so it is reached by
        // reflection; getDeclaredField throws NoSuchFieldException if the class has no field by
        // that name.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        BarcodeView view = findBarcodeView(scanner.getWindow().getDecorView());
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null));
        // The scanner must finish itself once it has been handed one code.
        assertTrue(scanner.isFinishing());
        edit.resume();
    }

    /**
     * Searches the view tree depth first and returns the first BarcodeView in child order, or null
     * if the tree holds none; scan would then fail on the null view.
     */
    private static BarcodeView findBarcodeView(View view) {
        if (view instanceof BarcodeView) {
            return (BarcodeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BarcodeView found = findBarcodeView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void scannedSeriesComeBackToTheFormAndANewOneBringsItsModel() throws Exception {
        // The controller, not just its activity, is kept so that scan can pause and resume the
        // form around the scanner.
        ActivityController<EditCabinetActivity> edit = Robolectric.buildActivity(EditCabinetActivity.class, forPos()).setup();
        scan(edit, R.id.btn_scan_old_serie, "B-1234");
        assertEquals("B-1234", text(edit.get(), R.id.serie_veche_edittext));

        scan(edit, R.id.btn_scan_new_serie, "UL100310");
        // Only the new serie goes to the server for its model, so the model text is polled; the
        // old serie is shown just as it was scanned.
        waitFor(() -> text(edit.get(), R.id.model_lada_textview).equals("Congelator 400L"));
        assertEquals("UL100310", text(edit.get(), R.id.serie_noua_edittext));
    }
}
