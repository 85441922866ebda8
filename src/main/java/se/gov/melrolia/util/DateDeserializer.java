package se.gov.melrolia.util;

import android.util.Log;

import com.google.a.u;
import com.google.a.v;
import com.google.a.w;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer
		implements v<Object> {

	public Date parseDate(w json, Type type, u context) {
		Date retVal;
		try {
			Log.d("XMLGregorianCalendarConverter", "Deserializing: "
					+ json.b());
			// Any parse failure, including a missing value, gives null instead of an exception, so
			// the field ends up unset.
			retVal = DateUtils.DATE_FORMAT.parse(json.b());
		} catch (Exception e) {
			retVal = null;
			Log.e("XMLGregorianCalendarConverter",
					"Error when deserializing: " + e);
		}
		return retVal;
	}

	@Override
	public Object deserialize(w json, Type type, u context) {
		return parseDate(json, type, context);
	}
}
