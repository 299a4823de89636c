/*
 * Shows a full-screen camera scanner that decodes one barcode, passes its text to
 * DefaultsHelper.saveScannedCode and then closes itself. The camera preview runs only between
 * onResume and onPause, so scanning stops whenever the activity leaves the foreground.
 */
package fenvalin.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import fenvalin.R;
import fenvalin.helper.DefaultsHelper;

public class BarcodeScanningActivity extends AppCompatActivity {

    private BarcodeView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(mScannerView = new BarcodeView(this));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_scan_code);
        }

        // decodeSingle delivers one result per decode request, so the callback runs once before
        // finish() ends the screen.
        mScannerView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                DefaultsHelper.saveScannedCode(result.getText());
               finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mScannerView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.pause();
    }
}
