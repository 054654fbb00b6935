/*
 * Round-trips Date and Calendar fields through a Gson instance that has DateSerializer and
 * CalendarSerializer registered. Writing gives "yyyy-MM-dd HH:mm:ss" text. Reading accepts that
 * form, or a bare date, which yields midnight. The two malformed inputs shown read as null rather
 * than failing.
 */
package com.baidu.bjf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateSerializerTest {

    static class Event {
        Date date;
        Calendar calendar;
    }

    /**
     * event.calendar holds a GregorianCalendar at runtime, so the calendar serializer is
     * registered for that class as well as for the declared Calendar type.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializer())
            .registerTypeAdapter(Calendar.class, new CalendarSerializer())
            .registerTypeAdapter(GregorianCalendar.class, new CalendarSerializer()).create();

    @Test
    public void datesAndCalendarsAsText() {
        Event event = new Event();
        event.date = new GregorianCalendar(2013, Calendar.MAY, 6, 7, 8, 9).getTime();
        event.calendar = new GregorianCalendar(2014, Calendar.JUNE, 7, 8, 9, 10);
        String json = gson.toJson(event);
        assertEquals("{\"date\":\"2013-05-06 07:08:09\",\"calendar\":\"2014-06-07 08:09:10\"}", json);

        Event back = gson.fromJson("{\"date\":\"2013-05-06\",\"calendar\":\"2014-06-07 08:09:10\"}", Event.class);
        // "2013-05-06" has no time part, so it must equal the same day at 00:00:00 local time.
        assertEquals(new GregorianCalendar(2013, Calendar.MAY, 6).getTime(), back.date);
        assertEquals(event.calendar.getTime(), back.calendar.getTime());
    }

    @Test
    public void textOfOtherLengthOrFormatGivesNull() {
        Event back = gson.fromJson("{\"date\":\"2013/05/06\",\"calendar\":\"2014-06-07T08:09\"}", Event.class);
        assertNull(back.date);
        assertNull(back.calendar);
    }
}
