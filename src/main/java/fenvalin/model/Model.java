package fenvalin.model;

import java.io.Serializable;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cabinet model. Cached through Gson by DefaultsHelper; missing keys read as 0 and "".
 */
public class Model implements Serializable {

	private int id;
	private String name;

	public Model(JSONObject modelJson) throws ParseException, JSONException {
		id = modelJson.optInt("id");
		name = modelJson.optString("name");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
