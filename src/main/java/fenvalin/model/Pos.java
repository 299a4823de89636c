/*
 * Carries one point of sale: its id, owning client and user ids, name, address, city, county,
 * channel, unique code, contact and phone. It is filled from JSON in the constructor and read-only
 * after that. PosesActivity replaces whole Pos objects rather than editing one.
 */
package fenvalin.model;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A point of sale of a client. Read from the keys that EditPosActivity.savePosInfo sends; missing
 * keys read as 0 and "". Serializable for Intents and cached through Gson by DefaultsHelper.
 */
public class Pos implements Serializable {

	/**
	 * A Pos read without an id holds 0 here, the value that updatePosInfo treats as a new POS.
	 */
	private int id;
	private int clientID;
	private int userID;
	private String nume;
	private String adresa;
	private String oras;
	private String judet;
	private String canalDistributie;
	private String codUnic;
	private String persoanaContact;
	private String telefon;

	/**
	 * Only opt lookups, so an absent key never throws. The declared exceptions are not raised by
	 * this body.
	 */
	public Pos(JSONObject posJson) throws ParseException, JSONException {
		id = posJson.optInt("id");
		clientID = posJson.optInt("clientID");
		userID = posJson.optInt("userID");
		nume = posJson.optString("nume");
		adresa = posJson.optString("adresa");
		oras = posJson.optString("oras");
		judet = posJson.optString("judet");
		canalDistributie = posJson.optString("canalDistributie");
		codUnic = posJson.optString("codUnic");
		persoanaContact = posJson.optString("persoanaContact");
		telefon = posJson.optString("telefon");
	}

	public int getId() {
		return id;
	}

	public int getClientID() {
		return clientID;
	}

	public int getUserID() {
		return userID;
	}

	public String getNume() {
		return nume;
	}

	public String getAdresa() {
		return adresa;
	}

	public String getOras() {
		return oras;
	}

	public String getJudet() {
		return judet;
	}

	public String getCanalDistributie() {
		return canalDistributie;
	}

	public String getCodUnic() {
		return codUnic;
	}

	public String getPersoanaContact() {
		return persoanaContact;
	}

	public String getTelefon() {
		return telefon;
	}
}
