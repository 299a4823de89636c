package fenvalin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.volley.NetworkDispatcher;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import backend.BackEndStub;
import fenvalin.model.Client;
import fenvalin.model.Pos;
import fenvalin.server.BEHandler;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the back end's stand-in on a free port with the setting pointed at it, the
 * host's part that Robolectric leaves out (Picasso's provider), and the devices the tests play.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackEndStub stub;
    protected InventoryApplication app;

    @Before
    public void startBackEnd() throws Exception {
        app = InventoryApplication.getInstance();
        stub = new BackEndStub(0);
        pointAt("http://127.0.0.1:" + stub.getPort() + "/");
        Robolectric.setupContentProvider(PicassoProvider.class);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopBackEnd() {
        stub.stop();
    }

    protected static void pointAt(String url) {
        BEHandler.getInstance().serverUrl = url;
        BEHandler.getInstance().photosUrl = url + "photos/";
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Volley's network threads alive now: a request queue that is started and never stopped adds four. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected static void waitForToast() throws InterruptedException {
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static Client client(String json) throws Exception {
        return new Client(new JSONObject(json));
    }

    protected static Pos pos(String json) throws Exception {
        return new Pos(new JSONObject(json));
    }

    protected static final String CLIENT_1 = "{\"id\":1,\"name\":\"Alimentara Somes SRL\",\"numarRegistru\":\"J12/345/2010\",\"codFiscal\":\"RO2654321\",\"adresa\":\"Str. Horea 12\",\"localitate\":\"Cluj-Napoca\"}";
    protected static final String POS_1 = "{\"id\":1,\"clientID\":1,\"userID\":1,\"nume\":\"Somes Centru\",\"adresa\":\"Str. Horea 12\",\"oras\":\"Cluj-Napoca\",\"judet\":\"CJ\",\"canalDistributie\":\"DI\",\"codUnic\":\"104233\",\"persoanaContact\":\"Ana Pop\",\"telefon\":\"0744111222\"}";

    /** A photo of the given size, as a camera writes it: a JPEG at the root of external storage. */
    protected static File photo(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Plays the camera app for the capture the activity just asked for. */
    protected void takePhoto(Activity activity, int buttonId) throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(buttonId).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
