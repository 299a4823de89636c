/*
 * Tests the login screen. logIn builds a fresh LoginActivity, types the credentials and clicks
 * login. A good login stores the user id and responsible name and opens DistrictsActivity; a
 * refused one toasts the back end's message; an answer with an empty data array counts as a
 * connection error. Empty fields and a lack of network are caught before any request, and any
 * saved client list skips the form.
 */
package fenvalin;

import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import fenvalin.activity.DistrictsActivity;
import fenvalin.activity.LoginActivity;
import fenvalin.helper.DefaultsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    private LoginActivity logIn(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edittext)).setText(username);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void loginStoresTheUserAndOpensTheDistricts() throws Exception {
        long threads = volleyThreads();
        logIn("agent", "parola");
        // Login answers arrive over the network, so user id 1 is polled for before the stored name
        // is read.
        waitFor(() -> DefaultsHelper.getUserId() == 1);
        assertEquals("Ion Popescu", DefaultsHelper.getResponsabil());
        assertEquals(DistrictsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void refusedLoginToastsTheBackEndsError() throws Exception {
        logIn("agent", "gresit");
        waitForToast();
        assertEquals("Utilizator sau parola gresita", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void answerWithoutDataIsAConnectionError() throws Exception {
        // Port 0 lets the system pick a free port; this server answers every path with HTTP 200
        // and a data array that holds no user.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{\"data\":[]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            logIn("agent", "parola");
            waitForToast();
            // The answer has neither an error message nor a user, and the app must treat it as a
            // connection error, starting nothing.
            assertEquals(app.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        } finally {
            // Stopping the server in finally frees its port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void emptyFieldsAndNoNetworkAreRefusedBeforeAnyRequest() {
        // An empty password with the network up gives the fields' message. Offline, even fully
        // empty fields give the network message, so with no network that message wins.
        logIn("agent", "");
        assertEquals("User si parola obligatorii", ShadowToast.getTextOfLatestToast());
        offline();
        logIn("", "");
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedStartSkipsTheLogin() {
        // An empty list is enough: a saved client list of any size skips the form.
        DefaultsHelper.saveCachedClients(new java.util.ArrayList<>());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DistrictsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
