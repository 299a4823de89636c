/*
 * Lets the user add a new point of sale for a client or edit an existing one, then sends it to the
 * backend. onCreate reads the Client, the Pos and the list position from the launching intent. A
 * position of -1 means a new entry; any other value prefills the form from the Pos and sets the
 * title. The save button opens a confirmation dialog that summarises the fields, and confirming
 * calls savePosInfo, which builds a JSON object and queues a Volley request through BEHandler. On
 * a success reply, the Pos parsed from the response and the unchanged list position are returned
 * to the caller with RESULT_OK, and the activity finishes.
 */
package fenvalin.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fenvalin.InventoryApplication;
import fenvalin.R;
import fenvalin.helper.DefaultsHelper;
import fenvalin.model.Client;
import fenvalin.model.Pos;
import fenvalin.server.BEHandler;

public class EditPosActivity extends AppCompatActivity {

    ActionBar actionBar;

    EditText posNume, posAdresa, posOras, posJudet, posPersContact, posTelefon, codUnic;
    RadioButton diRadioBtn, psRadioBtn, ddRadioBtn, ikaRadioBtn;

    RadioGroup radioGroup;
    Button generateCod;
    /**
     * Character pool for random(). Each generated code character is drawn from this string, so
     * codes contain only digits.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789";


    /**
     * Filled in onCreate with six of the form's text fields. codUnic is not added.
     */
    ArrayList <EditText> myEditTextList = new ArrayList <>();

    Pos pos;
    Client client;
    ProgressDialog progress;
    /**
     * Holds -1 when the intent has no kPosListPosition extra, and isNewPos() treats that value as
     * add mode. The value is sent back unchanged in the result intent, so the caller can place the
     * saved Pos in its list.
     */
    Integer posListPosition;


