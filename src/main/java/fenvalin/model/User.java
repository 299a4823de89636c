package fenvalin.model;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, as the login answer gives it; missing keys read as 0 and "".
 */
public class User implements Serializable {

	private int id;
	private String responsabil;

	public User(JSONObject userJson) throws ParseException, JSONException {
		id = userJson.optInt("id");
		responsabil = userJson.optString("responsabil");
	}

	public int getId() {
		return id;
	}

	public String getResponsabil() {
		return responsabil;
	}
}
