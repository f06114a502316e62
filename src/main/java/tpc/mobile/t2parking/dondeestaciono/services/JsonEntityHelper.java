/*
 * Serializes a string map into one flat JSON object and wraps its text as a StringEntity in the
 * requested encoding, rethrowing encoding or JSON failures as IllegalEntityException.
 */
package tpc.mobile.t2parking.dondeestaciono.services;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEntityHelper implements EntityHelper {
	
	/**
	 * Creates a StringEntity from a Map params
	 * @param params
	 * @param encoding
	 * @return
	 * @throws IllegalEntityException
	 */
	@Override
	public StringEntity createEntity(Map<String, String> params, String encoding) throws IllegalEntityException {
		try {
			return doEntity(params, encoding);
		} catch (UnsupportedEncodingException e) {
			// Both checked failures are rethrown as IllegalEntityException carrying only their
			// message.
			throw new IllegalEntityException(e.getMessage());
		} catch (JSONException e) {
			throw new IllegalEntityException(e.getMessage());
		}
	}

	private StringEntity doEntity(Map<String, String> params, String encoding) throws JSONException, UnsupportedEncodingException {
		
		JSONObject json = new JSONObject();
		// A null map yields an empty object, so the body is {}.
		if(params != null) {
			Set<Map.Entry<String, String>> entrySet = params.entrySet();
			for (Map.Entry<String, String> entry : entrySet) {
				String key = entry.getKey();			
				String value = entry.getValue();
				// Null values are written as JSONObject.NULL so the key still appears, e.g. {"a":
				// null}; putOpt would skip a null value.
				if(value == null) {
					json.put(key, JSONObject.NULL);
				} else {
					json.putOpt(key, value);
				}
			}
		}		
		
		// toString(4) pretty-prints the JSON with four-space indentation.
		return new StringEntity(json.toString(4), encoding);
	}
}
