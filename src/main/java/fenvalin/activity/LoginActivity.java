/*
 * Signs the user in, or skips straight to DistrictsActivity when DefaultsHelper reports cached
 * data. The login button reads both fields and calls login. login checks connectivity and
 * non-empty input, disables the button, shows a progress dialog and queues the BEHandler login
 * request on the shared Volley queue. On a reply with a non-empty "data" array, the first element
 * becomes a User that is passed to DistrictsActivity as "currentUser". Its id and responsabil
 * value are then stored through DefaultsHelper. Both callbacks re-enable the button and dismiss
 * the dialog. The screen also shows the app version and starts location setup through
 * InventoryApplication.
 */
package fenvalin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenvalin.InventoryApplication;
import fenvalin.R;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.User;
import fenvalin.server.BEHandler;

public class LoginActivity extends AppCompatActivity {

    EditText usernameEt, passwordEt;
    Button loginBtn;
    ProgressDialog progress;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // If cached data exists, skip straight to DistrictsActivity
        if(DefaultsHelper.hasCache()) {
            Intent loginIntent = new Intent(LoginActivity.this, DistrictsActivity.class);
            startActivity(loginIntent);
            LoginActivity.this.finish();
            // Returning here skips all later setup, so with cached data neither the version label
            // nor location initialisation runs in this activity.
            return;
        }

        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        getSupportActionBar().setTitle(R.string.title_login_activity);

        if (Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        usernameEt = findViewById(R.id.username_edittext);
        passwordEt = findViewById(R.id.password_edittext);
        loginBtn = findViewById(R.id.login_button);

        // Both fields hide the soft keyboard whenever they lose focus, using the view that lost it
        // for the window token.
        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginButtonPressed();
            }
        });

        // set version Numbers
        PackageInfo pInfo = null;
        // Shows the version as "v.name(code)". If the package lookup fails, the exception is only
        // logged and the label keeps its layout text.
        try {
            pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            TextView versionTV = findViewById(R.id.versionTextView);
            versionTV.setText("v." + version + "(" + verCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs only on the non-cached path, after the views are wired.
        InventoryApplication.getInstance().initializeLocation(this);

    }
    public void loginButtonPressed() {
        // String.valueOf turns the Editable contents into plain strings before validation.
        login((String.valueOf(usernameEt.getText())), (String.valueOf(passwordEt.getText())));
    }

    public void login (String username, String password) {
        if(!BEHandler.getInstance().isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        // Input is validated only after the network check. An empty username or password stops
        // before anything is sent.
        if (username.length() == 0 || password.length() == 0) {
            Toast.makeText(getApplicationContext(), "User si parola obligatorii", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled until one of the two callbacks runs, so repeated taps cannot
        // queue duplicate login requests.
        loginBtn.setEnabled(false);

        // A new progress dialog is created for each attempt, and non-cancelable so the screen is
        // blocked until a callback dismisses it.
        progress = new ProgressDialog(LoginActivity.this);
        progress.setMessage(getResources().getString(R.string.please_wait));
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
        progress.show();

        RequestQueue queue = InventoryApplication.getInstance().getRequestQueue();
        queue.add( BEHandler.getInstance().login(username, password, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                loginBtn.setEnabled(true);
                // Re-enabling and dismissing happen before any parsing, so every outcome below
                // leaves the screen usable again.
                if (progress != null)
                    progress.dismiss();

                if (response == null) {
                    return;
                }

                try {
                    JSONObject responseJSON = new JSONObject(String.valueOf(response));
                    // A non-empty "error" value from the server is shown as is and ends handling.
                    String error = responseJSON.optString("error");
                    if(!error.isEmpty()) {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    JSONArray responseDataArray = responseJSON.optJSONArray("data");
                    // A reply without errors but with a missing or empty "data" array is treated
                    // as a connection error rather than a login.
                    if(responseDataArray == null || responseDataArray.length() == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only the first object in "data" is used as the logged-in user.
                    User user = new User(responseDataArray.getJSONObject(0));
                    Intent loginIntent = new Intent(LoginActivity.this, DistrictsActivity.class);
                    loginIntent.putExtra("currentUser",user);
                    startActivity(loginIntent);

                    // The id and responsabil are stored after DistrictsActivity has been started,
                    // with the same User that was passed as "currentUser".
                    DefaultsHelper.setUserId(getApplicationContext(), user.getId());
                    DefaultsHelper.setResponsabil(user.getResponsabil());

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                } catch (ParseException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_connection), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loginBtn.setEnabled(true);
                if (progress != null)
                    progress.dismiss();
                String errorMessage;
                // A non-null networkResponse means the server did reply, with an error status,
                // which is reported as a connection error. Without one, no reply arrived, and the
                // no-internet message is shown instead.
                if (error != null && error.networkResponse != null)
                    errorMessage = getResources().getString(R.string.error_connection);
                else
                    errorMessage = getResources().getString(R.string.no_internet_connection);

                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }));



    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
