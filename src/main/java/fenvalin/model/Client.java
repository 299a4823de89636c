/*
 * Holds one client's id, name, register number, fiscal code, address and locality. The fields are
 * set once from a server JSON object and are read only through getters afterwards.
 */
package fenvalin.model;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A client of the selected district. Serializable for Intents and cached through Gson by
 * DefaultsHelper; missing keys read as 0 and "".
 */
public class Client implements Serializable {

	/**
	 * Compared with != in PosesActivity to tell clients apart when the cache is rewritten.
	 */
	private int id;
	private String name;
	private String numarRegistru;
	private String codFiscal;
	private String adresa;
	private String localitate;

	/**
	 * Uses only opt lookups, so a missing key does not throw. The declared checked exceptions
	 * never come from this body, yet callers must still catch them.
	 */
	public Client(JSONObject clientJson) throws ParseException, JSONException {
		id = clientJson.optInt("id");
		name = clientJson.optString("name");
		numarRegistru = clientJson.optString("numarRegistru");
		codFiscal = clientJson.optString("codFiscal");
		adresa = clientJson.optString("adresa");
		localitate = clientJson.optString("localitate");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumarRegistru() {
		return numarRegistru;
	}

	public String getCodFiscal() {
		return codFiscal;
	}

	public String getAdresa() {
		return adresa;
	}

	public String getLocalitate() {
		return localitate;
	}
}
