/*
 * Stand-in for the outside platform library's DateUtils (outside code that cannot be had): parses
 * a date by one pattern, strictly.
 */
package com.baidu.rigel.platform.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * Parses the whole text by the pattern, not leniently ("2013-02-30" fails).
     * 
     * @param dateStr the text
     * @param pattern a SimpleDateFormat pattern
     * @return the date, or null when the text does not fit the pattern
     */
    public static Date parseDate(String dateStr, String pattern) {
        try {
            return org.apache.commons.lang.time.DateUtils.parseDateStrictly(dateStr, new String[] {pattern});
        } catch (ParseException e) {
            return null;
        }
    }
}
