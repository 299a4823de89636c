/*
 * main starts BackEndStub on port 8080 and runs the nested Phone test through JUnitCore, so that
 * Robolectric's runner sets up the application. It then stops the server and exits with 0 only if
 * that run succeeded. Phone finds the launcher activity by resolving an intent rather than by
 * class name, builds it, and print walks its content view depth first.
 */
package fenvalin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import backend.BackEndStub;

/**
 * The app's start, as README gives it: starts the back end's stand-in on the port of the
 * server_url setting, then lets Robolectric, the app's host, create the application and open the
 * manifest's MAIN/LAUNCHER activity, and prints what that screen shows.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        BackEndStub stub = new BackEndStub(8080);
        // A failure or exception inside Phone.start makes wasSuccessful false, and the exit code
        // is then 1.
        boolean started = JUnitCore.runClasses(Phone.class).wasSuccessful();
        stub.stop();
        System.exit(started ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void start() throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
            // Idling the main looper runs work the activity queued during setup, so the printed
            // views include its effects.
            shadowOf(Looper.getMainLooper()).idle();
            // The cast needs the launcher activity to be an AppCompatActivity with a support
            // action bar; otherwise the run fails with an exception.
            System.out.println("Screen: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
            print(activity.findViewById(android.R.id.content));
        }

        /**
         * Prints only visible views, and a hidden group skips its whole subtree. EditText is
         * tested before TextView because it is a subclass, so it prints as "[hint] text"; leaf
         * views that are not text print nothing.
         */
        static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof EditText) {
                System.out.println("[" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
            } else if (view instanceof TextView) {
                System.out.println(((TextView) view).getText());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
