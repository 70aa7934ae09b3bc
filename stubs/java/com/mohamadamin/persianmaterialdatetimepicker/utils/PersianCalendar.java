/*
 * Stand-in for the Persian date picker library's PersianCalendar, which no registry serves: only
 * what the app calls, today's Persian date, with the calendar arithmetic handed to android.icu.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Date;

public class PersianCalendar {

    public static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");

    private final Calendar calendar = Calendar.getInstance(PERSIAN);

    public PersianCalendar() {
        calendar.setTime(new Date());
    }

    public int getPersianYear() {
        return calendar.get(Calendar.YEAR);
    }

    /** Zero-based, as the picker's months. */
    public int getPersianMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getPersianDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
