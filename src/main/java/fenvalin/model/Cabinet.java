/*
 * Holds one cabinet record and moves it between three forms: a server JSON object read by the
 * constructor, Java fields that DefaultsHelper caches through Gson, and an upload JSON object
 * built by getJson. Text fields with a fixed set of values are paired with index getters and
 * setters that translate between stored labels and list positions. getJson adds the stored user id
 * and, when image names are set, both photos. These are read from external storage, scaled to 800
 * pixels wide and Base64-encoded.
 */
package fenvalin.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import fenvalin.InventoryApplication;
import fenvalin.helper.DefaultsHelper;

public class Cabinet implements Serializable {

	private int id;
	private int posID;
	private int modelID;
	private String modelString;
	private String imageName;
	private String serieImageName;
	private String serieVeche;
	private int serieNouaID;
	private String serieNouaString;
	private String responsabilScanare;
	private String utilizare;
	private String segment_distributie;
	private String functionalitate;
	private String statusEstetic;
	private String statusGeamuri;
	private String statusCapac;
	private String basketsNumber;
	private String observatii;
	private boolean notExists;
	private String latitude;
	private String longitude;
	private boolean wasChecked;
	/**
	 * Public and read from "isLocalOnly" in the constructor, but getJson does not send it; the
	 * Gson cache in DefaultsHelper keeps it with the other fields.
	 */
	public boolean isLocalOnly;

	public Cabinet() {}

	/**
	 * Absent keys give 0 for the int fields and "" for the string fields, through the opt*
	 * defaults. Photo names come from "numePoza" and "numePozaSerie", while getJson sends them as
	 * "imageName" and "serieImageName".
	 */
	public Cabinet(JSONObject cabinetJson) throws ParseException, JSONException {
		id = cabinetJson.optInt("id");
		posID = cabinetJson.optInt("posID");
		modelID = cabinetJson.optInt("modelID");
		modelString = cabinetJson.optString("modelString");
		imageName = cabinetJson.optString("numePoza");
		serieImageName = cabinetJson.optString("numePozaSerie");
		serieVeche = cabinetJson.optString("serieVeche");
		serieNouaID = cabinetJson.optInt("serieNouaID");
		serieNouaString =  cabinetJson.optString("serieNouaString");
		responsabilScanare = cabinetJson.optString("responsabilScanare");
		utilizare = cabinetJson.optString("utilizare");
		segment_distributie = cabinetJson.optString("segment_distributie");
		functionalitate = cabinetJson.optString("functionalitate");
		statusEstetic = cabinetJson.optString("status_estetic");
		statusGeamuri = cabinetJson.optString("status_geamuri");
		statusCapac = cabinetJson.optString("status_capac");
		basketsNumber = cabinetJson.optString("status_cosuri");
		observatii = cabinetJson.optString("observatii");
		// Only the exact string "1" sets the flag; "true", "0" or a missing key all give false.
		// wasChecked below follows the same rule.
		notExists = cabinetJson.optString("notExists").equals("1");
		latitude = cabinetJson.optString("latitude");
		longitude = cabinetJson.optString("longitude");
		wasChecked = cabinetJson.optString("wasChecked").equals("1");
		// Gives false when the key is absent.
		isLocalOnly = cabinetJson.optBoolean("isLocalOnly");
	}

	public int getId() {
		return id;
	}

	/**
	 * Ids below 100 are returned whole, and larger ids are cut to their first two digits: 57 gives
	 * "57", 100 gives "10" and 1234 gives "12".
	 */
	public String getIdFolder() {
		if(id < 100) {
			return "" + id;
		}
		else {
			String idString = "" + id;
			return idString.substring(0, 2);
		}
	}

	public String getModelString() {
		return modelString;
	}

	public int getModelID() {
		return modelID;
	}

	public String getResponsabilScanare() {
		return responsabilScanare;
	}

	public String getSerieVeche() {
		return serieVeche;
	}

	public int getSerieNouaID() {
		return serieNouaID;
	}

	public String getObservatii() {
		return observatii;
	}

	public String getSerieNouaString() { return serieNouaString; }

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPosID(int posID) { this.posID = posID; }

	public int getPosID() {
		return posID;
	}

	public void setModelString(String modelString) {
		this.modelString = modelString;
	}

	public void setModelID(int modelID) {
		this.modelID = modelID;
	}

	public void setResponsabilScanare(String responsabilScanare) {
		this.responsabilScanare = responsabilScanare;
	}

	public void setSerieVeche(String serieVeche) {
		this.serieVeche = serieVeche;
	}

