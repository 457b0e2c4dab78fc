/*
 * Supplies fresh Calendar instances from the JVM's clock, in the default time zone or a given one.
 */
package com.ca.client.proxy.pac;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Calendar provider reading the system clock
 */
public class SystemCalendarProvider implements CalendarProvider {

    @Override
    public Calendar getCalendar() {
        return Calendar.getInstance();
    }

    @Override
    public Calendar getCalendar(TimeZone timeZone) {
        return Calendar.getInstance(timeZone);
    }
}
