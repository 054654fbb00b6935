/*
 * Gson adapter that writes a Calendar as a "yyyy-MM-dd HH:mm:ss" string and reads one back,
 * borrowing both the pattern and the parsing rules from DateSerializer so the two types share one
 * text form. A string for which DateSerializer.getAsDate returns null, such as one of an
 * unsupported length, deserializes to null instead of failing.
 */
package com.baidu.bjf.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 
 * 描述:
 * Calendar序列化和反序列化
 *
 */
public class CalendarSerializer implements JsonSerializer<Calendar>, JsonDeserializer<Calendar> {
	/**
	 * <默认构造函数>
	 */
	public CalendarSerializer() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(Calendar cal, Type type,
			JsonSerializationContext context) {
		// Milliseconds and the zone offset are not part of the text, so they do not survive a
		// round trip.
		return new JsonPrimitive(DateFormatUtils.format(cal, DateSerializer.DATE_FORMAT));
	}

	/* (non-Javadoc)
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public Calendar deserialize(JsonElement element, Type type,
			JsonDeserializationContext context) throws JsonParseException {
		// getAsJsonPrimitive fails for an object or array element, so only a JSON primitive's
		// string form reaches the parser.
		String dateStr = element.getAsJsonPrimitive().getAsString();
		Date date = DateSerializer.getAsDate(dateStr);
		if (date == null) {
			return null;
		}
		// The result is a fresh Calendar in the default time zone and locale, set to the parsed
		// instant.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}


}