	public void setSerieNouaString(String serieNouaString) { this.serieNouaString = serieNouaString; }

	public void setSerieNouaID(int serieNouaID) {
		this.serieNouaID = serieNouaID;
	}

	public void setObservatii(String observatii) {
		this.observatii = observatii;
	}

	public String getCabinetImageName() {
		return imageName;
	}

	public void setCabinetImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getSerieImageName() {
		return serieImageName;
	}

	public void setSerieImageName(String serieImageName) {
		this.serieImageName = serieImageName;
	}

	public boolean getWasChecked() {
		return wasChecked;
	}

	public boolean getNotExists() {
		return notExists;
	}

	public void setNotExists(boolean notExists) {
		this.notExists = notExists;
	}

	public String getUsage() {
		return utilizare;
	}

	/**
	 * Returns -1 for null or an unrecognised label, so callers can tell "nothing chosen" apart
	 * from the first list entry.
	 */
	public int getUsageIndex() {
		if(utilizare == null) {
			return -1;
		}
		if(utilizare.equals("Vanzare")) {
			return 0;
		}
		if(utilizare.equals("Stocare")) {
			return 1;
		}
		return -1;
	}

	/**
	 * Any index other than 0, including -1, stores "Stocare", so only 0 and 1 survive a round trip
	 * through getUsageIndex.
	 */
	public void setUsageForIndex(int index) {
		if(index == 0) {
			utilizare = "Vanzare";
			return;
		}
		utilizare = "Stocare";
	}

	public String getDistribution() {
		return segment_distributie;
	}

	public int getDistributionIndex() {
		if(segment_distributie == null) {
			return -1;
		}
		if(segment_distributie.equals("Traditional")) {
			return 0;
		}
		if(segment_distributie.equals("Scooping")) {
			return 1;
		}
		return -1;
	}

	/**
	 * Index 1 stores "Scooping"; every other value, whether 0, -1 or out of range, stores
	 * "Traditional".
	 */
	public void setDistributionForIndex(int index) {
		if(index == 1) {
			segment_distributie = "Scooping";
			return;
		}
		segment_distributie = "Traditional";
	}

	public String getFonctionality() {
		return functionalitate;
	}

	/**
	 * The four labels map to 0 through 3, and anything else, including null, gives -1.
	 */
	public int getFonctionalityIndex() {
		if(functionalitate == null) {
			return -1;
		}
		if(functionalitate.equals("Operational")) {
			return 0;
		}
		if(functionalitate.equals("Neoperational")) {
			return 1;
		}
		if(functionalitate.equals("In service")) {
			return 2;
		}
		if(functionalitate.equals("Pt casare")) {
			return 3;
		}
		return -1;
	}

	/**
	 * Unknown indexes fall back to "Operational", the label for index 0.
	 */
	public void setFonctionalityForIndex(int index) {
		if(index == 1) {
			functionalitate = "Neoperational";
			return;
		}
		if(index == 2) {
			functionalitate = "In service";
			return;
		}
		if(index == 3) {
			functionalitate = "Pt casare";
			return;
		}
		functionalitate = "Operational";
	}

	public String getAestheticStatus() {
		return statusEstetic;
	}

	/**
	 * Unlike the usage, distribution and functionality getters, the status getters fall back to 0
	 * rather than -1, so null or unknown text reads as "OK".
	 */
	public int getAestheticStatusIndex() {
		if(statusEstetic == null) {
			return 0;
		}
		if(statusEstetic.equals("OK")) {
			return 0;
		}
		if(statusEstetic.equals("De colantat fata")) {
			return 1;
		}
		if(statusEstetic.equals("De colantat spate")) {
			return 2;
		}
		if(statusEstetic.equals("De colantat lateral")) {
			return 3;
		}
		return 0;
	}

	public void setAestheticStatusForIndex(int index) {
		if(index == 1) {
			statusEstetic = "De colantat fata";
			return;
		}
		if(index == 2) {
			statusEstetic = "De colantat spate";
			return;
		}
		if(index == 3) {
			statusEstetic = "De colantat lateral";
			return;
		}
		statusEstetic = "OK";
	}

	public String getWindowsStatus() {
		return statusGeamuri;
	}

	public int getWindowsStatusIndex() {
		if(statusGeamuri == null) {
			return 0;
		}
		// This field is compared as "Ok", while the aesthetic field uses "OK". Each setter writes
		// the spelling its own getter checks, so each field's round trip holds.
		if(statusGeamuri.equals("Ok")) {
			return 0;
		}
		if(statusGeamuri.equals("Lipsa")) {
			return 1;
		}
		if(statusGeamuri.equals("Defect")) {
			return 2;
		}
		return 0;
	}

