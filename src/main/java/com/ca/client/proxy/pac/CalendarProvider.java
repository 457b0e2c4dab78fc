package com.ca.client.proxy.pac;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Source of the current date and time
 */
public interface CalendarProvider {

    Calendar getCalendar();

    Calendar getCalendar(TimeZone timeZone);
}
