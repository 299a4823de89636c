/*
 * Screen for adding or editing one cabinet record of a point of sale: it fills its form from the
 * Cabinet passed in the intent, or from a fresh Cabinet with id 0 when no list position is given,
 * and writes radio choices into that object as soon as they change. Serial numbers come from a
 * typed search against the server, from a barcode scan handed back through DefaultsHelper, or from
 * a server check of a scanned code that can also set the model. Saving validates the form,
 * requires a location fix, copies the remaining fields into the cabinet and opens ReportActivity
 * with three text summaries. A confirmed report sends the cabinet's JSON to the server or stores
 * it offline, then returns the cabinet and its list position to the caller. Camera photos are
 * written to external storage under a seconds timestamp, and request code 1 is shared by camera
 * results and report results.
 */
package fenvalin.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenvalin.InventoryApplication;
import fenvalin.R;
import fenvalin.helper.DefaultsHelper;
import fenvalin.helper.PhotoHelper;
import fenvalin.model.Cabinet;
import fenvalin.model.Client;
import fenvalin.model.Model;
import fenvalin.model.Pos;
import fenvalin.server.BEHandler;

public class EditCabinetActivity extends AppCompatActivity {
    Context mContext = this;
    Pos pos;
    Client client;
    Cabinet cabinet;
    /**
     * List index of the cabinet in the calling screen; -1, which is the getIntExtra default when
     * the extra is missing, marks a new cabinet (see isNewLada) and is handed back unchanged in
     * the result intent.
     */
    Integer cabinetPosition;
    /**
     * Index in the application's offline cabinet store, passed to saveCabinetOffline only when an
     * existing cabinet is kept offline; -1 when the caller did not supply it.
     */
    Integer cabinetOfflinePosition;
    ArrayList<Model> models = new ArrayList<Model>();
    ImageView cabinetImageView;
    ImageView serieImageView;
    /**
     * File name, without folder or .jpg suffix, that the camera app is writing the cabinet photo
     * to; it is copied into the cabinet only when the capture returns RESULT_OK.
     */
    String temporaryCabinetImageName;
    String temporarySerieImageName;
    /**
     * These flags tell onActivityResult which photo a request-code-1 result belongs to, since the
     * report screen uses the same code; both are cleared after every request-code-1 result,
     * whatever its outcome.
     */
    boolean isChangingSerieImage=false;
    boolean isChangingCabinetImage=false;
    /**
     * Search hits for the typed new serial; this one list object is cleared before each search,
     * filled by the response and also backs the ListView adapter.
     */
    ArrayList<String> barCodesArray = new ArrayList<String>();
    ListView listView;
    /**
     * Last serial picked from the hit list; the serieNouaEt watcher skips a search when the text
     * equals it, so putting a picked hit into the field does not start another search.
     */
    String selectedBarCode = "";

    Button btnScanOldSerie;
    Button btnScanNewSerie;
    Button saveBtn;
    Button cancelBtn;
    Button changeCabinetImageBtn;
    Button changeSerieImageBtn;
    ProgressDialog progress;

    RadioGroup usageRadioGroup;
    RadioButton usageRadioBtn1;
    RadioButton usageRadioBtn2;

    RadioGroup distributionRadioGroup;
    RadioButton distributionRadioBtn1;
    RadioButton distributionRadioBtn2;

    RadioGroup fonctionalityRadioGroup;
    RadioButton fonctionalityRadioBtn1;
    RadioButton fonctionalityRadioBtn2;
    RadioButton fonctionalityRadioBtn3;
    RadioButton fonctionalityRadioBtn4;

    RadioGroup existaRadioGroup;
    RadioButton existaRadioBtn;
    RadioButton nuexistaRadioBtn;

    Spinner spinnerStatusEstetic;
    Spinner spinnerStatusGeamuri;
    Spinner spinnerStatusCapac;

    EditText observatiiEt;
    TextView observatiiTv;
    EditText basketsNumberEt;
    EditText serieVecheEt;
    EditText serieNouaEt;

