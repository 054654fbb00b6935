/*
 * Gson adapter that converts a Date to and from text, always writing the full "yyyy-MM-dd
 * HH:mm:ss" form but reading either that or the date-only "yyyy-MM-dd" form. Both this
 * deserializer and CalendarSerializer go through the static getAsDate, which picks the pattern by
 * string length.
 */
package com.baidu.bjf.util;

import com.baidu.rigel.platform.util.DateUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 
 * 描述:
 * Date序列化和反序列化
 *
 */
public class DateSerializer implements JsonSerializer<Date>, JsonDeserializer<Date> {
	/**
	 * The patterns are public so other adapters format and parse the same text; their lengths, 10
	 * and 19, also select the parse pattern in getAsDate.
	 */
	public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * <默认构造函数>
	 */
	public DateSerializer() {
		
	}
	
	/* (non-Javadoc)
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@Override
	public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(DateFormatUtils.format(date, DateSerializer.DATE_FORMAT));
	}

	/* (non-Javadoc)
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@Override
	public Date deserialize(JsonElement element, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		String dateStr = element.getAsJsonPrimitive().getAsString();
		return getAsDate(dateStr);
	}

	/**
	 * Null input yields null, so a null result means either a missing string or an unsupported
	 * length.
	 */
	public static Date getAsDate(String dateStr) {
		if (dateStr == null) {
			return null;
		}
		// The pattern is chosen by length alone: a 19-character string uses DATE_FORMAT, a
		// 10-character one uses SHORT_DATE_FORMAT, and any other length, such as a 9-character
		// form with a single-digit month, returns null without parsing.
		if (dateStr.length() == DATE_FORMAT.length()) {
			return DateUtils.parseDate(dateStr, DATE_FORMAT);
		} else if (dateStr.length() == SHORT_DATE_FORMAT.length()) {
			return DateUtils.parseDate(dateStr, SHORT_DATE_FORMAT);
		} else {
			return null;
		}
	}
}
