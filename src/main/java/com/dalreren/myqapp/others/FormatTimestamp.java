package com.dalreren.myqapp.others;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormatTimestamp {

    /**
     * Formats the calendar's time as "yyyy-MM-dd HH:mm:ss", with ASCII digits in any locale, so the
     * part before the first space parses as "yyyy-MM-dd".
     */
    public static String getRequiredTime(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(calendar.getTimeZone());
        return sdf.format(calendar.getTime());
    }
}
