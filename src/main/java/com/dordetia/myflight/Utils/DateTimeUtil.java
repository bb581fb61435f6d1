package com.dordetia.myflight.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTimeUtil {

    /**
     * The parts of the last date DateTimeParse read: "2019", "03", "07". Callers join them as
     * yyyy-MM-dd for the flight search.
     */
    public static String mYear = "";
    public static String mMonth = "";
    public static String mDay = "";

    /**
     * Reads date with format and keeps its year, month and day; a date the format cannot read
     * leaves the previous values.
     */
    public static void DateTimeParse(String date, SimpleDateFormat format) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            mYear = String.format(Locale.ENGLISH, "%04d", calendar.get(Calendar.YEAR));
            mMonth = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MONTH) + 1);
            mDay = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException | NullPointerException e) {
            LogUtils.error("DateTimeUtil", "cannot read date " + date);
        }
    }
}
