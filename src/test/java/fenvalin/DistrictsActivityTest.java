/*
 * Drives the districts screen. choose finds the row by looking up the full district name in the
 * districtsFull array, so the tests need no hard-coded index. Online, a tap must fill the cache
 * with Cluj's clients, POSes and models and open ClientsActivity; offline with an empty cache, it
 * must only toast.
 */
package fenvalin;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import fenvalin.activity.ClientsActivity;
import fenvalin.activity.DistrictsActivity;
import fenvalin.helper.DefaultsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DistrictsActivityTest extends AppTest {

    private void choose(String district) {
        DistrictsActivity districts = Robolectric.buildActivity(DistrictsActivity.class).setup().get();
        ListView list = districts.findViewById(R.id.list_view);
        // A name missing from the array gives index -1, and the click would then go to position
        // -1.
        int index = Arrays.asList(app.getResources().getStringArray(R.array.districtsFull)).indexOf(district);
        list.performItemClick(null, index, index);
    }

    @Test
    public void onlineChoiceCachesTheDistrictAndOpensItsClients() throws Exception {
        long threads = volleyThreads();
        choose("Cluj");
        // The cache is filled after the network answers, so hasCache is polled before the started
        // activity is read.
        waitFor(DefaultsHelper::hasCache);
        assertEquals(ClientsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Cluj", app.getResources().getStringArray(R.array.districtsFull)[DefaultsHelper.getDistrictIndex()]);
        assertEquals(2, DefaultsHelper.getCachedClients().size());
        assertEquals(2, DefaultsHelper.getCachedPoses(DefaultsHelper.getCachedClients().get(0)).size());
        assertEquals(3, DefaultsHelper.getCachedModels().size());
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void offlineWithoutCacheToastsAndOpensNothing() {
        offline();
        choose("Cluj");
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