    Button posSaveBtn, posCancelBtn;
    Context mContext = this;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pos);
        // Portrait is locked only below API 26. Newer devices keep the orientation from the
        // manifest or the system.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        actionBar = getSupportActionBar();

        if (Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Keeps the soft keyboard hidden when the form first opens, even though it starts with
        // editable fields.
        getWindow()
                .setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_HIDDEN);

         posNume = findViewById(R.id.pos_nume);
        myEditTextList.add(posNume);
        posAdresa = findViewById(R.id.pos_adresa);
        myEditTextList.add(posAdresa);
        posOras = findViewById(R.id.pos_oras);
        myEditTextList.add(posOras);
        posJudet = findViewById(R.id.pos_judet);
        myEditTextList.add(posJudet);
        posPersContact = findViewById(R.id.pos_persoana_contact);
        myEditTextList.add(posPersContact);
        posTelefon = findViewById(R.id.pos_telefon);
        myEditTextList.add(posTelefon);
        codUnic = findViewById(R.id.cod_unic);



        diRadioBtn = findViewById(R.id.di_radio_button);
        ddRadioBtn = findViewById(R.id.dd_radio_button);
        psRadioBtn = findViewById(R.id.ps_radio_button);
        ikaRadioBtn = findViewById(R.id.ika_radio_button);

        radioGroup = findViewById(R.id.radio_group);

        generateCod = findViewById(R.id.generate_cod);
        generateCod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces whatever is in codUnic with a fresh six-digit code. The field stays
                // editable, so the user can still change it before saving.
                codUnic.setText(random(), TextView.BufferType.EDITABLE);
            }
        });

        Intent callingIntent = getIntent();
        // client is used only for a new entry, to supply clientID. pos is read only in edit mode
        // and in savePosInfo when editing.
        client = (Client) callingIntent.getSerializableExtra(ClientsActivity.kSelectedClient);
        pos = (Pos) callingIntent.getSerializableExtra(PosesActivity.kSelectedPos);
        posListPosition = callingIntent.getIntExtra(PosesActivity.kPosListPosition, -1);

        String districtsArray[] = getResources().getStringArray(R.array.districtsFull);
        // The displayed district comes from the districtsFull array. savePosInfo uses the same
        // DefaultsHelper index on the districts array instead, so the two arrays must stay in the
        // same order.
        String district = districtsArray[DefaultsHelper.getDistrictIndex()];


        // Set in both modes, and the Pos's own district is never read into this field. An edited
        // entry therefore always shows the currently selected district.
        posJudet.setText(district);

        // Add mode: only the district is prefilled, and no radio button is preselected.
        if(posListPosition == -1) {
            actionBar.setTitle(R.string.title_add_pos);

        } else {
            // The edit title string and the name are joined directly, with no separator added
            // here.
            actionBar.setTitle(getResources().getString(R.string.title_edit_pos) + pos.getNume());
            posNume.setText(pos.getNume(),TextView.BufferType.EDITABLE);
            posAdresa.setText(pos.getAdresa(),TextView.BufferType.EDITABLE);
            posOras.setText(pos.getOras(),TextView.BufferType.EDITABLE);
            codUnic.setText(pos.getCodUnic(),TextView.BufferType.EDITABLE);
            posPersContact.setText(pos.getPersoanaContact(),TextView.BufferType.EDITABLE);
            posTelefon.setText(pos.getTelefon(),TextView.BufferType.EDITABLE);


            // Maps the stored channel code to its radio button. A code that matches none of the
            // four leaves every button unchecked, and stringForCanalDistributie then yields "".
            if( pos.getCanalDistributie().equals("DI") ) {
                diRadioBtn.setChecked(true);
            } else if ( pos.getCanalDistributie().equals("DD") ) {
                ddRadioBtn.setChecked(true);
            } else if ( pos.getCanalDistributie().equals("PS") ) {
                psRadioBtn.setChecked(true);
            } else if ( pos.getCanalDistributie().equals("IKA") ) {
                ikaRadioBtn.setChecked(true);
            }


        }

        posCancelBtn = findViewById(R.id.pos_cancel_button);

        posCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        posSaveBtn = findViewById(R.id.pos_save_button);
        posSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                // On API 21 and above, the dialog uses the platform Material alert theme; older
                // versions fall back to the default dialog theme.
                if (Build.VERSION.SDK_INT >= 21){
                    builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(mContext);
                }
                // The summary is built from the live field texts at the moment of tapping. The
                // district line shows the full name, while the saved value comes from the
                // districts array.
                String alertMessage = getResources().getString(R.string.entity_name)+ " " + posNume.getText();
                alertMessage += "\n" + getResources().getString(R.string.entity_address) + " " + posAdresa.getText();
                alertMessage += "\n" + getResources().getString(R.string.entity_city) + " " + posOras.getText();
                alertMessage += "\n" + getResources().getString(R.string.entity_region)+ " " + posJudet.getText();
                alertMessage += "\n" + getResources().getString(R.string.pos_contact_person) + " " + posPersContact.getText();
                alertMessage += "\n" + getResources().getString(R.string.entity_phone) + " " + posTelefon.getText();
                alertMessage += "\n" + getResources().getString(R.string.pos_distribution_channel) + " " + stringForCanalDistributie();
                alertMessage += "\n" + getResources().getString(R.string.pos_unique_code) + " " + codUnic.getText();

                builder.setTitle(R.string.save_confirmation_title)
                        .setMessage(alertMessage)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                savePosInfo();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            // "No" only closes the dialog. The edits stay in the form and nothing
                            // is sent.
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            }
        });

        // A single dialog is created here and reused for every save. savePosInfo shows it, and
        // both Volley callbacks dismiss it. Because it is not cancelable, the form is blocked
        // while a request is pending.
        progress = new ProgressDialog(this);
        progress.setTitle(R.string.please_wait);
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog

        // isTablet is a resource boolean, so the layout qualifier picks which devices get the
        // larger text.
        if (getResources().getBoolean(R.bool.isTablet)) {
            updateTabletTextSize();
        }
    }

    /**
     * Enlarges the form for tablets: inputs get size 30 and labels and radio buttons get size 20.
     * The single-argument setTextSize interprets these as scaled pixels.
     */
    void updateTabletTextSize() {
        posNume.setTextSize(30);
        posAdresa.setTextSize(30);
        posOras.setTextSize(30);
        codUnic.setTextSize(30);
        posPersContact.setTextSize(30);
        posTelefon.setTextSize(30);
        posJudet.setTextSize(30);

        Integer labelsSize = 20;

        ((TextView) findViewById(R.id.label_nume)).setTextSize(labelsSize);
        ((TextView) findViewById(R.id.label_adresa)).setTextSize(labelsSize);
        ((TextView) findViewById(R.id.label_oras)).setTextSize(labelsSize);
        ((TextView) findViewById(R.id.label_judet)).setTextSize(labelsSize);
        ((TextView) findViewById(R.id.label_persoana_contact)).setTextSize(labelsSize);
        ((TextView) findViewById(R.id.label_telefon)).setTextSize(labelsSize);
        ((TextView) findViewById(R.id.label_canal_distributie)).setTextSize(labelsSize);
        ((TextView) findViewById(R.id.label_cod_unic)).setTextSize(labelsSize);

        diRadioBtn.setTextSize(labelsSize);
        ddRadioBtn.setTextSize(labelsSize);
        psRadioBtn.setTextSize(labelsSize);
        ikaRadioBtn.setTextSize(labelsSize);
    }

    /**
     * True only when the screen was opened without a list position, that is, in add mode.
     */
    public Boolean isNewPos() {
        return posListPosition == -1;
    }

    /**
     * Checks connectivity first, so with no network the progress dialog never appears and nothing
     * is queued. Otherwise it builds the request body, shows progress and queues the update. The
     * outcome is handled only in the callbacks.
     */
    public void savePosInfo () {
        // no internet access verification
        if (!BEHandler.getInstance().isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject newPosJSON = new JSONObject();
        try {
            // A new entry is sent with the string "0" as its id; an existing one keeps its own id.
            newPosJSON.put("id", isNewPos() ? "0" : pos.getId());
            newPosJSON.put("userID", DefaultsHelper.getUserId());
            // The owning client comes from the client passed in when adding, and from the Pos
            // itself when editing.
            newPosJSON.put("clientID", isNewPos() ? client.getId() : pos.getClientID());
            // The Editable objects from the fields are put into the JSON object as they are, not
            // converted to String first.
            newPosJSON.put("nume", posNume.getText());
            newPosJSON.put("adresa", posAdresa.getText());
            newPosJSON.put("oras", posOras.getText());
            // judet is taken from the selected district, not from the input field
            newPosJSON.put("judet", getResources().getStringArray(R.array.districts)[DefaultsHelper.getDistrictIndex()]);
            newPosJSON.put("canalDistributie", stringForCanalDistributie());
            newPosJSON.put("codUnic", codUnic.getText());
            newPosJSON.put("persoanaContact", posPersContact.getText());
            newPosJSON.put("telefon", posTelefon.getText());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Progress is shown before queueing, so the request cannot finish before the dialog is
        // visible.
        progress.show();
        RequestQueue queue = InventoryApplication.getInstance().getRequestQueue();
        queue.add( BEHandler.getInstance().updatePosInfo(newPosJSON, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                progress.dismiss();
                // A null response leaves the user on the form with the edits intact.
                if (response == null)
                    return;
                try {
                    // The response is turned into a string and parsed again, so it works whether
                    // Volley delivered a String or a JSONObject.
                    JSONObject responseJSON = new JSONObject(String.valueOf(response));

                    // A non-empty "error" is checked first and wins even if "success" is also
                    // present.
                    String errMessage = responseJSON.optString("error");
                    if(!errMessage.isEmpty()) {
                        Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // If the reply has neither "error" nor "success", nothing more happens and the
                    // activity stays open.
                    String successMessage = responseJSON.optString("success");
                    if(!successMessage.isEmpty()) {
                        Toast.makeText(getApplicationContext(), successMessage, Toast.LENGTH_SHORT).show();
                        JSONArray responseDataArray = responseJSON.optJSONArray("data");
                        // Only the first element of "data" is used as the saved Pos.
                        pos = new Pos(responseDataArray.optJSONObject(0));

                        Intent posIntent = new Intent();
                        posIntent.putExtra(PosesActivity.kSelectedPos,pos);
                        posIntent.putExtra(PosesActivity.kPosListPosition, posListPosition);
                        // The caller receives the server's version of the Pos, not the locally
                        // typed values.
                        setResult(RESULT_OK, posIntent);

                        finish();
                        return;
                    }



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
                progress.dismiss();
                // Transport failures show the raw VolleyError text after a fixed prefix, and the
                // form stays open.
                Toast.makeText(getApplicationContext(), "Local error: " + error, Toast.LENGTH_SHORT).show();
            }
        }));




    }

    /**
     * Translates the checked radio button into the channel code sent to the backend.
     * getCheckedRadioButtonId returns -1 when nothing is selected, which falls to the default
     * case, so an empty string is sent.
     */
    public String stringForCanalDistributie() {
        int selectedId = radioGroup.getCheckedRadioButtonId();

        switch (selectedId) {
            case R.id.di_radio_button :
                return "DI";
            case R.id.dd_radio_button :
                return "DD";
            case R.id.ps_radio_button:
                return "PS";
            case R.id.ika_radio_button:
                return "IKA";
            default:
                return "";


        }
    }

    /**
     * Builds a six-character code, each character picked uniformly from ALLOWED_CHARACTERS; for
     * example, indices 0,4,2,9,1,7 give "042917". Because the result is a String, leading zeros
     * are kept. A new Random is created on each call.
     */
    private static String random() {
        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder(6);
        int randomLength = 6;
        char tempChar;
        for (int i = 0; i < randomLength; i++){
            tempChar = ALLOWED_CHARACTERS.charAt(generator.nextInt(ALLOWED_CHARACTERS.length()));
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }

}
