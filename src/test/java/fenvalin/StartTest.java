/*
 * Checks that the manifest's MAIN/LAUNCHER entry for the app's package resolves to LoginActivity,
 * and that the screen built from that intent has a login button and shows the expected version
 * text.
 */
package fenvalin;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import fenvalin.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLoginFormWithTheVersion() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertNotNull(login.findViewById(R.id.login_button));
        assertEquals("v.2.3.3(11)", ((TextView) login.findViewById(R.id.versionTextView)).getText().toString());
    }
}