    TextView titleLadaTv;
    TextView modelLadaTv;
    TextView serieVecheTv;
    TextView responsibleTv;
    /**
     * Set by scan(): true sends the next scanned code straight into serieVecheEt, false routes it
     * through checkSerieOnServer.
     */
    private Boolean scanOldSerie = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_cabinet);
        // Below Android O the screen is locked to portrait; from O on no orientation is requested
        // by this code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        ActionBar bar = getSupportActionBar();

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // The soft keyboard stays hidden when the form opens, even though it contains several text
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Intent intent = getIntent();
        // The cabinet, both positions, the POS and the client all come from the launching intent;
        // pos and client are dereferenced later in goToCabinetConfirmation, clientInfo and
        // posInfo, so the caller has to supply them.
        cabinet =(Cabinet) getIntent().getSerializableExtra(CabinetsActivity.kSelectedCabinet);
        cabinetPosition = getIntent().getIntExtra(CabinetsActivity.kCabinetListPosition,-1);
        cabinetOfflinePosition = getIntent().getIntExtra(CabinetsActivity.kCabinetOfflinePosition,-1);
        pos = (Pos) intent.getSerializableExtra(PosesActivity.kSelectedPos);
        client = (Client) intent.getSerializableExtra(ClientsActivity.kSelectedClient);

        // For a new cabinet any cabinet extra is discarded and replaced by an empty Cabinet with
        // id 0; getSeriesFromServer also sends 0 as the cabinet id in that case.
        if (!isNewLada()){
            bar.setTitle(R.string.title_edit_cabinet);
        } else {
            cabinet = new Cabinet();
            cabinet.setId(0);
            bar.setTitle(R.string.title_add_cabinet);
        }

        // Initial coordinates are stored only when a fix is already known; statusCheck overwrites
        // them right before the cabinet is saved or marked absent.
        InventoryApplication.getInstance().initializeLocation(this);
        Location currentLocation = InventoryApplication.getInstance().getBestLocation();
        if (currentLocation != null) {
            cabinet.setLatitude(Double.toString(currentLocation.getLatitude()));
            cabinet.setLongitude(Double.toString(currentLocation.getLongitude()));
        }

        titleLadaTv = findViewById(R.id.title_lada_tv);
        titleLadaTv.setText(getResources().getString(R.string.name_new_cabinet));

        cabinetImageView = findViewById(R.id.image_product);
        // Tapping the photo opens PhotoActivity with the local file when one exists under the
        // cabinet's image name, otherwise with the server URL of that image.
        cabinetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EditCabinetActivity.this, PhotoActivity.class);
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + cabinet.getCabinetImageName() + ".jpg");
                if (file.exists()) {
                    intent.putExtra("imageUri", Uri.fromFile(file));
                } else {
                    // The URL is photosUrl followed by folder id, cabinet id and image name; for
                    // example folder 7, id 42 and name 4999 give photosUrl + "7/42/4999.jpg".
                    String urlImage = BEHandler.getInstance().photosUrl
                            + cabinet.getIdFolder() + "/"
                            + cabinet.getId() + "/"
                            + cabinet.getCabinetImageName() + ".jpg";
                    intent.putExtra("imageUrl", urlImage);
                }
                startActivity(intent);
            }
        });

        serieImageView = findViewById(R.id.image_serie_product);
        // Same lookup as the cabinet photo above, but for the serial-plate image name.
        serieImageView.setOnClickListener(v -> {
            Intent photoIntent = new Intent(EditCabinetActivity.this, PhotoActivity.class);
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + cabinet.getSerieImageName() + ".jpg");
            if (file.exists()) {
                photoIntent.putExtra("imageUri", Uri.fromFile(file));
            } else {
                String urlImage = BEHandler.getInstance().photosUrl
                        + cabinet.getIdFolder() + "/"
                        + cabinet.getId() + "/"
                        + cabinet.getSerieImageName() + ".jpg";
                photoIntent.putExtra("imageUrl", urlImage);
            }
            startActivity(photoIntent);
        });

        changeCabinetImageBtn = findViewById(R.id.change_picture_button);
        changeCabinetImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both camera and storage permission are required because the camera app writes
                // into a file on external storage; when either is missing both are requested with
                // code 232 and this tap takes no photo.
                if (ContextCompat.checkSelfPermission(EditCabinetActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(EditCabinetActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    // An empty VM policy is installed before a file Uri is handed to the camera
                    // app below.
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    // The file name is whole seconds since the epoch minus one; for example
                    // 5,000,123 ms gives 5000 seconds and the name 4999.
                    Long tsLong = System.currentTimeMillis()/1000-1;
                    temporaryCabinetImageName = tsLong.toString();
                    // The flag is raised before the camera starts so onActivityResult knows the
                    // next RESULT_OK on code 1 belongs to the cabinet photo.
                    isChangingCabinetImage=true;

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + temporaryCabinetImageName + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    // Request code 1 is also used for ReportActivity; onActivityResult tells them
                    // apart by the report's confirmation extra and by these flags.
                    startActivityForResult(intent, 1);

                } else {
                    ActivityCompat.requestPermissions(EditCabinetActivity.this, new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 232);
                }
            }
        });

        changeSerieImageBtn = findViewById(R.id.change_serie_picture_button);
        changeSerieImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(EditCabinetActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(EditCabinetActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());

                    // Same timestamp naming as the cabinet photo; the serial photo keeps its own
                    // temporary name and flag.
                    Long tsLong = System.currentTimeMillis()/1000-1;
                    temporarySerieImageName = tsLong.toString();

                    isChangingSerieImage=true;

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + temporarySerieImageName + ".jpg");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(intent, 1);

                } else {
                    ActivityCompat.requestPermissions(EditCabinetActivity.this, new String[]{ Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 232);
                }

            }
        });

        responsibleTv = findViewById(R.id.responsabil_textview);
        // The responsible person's name comes from stored defaults, not from the cabinet; it is
        // set again in displayInventoryContent and copied into the cabinet on save.
        responsibleTv.setText(DefaultsHelper.getResponsabil(), TextView.BufferType.EDITABLE);

        observatiiEt = findViewById(R.id.observatii_edittext);
        observatiiTv = findViewById(R.id.observatii_textview);
        // The notes label starts at a count of 0 and is rewritten with the text length on every
        // change, so it always shows how many characters the notes hold.
        observatiiTv.setText(String.format(getResources().getString(R.string.cabinet_notes), 0));
        observatiiEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                observatiiTv.setText(String.format(getResources().getString(R.string.cabinet_notes), s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {            }
        });

        saveBtn = findViewById(R.id.button_save);
        // Saving runs the full validation and report flow in goToCabinetConfirmation; cancel
        // simply closes the screen without touching the cabinet.
        saveBtn.setOnClickListener(v -> goToCabinetConfirmation());

        cancelBtn = findViewById(R.id.button_cancel);
        cancelBtn.setOnClickListener(v -> {
            finish();
        });

        usageRadioGroup= findViewById(R.id.radio_group_utilizare);
        usageRadioBtn2= findViewById(R.id.cumparare_radio_button);
        usageRadioBtn1 = findViewById(R.id.vanzare_radio_button);
        // The usage choice is written into the cabinet immediately: vanzare_radio_button stores 0
        // and cumparare_radio_button stores 1, the same indexes displayInventoryContent reads
        // back.
        usageRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch(checkedId){
                case R.id.cumparare_radio_button:
                    cabinet.setUsageForIndex(1);
                    break;
                case R.id.vanzare_radio_button:
                    cabinet.setUsageForIndex(0);
                    break;
            }
        });

        distributionRadioGroup = findViewById(R.id.radio_group_segment_distributie);
        distributionRadioBtn1 = findViewById(R.id.traditional_radio_button);
        distributionRadioBtn2 = findViewById(R.id.scooping_radio_button);
        // Distribution is stored immediately as 0 for traditional_radio_button and 1 for
        // scooping_radio_button.
        distributionRadioGroup.setOnCheckedChangeListener( (group, checkedId) -> {
            switch(checkedId) {
                case R.id.traditional_radio_button:
                    cabinet.setDistributionForIndex(0);
                    break;
                case R.id.scooping_radio_button:
                    cabinet.setDistributionForIndex(1);
                    break;
            }
        });

        fonctionalityRadioGroup = findViewById(R.id.radio_group_functionalitate);
        fonctionalityRadioBtn1 = findViewById(R.id.operational_radio_button);
        fonctionalityRadioBtn2 = findViewById(R.id.nonoperational_radio_button);
        fonctionalityRadioBtn3 = findViewById(R.id.service_radio_button);
        fonctionalityRadioBtn4 = findViewById(R.id.casare_radio_button);
        // Functionality is stored immediately as 0 to 3 in the order operational, nonoperational,
        // service, casare; goToCabinetConfirmation treats -1 as nothing chosen.
        fonctionalityRadioGroup.setOnCheckedChangeListener( (group, checkedId) -> {
            switch(checkedId) {
                case R.id.operational_radio_button:
                    cabinet.setFonctionalityForIndex(0);
                    break;
                case R.id.nonoperational_radio_button:
                    cabinet.setFonctionalityForIndex(1);
                    break;
                case R.id.service_radio_button:
                    cabinet.setFonctionalityForIndex(2);
                    break;
                case R.id.casare_radio_button:
                    cabinet.setFonctionalityForIndex(3);
                    break;
            }
        });

        spinnerStatusEstetic = findViewById(R.id.spinner_status_estetic);
        ArrayList<String> itemsAestheticStatus = new ArrayList<String>();
        itemsAestheticStatus.add(getResources().getString(R.string.cabinet_aesthetic_type1));
        itemsAestheticStatus.add(getResources().getString(R.string.cabinet_aesthetic_type2));
        itemsAestheticStatus.add(getResources().getString(R.string.cabinet_aesthetic_type3));
        itemsAestheticStatus.add(getResources().getString(R.string.cabinet_aesthetic_type4));
        // Each spinner opens on the index stored in the cabinet, or on its first item when that
        // index is -1; on save the selected position is written back, so item order here must
        // match the cabinet's indexes.
        setSpinnerContent(itemsAestheticStatus, spinnerStatusEstetic, cabinet.getAestheticStatusIndex());

        spinnerStatusGeamuri = findViewById(R.id.spinner_status_geamuri);
        ArrayList<String> itemsWindowStatus = new ArrayList<String>();
        itemsWindowStatus.add(getResources().getString(R.string.cabinet_windows_type1));
        itemsWindowStatus.add(getResources().getString(R.string.cabinet_windows_type2));
        itemsWindowStatus.add(getResources().getString(R.string.cabinet_windows_type3));
        setSpinnerContent(itemsWindowStatus, spinnerStatusGeamuri, cabinet.getWindowsStatusIndex());

        spinnerStatusCapac = findViewById(R.id.spinner_status_capac);
        ArrayList<String> itemsTopoverStatus = new ArrayList<String>();
        // Index 0 is the not-exists item and 1 the exists item, matching the order the cover
        // status index is read and written.
        itemsTopoverStatus.add(getResources().getString(R.string.cabinet_topover_type_not_exists));
        itemsTopoverStatus.add(getResources().getString(R.string.cabinet_topover_type_exists));
        setSpinnerContent(itemsTopoverStatus, spinnerStatusCapac, cabinet.getCoverStatusIndex());

        LinearLayout prezentaLl = findViewById(R.id.layout_prezenta_lada);
        existaRadioGroup= findViewById(R.id.radio_group_exista);
        existaRadioBtn = findViewById(R.id.exista_radio_button);
        nuexistaRadioBtn = findViewById(R.id.nuexista_radio_button);

        // When the existence question is configured hidden, its layout is removed and "exists" is
        // preselected, so later validation treats every cabinet as present.
        if (getResources().getBoolean(R.bool.hide_cabinet_existence_option)) {
            prezentaLl.setVisibility(View.GONE);
            existaRadioBtn.setChecked(true);
        } else if (!isNewLada()) {
            existaRadioBtn.setChecked(!cabinet.getNotExists());
            nuexistaRadioBtn.setChecked(cabinet.getNotExists());
        }

        existaRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.nuexista_radio_button: {
                        // Programmatic checks in displayInventoryContent set the tag to "ignore"
                        // first, so only a user choice of "does not exist" asks for confirmation.
                        if (existaRadioBtn.getTag() == null || !existaRadioBtn.getTag().equals("ignore")) {
                            AlertDialog.Builder builder;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builder = new AlertDialog.Builder(mContext);
                            }
                            builder.setTitle(getResources().getString(R.string.cabinet_not_exists_confirmation))
                                    .setMessage("")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Marking the cabinet absent needs a location fix;
                                            // when statusCheck fails nothing is stored on the
                                            // cabinet and the location dialog or toast is shown
                                            // instead.
                                            if (statusCheck()) {
                                                existaRadioBtn.setChecked(false);
                                                nuexistaRadioBtn.setChecked(true);
                                                cabinet.setNotExists(true);
                                                // An existing cabinet goes straight to the report
                                                // screen from here; a new one is only marked absent
                                                // and goes through the save button later.
                                                if(!isNewLada()) {
                                                    Intent intent = new Intent(EditCabinetActivity.this, ReportActivity.class);
                                                    intent.putExtra(ReportActivity.kClientInfo, clientInfo());
                                                    intent.putExtra(ReportActivity.kPosInfo, posInfo());
                                                    intent.putExtra(ReportActivity.kCabinetInfo, cabinetInfo());
                                                    intent.putExtra(ReportActivity.kCabinetNotExist, nuexistaRadioBtn.isChecked());
                                                    startActivityForResult(intent, 1);
                                                }
                                            }
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Answering no puts the selection back on "exists";
                                            // that check reaches the listener with an id that has
                                            // no case, so no dialog opens again.
                                            existaRadioBtn.setChecked(true);
                                            nuexistaRadioBtn.setChecked(false);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert).show();
                        }
                    }
                }
            }
        });

        basketsNumberEt = findViewById(R.id.cosuri_status_edittext);

        listView = findViewById(R.id.barcode_listview);
        serieVecheTv = findViewById(R.id.serie_veche_textview);
        serieVecheEt = findViewById(R.id.serie_veche_edittext);
        serieNouaEt = findViewById(R.id.serie_noua_edittext);
        serieNouaEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // A search runs only while the user is typing in the field, not when code sets its
                // text elsewhere, and never for an empty text or for the hit just picked from the
                // list.
                if (getCurrentFocus() == serieNouaEt){
                    if (!editable.toString().equals(selectedBarCode) && !editable.toString().equals("")) {
                        getSeriesFromServer(editable.toString());
                    }
                }
            }
        });
        btnScanOldSerie = findViewById(R.id.btn_scan_old_serie);
        btnScanOldSerie.setOnClickListener(v -> {
            scan(true);
        });
        // The scan button for the old serial is shown only when configuration allows scanning it;
        // typing in serieVecheEt stays possible either way.
        if (!getResources().getBoolean(R.bool.is_old_serie_scanable)) {
            btnScanOldSerie.setVisibility(View.GONE);
        }
        btnScanNewSerie = findViewById(R.id.btn_scan_new_serie);
        btnScanNewSerie.setOnClickListener(v -> {
            scan(false);
        });

        modelLadaTv = findViewById(R.id.model_lada_textview);
        modelLadaTv.setText(cabinet.getModelString());

        // Each photo button reads "change" when the cabinet already has an image name and "add"
        // when the name is null or empty.
        changeCabinetImageBtn.setText(getResources().getString(cabinet.getCabinetImageName() != null && !cabinet.getCabinetImageName().isEmpty() ? R.string.button_change_image : R.string.button_add_image));
        changeSerieImageBtn.setText(getResources().getString(cabinet.getSerieImageName() != null && !cabinet.getSerieImageName().isEmpty() ? R.string.button_change_image : R.string.button_add_image));

        // The dialog cannot be dismissed by the user; confirmCabinet shows it while the upload
        // runs and its callbacks close it.
        progress = new ProgressDialog(this);
        progress.setTitle(R.string.please_wait);
        progress.setCancelable(false);

        // This runs after all listeners are registered, so the radio checks made inside it also
        // write the matching indexes into the cabinet.
        if (!isNewLada()) {
            displayInventoryContent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the stored scan code on pause means any code found in onResume was stored while
        // this screen was in the background, such as by the scanner screen.
        DefaultsHelper.saveScannedCode("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A code left by the scanner is applied on return; whether it fills the old or the new
        // serial depends on scanOldSerie set by scan().
        if (!DefaultsHelper.getScannedCode().isEmpty()) {
            setScanText(DefaultsHelper.getScannedCode());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setScanText(String result) {
        // Old serials are taken as scanned; new serials are first checked against the server,
        // which may also replace the model.
        if (scanOldSerie) {
            serieVecheEt.setText(result);
        } else {
            checkSerieOnServer(result);
        }
    }

    /*
    * Functionality to handle existing list of cabinets
    * just: displayInventoryContent - called on EditActivity start (display the current cabinet in fields) and
    *       isNewLada             - method to check whether we have a new cabinet to create
    * */
    public Boolean isNewLada() {
        // Relies on the -1 default used when the caller sends no list position.
        return cabinetPosition == -1;
    }

    public void displayInventoryContent(){

        // A local file named after the cabinet image takes precedence, since it may hold a photo
        // not yet uploaded; otherwise Picasso loads the server copy.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +cabinet.getCabinetImageName()+ ".jpg");

        if (file.exists()) {
            Uri localPhotoUri = Uri.fromFile(file);
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(InventoryApplication.getInstance().getContentResolver(), localPhotoUri);
                // The photo is scaled to 800 pixels wide keeping its aspect ratio; for example a
                // 4000 by 3000 image becomes 800 by 3000*800/4000 = 600.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800, bitmap.getHeight()*800/bitmap.getWidth(), true);
                cabinetImageView.setImageDrawable(null);
                cabinetImageView.setImageBitmap(scaled);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String urlImage = BEHandler.getInstance().photosUrl
                    + cabinet.getIdFolder() + "/"
                    + cabinet.getId() + "/"
                    + cabinet.getCabinetImageName() + ".jpg";
            // Picasso loads asynchronously, so the view may stay empty for a while, or for good if
            // the download fails, which the mandatory-photo check in goToCabinetConfirmation then
            // sees as missing.
            Picasso.get().load(urlImage).into(cabinetImageView);
            cabinetImageView.setVisibility(View.VISIBLE);
        }
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +cabinet.getSerieImageName()+ ".jpg");
        if (file.exists()) {
            Uri urlLocalSerieFileName = Uri.fromFile(file);
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(InventoryApplication.getInstance().getContentResolver(), urlLocalSerieFileName);
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 800, bitmap.getHeight()*800/bitmap.getWidth(), true);
                serieImageView.setImageDrawable(null);
                serieImageView.setImageBitmap(scaled);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String urlImage = BEHandler.getInstance().photosUrl
                    + cabinet.getIdFolder() + "/"
                    + cabinet.getId() + "/"
                    + cabinet.getSerieImageName() + ".jpg";
            Picasso.get().load(urlImage).into(serieImageView);
            serieImageView.setVisibility(View.VISIBLE);
        }

        titleLadaTv.setText(cabinet.getModelString());
        observatiiEt.setText(cabinet.getObservatii(), TextView.BufferType.EDITABLE);
        serieVecheEt.setText(cabinet.getSerieVeche(), TextView.BufferType.EDITABLE);
        responsibleTv.setText(DefaultsHelper.getResponsabil(), TextView.BufferType.EDITABLE);
        basketsNumberEt.setText(cabinet.getBasketsNumber(), TextView.BufferType.EDITABLE);

        // The notes counter is refreshed here because the text watcher reflects only the length
        // reached by the setText call above.
        observatiiTv.setText(String.format(getResources().getString(R.string.cabinet_notes), cabinet.getObservatii().length()));

        // A new-serial id of 0 means no serial was assigned yet, so the field is left empty
        // instead of showing the cabinet's serial string.
        if (cabinet.getSerieNouaID() == 0){
            serieNouaEt.setText("", TextView.BufferType.EDITABLE);
        } else {
            serieNouaEt.setText(cabinet.getSerieNouaString(), TextView.BufferType.EDITABLE);

        }

        updateModelOnSpinner();

        // Each check below fires the group listener, which writes the index back; any usage value
        // other than 0, -1 included, selects cumparare and is stored as 1.
        if (cabinet.getUsageIndex() == 0) {
            usageRadioBtn1.setChecked(true);
        } else {
            usageRadioBtn2.setChecked(true);
        }

        if (cabinet.getDistributionIndex() == 0) {
            distributionRadioBtn1.setChecked(true);
        } else {
            distributionRadioBtn2.setChecked(true);
        }

        // Any functionality value other than 0, 1 or 2, including -1, checks the fourth button,
        // and its listener then stores 3.
        if (cabinet.getFonctionalityIndex() == 0) {
            fonctionalityRadioBtn1.setChecked(true);
        } else if (cabinet.getFonctionalityIndex() == 1) {
            fonctionalityRadioBtn2.setChecked(true);
        } else if (cabinet.getFonctionalityIndex() == 2) {
            fonctionalityRadioBtn3.setChecked(true);
        } else {
            fonctionalityRadioBtn4.setChecked(true);
        }

        // The tag brackets these two calls so the existence listener skips its confirmation dialog
        // while the stored value is shown.
        existaRadioBtn.setTag("ignore");
        existaRadioBtn.setChecked(!cabinet.getNotExists());
        nuexistaRadioBtn.setChecked(cabinet.getNotExists());
        existaRadioBtn.setTag(null);
    }


    // Method to set one of the Spinners and automatically put on the right selection by index
    public void setSpinnerContent(ArrayList<String> spinnerItems, Spinner spinnerName, int index) {
        // Items are shown with the status_item_list row layout; an index of -1 keeps the spinner's
        // default first item.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
                R.layout.status_item_list, spinnerItems);
        spinnerName.setAdapter(adapter);
        if (index != -1 ) {
            spinnerName.setSelection(index);
        }
    }

    /* AUXILIARY METHODS */
    public void getSeriesFromServer(String barCode) {
        // Without a network the search is skipped with a toast and the previous hits stay as they
        // are.
        if (!BEHandler.getInstance().isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        // Old hits are dropped as soon as a new search starts, before its answer arrives.
        barCodesArray.clear();

        RequestQueue queue = InventoryApplication.getInstance().getRequestQueue();
        // A new cabinet is searched with id 0; an existing one sends its own id with the typed
        // text.
        Integer cabinetID = isNewLada() ? 0 : cabinet.getId();
        queue.add(BEHandler.getInstance().searchBarCodeOnServer(cabinetID, barCode, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An answer to an older search, overtaken by further typing, is dropped.
                if (!barCode.equals(serieNouaEt.getText().toString())) return;
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString returns an empty string when the key is absent, so a non-empty
                        // error is shown and the hit list is emptied and hidden.
                        String error = jsonObject.optString("error");

                        if(error != "") {
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            barCodesArray.clear();
                            displaySearchResults(barCodesArray);
                            return;
                        }

                        // A response without a data array is treated as no hits, which hides the
                        // list.
                        JSONArray responseDataArray = jsonObject.optJSONArray("data");
                        if(responseDataArray == null) {
                            barCodesArray.clear();
                            displaySearchResults(barCodesArray);
                            return;
                        }

                        // Each array entry is added as text; for example data ["A1","A2"] shows
                        // two rows.
                        for (int i = 0; i < responseDataArray.length(); i++) {
                            barCodesArray.add(responseDataArray.optString(i));
                        }
                        displaySearchResults(barCodesArray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures of the search only show a toast; the list keeps whatever it
                // showed before.
                Toast.makeText(getApplicationContext(), "Local error: " + error, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    public void checkSerieOnServer(String scanResult) {

        // Offline, the scanned text is kept as the new serial string without a server id or model,
        // and the toast tells the user it will be checked later.
        if (!BEHandler.getInstance().isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "No internet, the serie will be checked later", Toast.LENGTH_SHORT).show();
            serieNouaEt.setText(scanResult);
            cabinet.setSerieNouaString(scanResult);
            return;
        }

        RequestQueue queue = InventoryApplication.getInstance().getRequestQueue();
        queue.add(BEHandler.getInstance().checkBarCodeOnServer(scanResult, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String error = jsonObject.optString("error");

                            // A non-empty error leaves the field and cabinet unchanged; only a
                            // non-empty success fills the field and stores the server's serial
                            // string and id.
                            if(error != "") {
                               Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                               return;
                            }else if (jsonObject.optString("success") != "") {
                                serieNouaEt.setText(scanResult);
                                String serieString = jsonObject.optString("serieNouaString");
                                cabinet.setSerieNouaString(serieString);
                                int   serieId = jsonObject.optInt("serieNouaID");
                                cabinet.setSerieNouaID(serieId);

                                // When the server also returns a model, it replaces the cabinet's
                                // model id and name and the model label is refreshed.
                                JSONObject modelJsonObject = jsonObject.optJSONObject("model");
                                if(modelJsonObject != null) {
                                    Model model = new Model(modelJsonObject);
                                    cabinet.setModelID(model.getId());
                                    cabinet.setModelString(model.getName());
                                    updateModelOnSpinner();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            },
            new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                  progress.dismiss();
                  Toast.makeText(getApplicationContext(), "Local error: " + error, Toast.LENGTH_SHORT).show();
              }
        }
            ));
    }

    public void scan(Boolean isOldSerie) {
        // The target field is chosen before the permission check, so a denied attempt still
        // changes it; without camera permission the permission is requested and no scanner opens
        // on this call.
        scanOldSerie = isOldSerie;
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 232 );
            return;
        }
        // The scanner is started without a result code; its code comes back through DefaultsHelper
        // and is read in onResume.
        Intent intent = new Intent(this, BarcodeScanningActivity.class);
            startActivity(intent);
    }


    public void displaySearchResults(ArrayList<String> barCodesArray) {
        // An empty hit list hides the list view and installs no adapter.
        if (barCodesArray.size() == 0) {
            listView.setVisibility(View.GONE);
            return;
        } else {
            listView.setVisibility(View.VISIBLE);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.series_item_list, barCodesArray);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The picked hit is remembered first so the text watcher ignores the setText that
                // follows, then the list is hidden.
                selectedBarCode = barCodesArray.get(position);

                serieNouaEt.setText(selectedBarCode);
                listView.setVisibility(View.GONE);
            }
        });

        // While a finger is down the parent is kept from taking the gesture, so the hit list can
        // scroll inside the form; lifting the finger hands control back.
        listView.setOnTouchListener((view, event) -> {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Disallow the parent to intercept touch events.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    // Allow the parent to intercept touch events.
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Handle ListView touch events.
            view.onTouchEvent(event);
            // The event is passed to the list itself before returning true, so scrolling and item
            // clicks still work even though the listener consumes it.
            return true;
        });

        listView.setAdapter(adapter);
    }

    /**
     * Only the text label shows the model; the method keeps its name though no spinner is
     * involved.
     */
    public void updateModelOnSpinner() {
        modelLadaTv.setText(cabinet.getModelString());
    }


    public void goToCabinetConfirmation() {

        // Checks run in a fixed order and the first failure shows its warning and stops the save;
        // the model must be set before anything else.
        if (cabinet.getModelString() == null || cabinet.getModelString().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.warning_cabinet_type), Toast.LENGTH_LONG).show();
            return;
        }

        // Show a warning if one of the mandatory photos is missing
        if (getResources().getBoolean(R.bool.mandatory_pictures)) {
            // A photo counts as present only when its view holds a drawable, so a server image
            // that has not finished loading also blocks the save.
            if (cabinetImageView.getDrawable()  == null || serieImageView.getDrawable() == null) {
                Toast.makeText(this, getResources().getString(R.string.warning_pictures), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Show a warning if Serie Unilever is empty
        if ((!existaRadioBtn.isChecked() && !nuexistaRadioBtn.isChecked() || existaRadioBtn.isChecked()) && serieNouaEt.getText().toString().equals("")) {
            Toast.makeText(this, getResources().getString(R.string.warning_serie_unilever), Toast.LENGTH_LONG).show();
            return;
        }

        // Show a warning if Prezenta lada remains without status
        if (existaRadioBtn.isChecked() == false && nuexistaRadioBtn.isChecked() == false) {
            Toast.makeText(this, getResources().getString(R.string.warning_cabinet_exists), Toast.LENGTH_LONG).show();
            return;
        }

        // Section only for cabinet exists
        if (existaRadioBtn.isChecked()) {

            // An index of -1 means no choice was made, since the radio listeners only ever store 0
            // or higher.
            if (cabinet.getUsageIndex() == -1) {
                Toast.makeText(this, getResources().getString(R.string.warning_cabinet_usage), Toast.LENGTH_LONG).show();
                return;
            }

            if (cabinet.getDistributionIndex() == -1) {
                Toast.makeText(this, getResources().getString(R.string.warning_cabinet_distribution), Toast.LENGTH_LONG).show();
                return;
            }

            if (cabinet.getFonctionalityIndex() == -1) {
                Toast.makeText(this, getResources().getString(R.string.warning_cabinet_fonctionality), Toast.LENGTH_LONG).show();
                return;
            }

            // logic for baskets number
            if (basketsNumberEt.getText().toString().equals("")) {
                Toast.makeText(this, getResources().getString(R.string.warning_cabinet_baskets), Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Location is checked last, after all form checks, and also refreshes the cabinet's
        // coordinates.
        if (!statusCheck()) return;

        // All fields are copied into the cabinet before the report is built, because cabinetInfo
        // reads the serial, baskets number and responsible name from the cabinet.
        cabinet.setPosID(pos.getId());
        cabinet.setSerieVeche(serieVecheEt.getText().toString());
        cabinet.setResponsabilScanare(responsibleTv.getText().toString());
        cabinet.setAestheticStatusForIndex(spinnerStatusEstetic.getSelectedItemPosition());
        cabinet.setWindowsStatusForIndex(spinnerStatusGeamuri.getSelectedItemPosition());
        cabinet.setCoverStatusForIndex(spinnerStatusCapac.getSelectedItemPosition());

        cabinet.setBasketsNumber(basketsNumberEt.getText().toString());
        cabinet.setObservatii(observatiiEt.getText().toString());
        // The absent flag is set before cabinetInfo runs, which decides from it whether the
        // detailed sections are included.
        cabinet.setNotExists(nuexistaRadioBtn.isChecked());

        // The report returns on request code 1; a confirmed report leads onActivityResult to call
        // confirmCabinet.
        Intent intent = new Intent(EditCabinetActivity.this, ReportActivity.class);
        intent.putExtra(ReportActivity.kClientInfo, clientInfo());
        intent.putExtra(ReportActivity.kPosInfo, posInfo());
        intent.putExtra(ReportActivity.kCabinetInfo, cabinetInfo());
        intent.putExtra(ReportActivity.kCabinetNotExist, nuexistaRadioBtn.isChecked());
        startActivityForResult(intent, 1);
    }

    /**
     * Builds the client block of the report; for example name X with address A, locality L and no
     * register or tax numbers gives the headline, " X - A, L, " and then the region label and
     * district.
     */
    public String clientInfo() {
        String clientHeadline = getResources().getString(R.string.client_headline);
        String name = client.getName();
        String numberRegistru = client.getNumarRegistru();
        String cui = client.getCodFiscal();
        String address = client.getAdresa();
        String locality = client.getLocalitate();
        String[] districtArray = getResources().getStringArray(R.array.districtsFull);
        // The district comes from the stored district index, not from the client, and is always
        // appended, even when address and locality are empty.
        String clientDistrict = districtArray[DefaultsHelper.getDistrictIndex()];
        String entityRegion = getResources().getString(R.string.entity_region);

        String clientString = clientHeadline + " "+ name;

        if (!address.isEmpty()) {
            clientString = clientString + " - " + address;
        }

        if (!locality.isEmpty()) {
            clientString = clientString + ", " + locality;
        }
        clientString = clientString + ", " + entityRegion + " " + clientDistrict;

        if (!numberRegistru.isEmpty()) {
            clientString = clientString + "\n" + getResources().getString(R.string.client_jreg)+" "+ numberRegistru;
        }
        if (!cui.isEmpty()) {
            clientString = clientString + "\n" + getResources().getString(R.string.client_tax_number) + " "+ cui;
        }
        return clientString;
    }

    /**
     * Builds the POS block: headline and name, then address, city and county on a new line when
     * the address is present, then the distribution channel on its own line.
     */
    public String posInfo() {
        String posHeadline = getResources().getString(R.string.pos_headline);

        String posName = pos.getNume();
        String distributionChannel = pos.getCanalDistributie();
        String distributionChannelString = getResources().getString(R.string.pos_distribution_channel);

        // Get headline and name of POS
        String posString = posHeadline + " " + posName;

        // Add address on new line if address exists
        String entityAddress = getResources().getString(R.string.entity_address);
        if (!pos.getAdresa().isEmpty()) {
            posString = posString + "\n" + entityAddress + " " + pos.getAdresa();
        }

        if (!pos.getOras().isEmpty()) {
            // City and county are appended with commas even when the address line was skipped, so
            // they then follow the name directly.
            posString = posString + ", "+ pos.getOras();
        }

        if (!pos.getJudet().isEmpty()) {
            posString = posString + ", "+ pos.getJudet();
        }
        // Add Distribution channel on new line if exists
        if (!distributionChannel.isEmpty()) {
            posString = posString + "\n" + distributionChannelString + " " + pos.getCanalDistributie();
        }

        return posString;
    }

    /**
     * Builds the cabinet block: headline, model, old serial when present, then either the
     * responsible person alone for an absent cabinet or the full status list.
     */
    public String cabinetInfo() {
        String cabinetTypeLabel = getResources().getString(R.string.cabinet_type_label);
        String cabinetSerieBettyLabel = getResources().getString(R.string.cabinet_serie_betty_label);
        String cabinetSerieUnilever = getResources().getString(R.string.cabinet_serie_unilever_label);
        String headlineCabinet = getResources().getString(R.string.report_cabinet_headline);
        String cabinetString = headlineCabinet + "\n";

        String typeLada = cabinet.getModelString();
        cabinetString = cabinetString + cabinetTypeLabel + " " + typeLada;

        String serieBetty = cabinet.getSerieVeche();
        if (!serieBetty.isEmpty()) cabinetString = cabinetString + "\n" + cabinetSerieBettyLabel + " " + serieBetty;

        // An absent cabinet gets only the responsible line and returns early, so the radio groups
        // below are never read in that case.
        if (cabinet.getNotExists()) {
            cabinetString = cabinetString + "\n" + getResources().getString(R.string.cabinet_responsabil) + " " + cabinet.getResponsabilScanare();
            return cabinetString;
        } else {
            String serie = cabinet.getSerieNouaString();
            cabinetString = cabinetString + "\n" + cabinetSerieUnilever + " "+ serie;
        }

        // add section regarding usage: 0 = Vanzare / 1 = Cumparare
        RadioButton checkedRadioButtonUsage = findViewById(usageRadioGroup.getCheckedRadioButtonId());
        String usage = getResources().getString(R.string.cabinet_usage_headline);
        cabinetString = cabinetString + "\n" + usage + " " + checkedRadioButtonUsage.getText();

        // add section regarding distribution: 0 = Traditional / 1 = Scooping
        RadioButton checkedRadioButtonDistribution = findViewById(distributionRadioGroup.getCheckedRadioButtonId());
        String distribution = getResources().getString(R.string.cabinet_distribution_headline);
        cabinetString = cabinetString + "\n" + distribution + " "+ checkedRadioButtonDistribution.getText();

        // add section regarding fonctionality: 0 = Operational / 1 = Nonoperational / 2 = Service / 3 = Casare
        RadioButton checkedRadioButtonFonctionality = findViewById(fonctionalityRadioGroup.getCheckedRadioButtonId());
        String fonctionality = getResources().getString(R.string.cabinet_fonctionality_headline);
        cabinetString = cabinetString + "\n" + fonctionality + " "+ checkedRadioButtonFonctionality.getText();

        String aesthetic = getResources().getString(R.string.cabinet_aesthetic_headline);
        // Spinner texts are the visible item labels, so the report shows the same words the user
        // picked.
        String aestheticStatus = spinnerStatusEstetic.getSelectedItem().toString();
        cabinetString = cabinetString + "\n" + aesthetic + " "+ aestheticStatus;

        String windows = getResources().getString(R.string.cabinet_windows_headline);
        String windowsStatus = spinnerStatusGeamuri.getSelectedItem().toString();
        cabinetString = cabinetString + "\n" + windows + " "+ windowsStatus;

        String topover = getResources().getString(R.string.cabinet_topover_headline);
        String topoverStatus = spinnerStatusCapac.getSelectedItem().toString();
        cabinetString = cabinetString + "\n" + topover + " "+ topoverStatus;

        String basketsNumber = getResources().getString(R.string.cabinet_baskets_headline);
        String basketsNo = cabinet.getBasketsNumber();
        cabinetString = cabinetString + "\n" + basketsNumber + " "+ basketsNo;

        String responsibleLabel = getResources().getString(R.string.cabinet_responsabil);
        String responsibles = cabinet.getResponsabilScanare();
        // A blank line separates the responsible person from the status lines.
        cabinetString = cabinetString + "\n\n" + responsibleLabel+" "+responsibles;
        return cabinetString;
    }

    /**
     * Returns true only when the GPS or network provider is on and a best location exists; on
     * success the cabinet's latitude and longitude are overwritten with that fix.
     */
    public boolean statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        // With both providers off the user is offered the location settings and the caller stops.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ) {
            buildAlertMessageNoGps();
            return false;
        }

        // The location is initialized again so a fix obtained since onCreate can be used.
        InventoryApplication.getInstance().initializeLocation(this);
        Location currentLocation = InventoryApplication.getInstance().getBestLocation();
        if (currentLocation == null) {
            Toast.makeText(this, getResources().getString(R.string.warning_location_required), Toast.LENGTH_LONG).show();
            return false;
        }
        cabinet.setLatitude(Double.toString(currentLocation.getLatitude()));
        cabinet.setLongitude(Double.toString(currentLocation.getLongitude()));
        return true;
    }

    /**
     * The settings button opens the system location settings; the user has to retry the action
     * after returning.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setMessage(getResources().getString(R.string.location_activation_advice) )
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.location_activation_buton), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id ) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id ) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 carries both report results and camera results, so the report extra is
        // checked first.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Only an explicit confirmation from the report triggers the upload; a report
                    // closed with RESULT_OK but without confirmation falls through to the photo
                    // handling, where both flags are normally already false.
                    boolean reportConfirmed = data.getBooleanExtra(ReportActivity.kReportConfirmed, false);
                    if (reportConfirmed) {
                        // confirm local cabinet to server
                        confirmCabinet();
                        // we are done
                        return;
                    }
                    // else we have been cancelling
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                try {
                    // The temporary file becomes the cabinet's image name only now, after
                    // RESULT_OK, and the button label switches to the change text.
                    if(isChangingCabinetImage){
                        cabinetImageView.setImageDrawable(null);
                        cabinetImageView.setImageBitmap(PhotoHelper.getLocalBitmap(temporaryCabinetImageName));
                        changeCabinetImageBtn.setText("Schimbare");
                        cabinet.setCabinetImageName(temporaryCabinetImageName);
                        temporaryCabinetImageName = null;
                        isChangingCabinetImage = false;
                    } else if (isChangingSerieImage){
                        serieImageView.setImageDrawable(null);
                        serieImageView.setImageBitmap(PhotoHelper.getLocalBitmap(temporarySerieImageName));
                        changeSerieImageBtn.setText("Schimbare");
                        cabinet.setSerieImageName(temporarySerieImageName);
                        temporarySerieImageName = null;
                        isChangingSerieImage = false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Any code-1 result clears both flags, so a cancelled capture leaves the cabinet's
            // previous image name in place.
            isChangingCabinetImage =false;
            isChangingSerieImage =false;
        }
    }

    /**
     * Without a network the cabinet is saved offline and returned to the caller. With a network it
     * is sent to the server and the result is returned only after success, or after it is saved
     * offline when the request itself fails.
     */
    public void confirmCabinet() {
        // Offline, a new cabinet is appended to the offline store while an existing one is marked
        // local and stored at its offline index.
        if (!BEHandler.getInstance().isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Nu aveti internet, lada a fost salvata offline", Toast.LENGTH_SHORT).show();

            if (isNewLada()) {
                InventoryApplication.getInstance().addCabinetOffline(cabinet);
            } else {
                cabinet.isLocalOnly = true;
                InventoryApplication.getInstance().saveCabinetOffline(cabinet,cabinetOfflinePosition, true);
                // persist the offline cabinets to user defaults
                InventoryApplication.getInstance().saveCabinetsOfflineUserDefaults();
            }

            // The caller receives the cabinet and its list position just as after a successful
            // upload.
            Intent output = new Intent();
            output.putExtra(CabinetsActivity.kSelectedCabinet, cabinet);
            output.putExtra(CabinetsActivity.kCabinetListPosition,cabinetPosition);
            setResult(RESULT_OK, output);
            finish();
            return;
        }

        progress.show();
        // The Runnable only enqueues the request on the application's Volley queue; Volley
        // delivers the listeners below on the main thread, where they update views and finish the
        // screen.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                RequestQueue queue = InventoryApplication.getInstance().getRequestQueue();
                queue.add(BEHandler.getInstance().updateAllInfo(cabinet.getJson(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is closed before the response is parsed, whatever it
                        // contains.
                        progress.dismiss();
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String error = jsonObject.optString("error");
                                // A server-reported error only shows a toast and keeps the screen
                                // open, so the user can confirm again.
                                if(error != "") {
                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                String success = jsonObject.optString("success");
                                if (success != "") {
                                    Toast.makeText(getApplicationContext(), success, Toast.LENGTH_SHORT).show();
                                    // After a confirmed upload the cabinet is no longer marked
                                    // local and is returned to the caller.
                                    cabinet.isLocalOnly = false;
                                    Intent output = new Intent();
                                    output.putExtra(CabinetsActivity.kSelectedCabinet, cabinet);
                                    output.putExtra(CabinetsActivity.kCabinetListPosition, cabinetPosition);
                                    setResult(RESULT_OK, output);
                                    // finish() does not stop this method, so the local photo files
                                    // are still deleted after the result is set.
                                    finish();

                                    // delete image if exist
                                    File cabinetImageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + cabinet.getCabinetImageName() + ".jpg");
                                    cabinetImageFile.delete();
                                    File serieImageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + cabinet.getSerieImageName() + ".jpg");
                                    serieImageFile.delete();

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },  new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(), "Local error: " + error, Toast.LENGTH_SHORT).show();
                        // A transport error saves the cabinet offline, as without a network, so
                        // the timer uploads it later, and returns it to the caller.
                        if (isNewLada()) {
                            InventoryApplication.getInstance().addCabinetOffline(cabinet);
                        } else {
                            cabinet.isLocalOnly = true;
                            InventoryApplication.getInstance().saveCabinetOffline(cabinet, cabinetOfflinePosition, true);
                            InventoryApplication.getInstance().saveCabinetsOfflineUserDefaults();
                        }
                        Intent output = new Intent();
                        output.putExtra(CabinetsActivity.kSelectedCabinet, cabinet);
                        output.putExtra(CabinetsActivity.kCabinetListPosition, cabinetPosition);
                        setResult(RESULT_OK, output);
                        finish();
                    }
                }));
            }
        });
    }
}