	public void setWindowsStatusForIndex(int index) {
		if(index == 1) {
			statusGeamuri = "Lipsa";
			return;
		}
		if(index == 2) {
			statusGeamuri = "Defect";
			return;
		}
		statusGeamuri = "Ok";
	}

	public String getCoverStatus() {
		return statusCapac;
	}

	/**
	 * Index 0 is "Nu exista", so an unset cover status reads the same as one recorded as absent.
	 */
	public int getCoverStatusIndex() {
		if(statusCapac == null) {
			return 0;
		}
		if(statusCapac.equals("Nu exista")) {
			return 0;
		}
		if(statusCapac.equals("Exista")) {
			return 1;
		}
		return 0;
	}

	public void setCoverStatusForIndex(int index) {
		if(index == 1) {
			statusCapac = "Exista";
			return;
		}
		statusCapac = "Nu exista";
	}

	public String getBasketsNumber() {
		return basketsNumber;
	}

	public void setBasketsNumber(String basketsNumber) {
		this.basketsNumber = basketsNumber;
	}

	/**
	 * Builds the upload object, whose keys differ from those the constructor reads; most cabinet
	 * fields carry a "lada_" prefix. userID comes from DefaultsHelper, which gives 0 when no user
	 * is stored.
	 */
	@SuppressWarnings("deprecation")
	public JSONObject getJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("userID", DefaultsHelper.getUserId());
			json.put("ID", getId());
			json.put("posID", posID);
			json.put("modelID", getModelID());
			json.put("serieNouaID", getSerieNouaID());
			json.put("serieVecheString", getSerieVeche());
			json.put("lada_responsabil", getResponsabilScanare());
			json.put("lada_utilizare", getUsage());
			json.put("lada_segment_distributie", getDistribution());
			json.put("lada_functionalitate", getFonctionality());
			json.put("lada_status_estetic", getAestheticStatus());
			json.put("lada_status_geamuri", getWindowsStatus());
			json.put("lada_status_capac", getCoverStatus());
			json.put("lada_status_cosuri", getBasketsNumber());
			json.put("lada_observatii", getObservatii());
			// Sent as a JSON boolean, whereas the constructor expects the string "1".
			json.put("notExists", getNotExists());
			json.put("lada_latitude", getLatitude());
			json.put("lada_longitude", getLongitude());
			// Only a null name skips this step, so an empty name from the JSON constructor still
			// leads to a load attempt.
			if (getCabinetImageName() != null) {
				// The photo is looked up at the root of external storage as the stored name plus
				// ".jpg".
				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getCabinetImageName() + ".jpg"));
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(InventoryApplication
							.getInstance().getContentResolver(), uri);
					// Width is fixed at 800 and height keeps the aspect ratio in integer
					// arithmetic, multiplying before dividing. For example, 1600x1200 becomes
					// 800x600, and 3000x4000 becomes 800x1066 because 1066.67 is truncated. Images
					// narrower than 800 are enlarged.
					Bitmap resized = Bitmap.createScaledBitmap(bitmap, 800, bitmap.getHeight() * 800 / bitmap.getWidth(), true);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					resized.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] b = baos.toByteArray();
					// NO_PADDING drops the trailing '=' characters. Without NO_WRAP, the output
					// still contains line breaks, so the receiver must accept both.
					String encodedImageString = Base64.encodeToString(b, Base64.NO_PADDING);
					json.put("imageString", encodedImageString);
					json.put("imageName", getCabinetImageName());
					baos.close();
				}
				catch(FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Uses the same steps as the cabinet photo above, but with the serie keys.
			if(getSerieImageName() != null) {
				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getSerieImageName() + ".jpg"));
				Bitmap bitmap = null;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(InventoryApplication
							.getInstance().getContentResolver(), uri);
					Bitmap resized = Bitmap.createScaledBitmap(bitmap, 800, bitmap.getHeight() * 800 / bitmap.getWidth(), true);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					resized.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] b = baos.toByteArray();
					String encodedImageString = Base64.encodeToString(b, Base64.NO_PADDING);
					json.put("serieImageString", encodedImageString);
					json.put("serieImageName", getSerieImageName());
					baos.close();
				}
				catch(FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		} catch(JSONException e) {
			// A JSONException or any other IOException, from either photo, skips every remaining
			// put. The partly filled object is still returned.
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		// Never returns null; at minimum the object holds whatever keys were put before a failure.
		return json;		
	}
	
}
