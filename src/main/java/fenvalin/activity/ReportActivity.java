/*
 * A display-only confirmation step: the caller sends three ready-made strings and a flag as
 * extras, then reads the answer from the result. Nothing is loaded or saved here, and acting on
 * the confirmation is left to the caller.
 */
package fenvalin.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fenvalin.R;

/**
 * Shows the client, POS and cabinet texts of a save for the user to confirm. Confirm returns
 * RESULT_OK with kReportConfirmed true; back or cancel returns without it.
 */
public class ReportActivity extends AppCompatActivity {

    /**
     * Extra keys shared with the caller. The first three carry text, kCabinetNotExist a boolean,
     * and kReportConfirmed is the one key of the returned result.
     */
    static public String kClientInfo = "clientInfo";
    static public String kPosInfo = "posInfo";
    static public String kCabinetInfo = "cabinetInfo";
    static public String kCabinetNotExist = "cabinetNotExist";
    static public String kReportConfirmed = "reportConfirmed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        getSupportActionBar().setTitle(R.string.title_report);

        // A missing text extra is null, which leaves its TextView empty.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.report_client_textview)).setText(intent.getStringExtra(kClientInfo));
        ((TextView) findViewById(R.id.report_pos_textview)).setText(intent.getStringExtra(kPosInfo));
        ((TextView) findViewById(R.id.report_cabinet_textview)).setText(intent.getStringExtra(kCabinetInfo));
        // The flag defaults to false. The notice is made visible only when the caller sets it;
        // otherwise it keeps the layout's own visibility.
        if (intent.getBooleanExtra(kCabinetNotExist, false)) {
            findViewById(R.id.report_not_exists_textview).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.report_confirm_button).setOnClickListener(v -> {
            Intent output = new Intent();
            output.putExtra(kReportConfirmed, true);
            setResult(RESULT_OK, output);
            finish();
        });
        // Finishing without setResult returns RESULT_CANCELED with no data, the same outcome as
        // the back key.
        findViewById(R.id.report_cancel_button).setOnClickListener(v -> finish());
    }
}
