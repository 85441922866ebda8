/*
 * Turns a JSON element into a Date through Gson, using the shared DateUtils.DATE_FORMAT. Any
 * failure leaves the result null instead of aborting the surrounding deserialization.
 */
package se.gov.melrolia.util;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer
		implements JsonDeserializer<Date> {

	public Date parseDate(JsonElement json, Type type, JsonDeserializationContext context) {
		Date retVal;
		try {
			Log.d("XMLGregorianCalendarConverter", "Deserializing: "
					+ json.getAsString());
			retVal = DateUtils.DATE_FORMAT.parse(json.getAsString());
		} catch (Exception e) {
			retVal = null;
			Log.e("XMLGregorianCalendarConverter",
					"Error when deserializing: " + e);
		}
		return retVal;
	}

	@Override
	public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		return parseDate(json, type, context);
	}
}
