/*
 * Checks that cabinets kept offline are sent again after the app restarts. Three local cabinets
 * are queued, onTerminate and onCreate are called on the application, and the test waits for the
 * upload pass. Cabinets the back end accepts get ids and lose their photo file; the refused one
 * stays local.
 */
package fenvalin;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends AppTest {

    @Test
    public void restartedAppUploadsLocalCabinetsAndKeepsTheRefusedOnesLocal() throws Exception {
        DefaultsHelper.setUserId(app, 1);
        File cabinetPhoto = photo("1700000001", 1600, 1200);
        // The first cabinet has a serie id and a photo name matching the file above. The second
        // has only a serie code, which the upload must turn into an id and a model. The third
        // names POS 999, which the back end does not know.
        app.addCabinetOffline(new Cabinet(new JSONObject("{\"posID\":1,\"modelID\":2,\"serieNouaID\":4,\"numePoza\":\"1700000001\",\"utilizare\":\"Vanzare\"}")));
        app.addCabinetOffline(new Cabinet(new JSONObject("{\"posID\":3,\"serieNouaString\":\"UL200002\"}")));
        app.addCabinetOffline(new Cabinet(new JSONObject("{\"posID\":999,\"modelID\":2,\"serieNouaID\":4}")));

        // The host ends the app and starts it again: the store comes back from the cache and the
        // timer's first pass runs once the network is there.
        app.onTerminate();
        app.onCreate();
        assertEquals(3, app.cabinets.size());
        // The test polls until the first two cabinets are no longer local, then runs the main
        // looper 50 times with 20 ms pauses, about one second, so work that ends after the flags
        // change has run before the checks.
        waitFor(() -> !app.cabinets.get(0).isLocalOnly && !app.cabinets.get(1).isLocalOnly);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertNotEquals(0, app.cabinets.get(0).getId());
        // Once its cabinet is uploaded, the local photo file is gone.
        assertFalse(cabinetPhoto.exists());
        Cabinet resolved = app.cabinets.get(1);
        assertEquals(5, resolved.getSerieNouaID());
        assertEquals("Vitrina 300L", resolved.getModelString());
        assertNotEquals(0, resolved.getId());
        // The refused cabinet stays local, with id 0.
        assertTrue(app.cabinets.get(2).isLocalOnly);
        assertEquals(0, app.cabinets.get(2).getId());
    }
}
