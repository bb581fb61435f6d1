/*
 * Static date and time helpers built around a shared app clock, CoreData.currentDate.
 * setCurrentDateByEpochTime, setCurrentDateByString and createCalendarList set it, updateOneMin
 * moves it forward a minute, and getDateAsEng and getMonthAndDay fill it with the device clock
 * when it is null. The reader methods format that clock, or the clock moved by some number of
 * days, for the UI language that LocaleManger.getCurrentLanguage reports: en, kr, jp, or a
 * fallback Locale.TAIWAN pattern. The converters parse fixed date string layouts and reformat them
 * the same way, mostly returning an empty string on failure instead of throwing. Several methods
 * shift device time by the difference between the device zone and Asia/Shanghai, so a Date shows
 * that zone's wall time when formatted locally.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Utils.object.FlightDateBean;

import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All methods are static and the class keeps no fields; the mutable clock it reads and writes
 * lives in CoreData.currentDate and CoreData.epoch_time.
 */
public class DateUtils {
    /**
     * Takes a Unix time in seconds and stores it unchanged in CoreData.epoch_time. It then
     * rebuilds currentDate so that its fields, read in the device zone, equal the wall-clock
     * fields in GMT+08.
     */
    public static void setCurrentDateByEpochTime(long time) {
        CoreData.epoch_time  = time;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // Multiplied by 1000 because Calendar works in milliseconds; passing milliseconds in would
        // push the result roughly a thousandfold further from the epoch.
        cal.setTimeInMillis(time * 1000);
        // The deprecated Date constructor reads its fields in the device zone, so copying the
        // GMT+08 fields gives a Date that prints GMT+08 wall time locally. The 1900 subtraction
        // matches that constructor's year base, and MONTH is already zero-based as it expects.
        // Example: time 0 is hour 8 in GMT+08, so currentDate prints 08:00 whatever the device
        // zone.
        CoreData.currentDate = new Date(cal.get(Calendar.YEAR) - 1900,
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND)
        );
    }

    /**
     * Parses text shaped like "EEE, dd MMM yyyy HH:mm:ss Z", matching day and month names against
     * Locale.TAIWAN symbols. Because the zone field is honoured, the result is a true instant
     * rather than shifted wall time. Any failure is swallowed and leaves the previous currentDate
     * in place.
     */
    public static void setCurrentDateByString(String string) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.TAIWAN);
        try {
            CoreData.currentDate = dateFormat.parse(string);
        } catch (Exception e) {
        }
    }

    /**
     * Full weekday name of the shared clock in the device default locale; an unset clock yields an
     * empty string rather than an exception.
     */
    public static String getWeekDay() {
        if (CoreData.currentDate == null) {
            return "";
        }
        Format formatter = new SimpleDateFormat("EEEE");
        return formatter.format(CoreData.currentDate);
    }

    /**
     * Same as the no-argument form but for any date; null returns an empty string.
     */
    public static String getWeekDay(Date date) {
        if (date == null) {
            return "";
        }
        Format formatter = new SimpleDateFormat("EEEE");
        return formatter.format(date);
    }

    /**
     * 24-hour HH:mm of the shared clock in the device zone, so a clock built by
     * setCurrentDateByEpochTime shows GMT+08 wall time here. An unset clock yields an empty
     * string.
     */
    public static String getTime() {
        if (CoreData.currentDate == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        return dateFormat.format(CoreData.currentDate);
    }

    /**
     * Moves currentDate by offsetDay calendar days (negative goes back) and renders month and day
     * for the UI language. currentDate must already be set, because unlike getDateAsEng this
     * method does not fill it in.
     */
    public static String getMonthAndDayAsAString(int offsetDay, Context context) {
        String monthAndDateString = "";
        Calendar c = Calendar.getInstance();
        c.setTime(CoreData.currentDate);
        // Calendar.add rolls over months and years, so offset 1 from the last day of a month gives
        // day 1 of the next month.
        c.add(Calendar.DATE, offsetDay);
        Date nextDay = c.getTime();

        if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
            DateFormat dateFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
            DateFormat dateFormat2 = new SimpleDateFormat("d", Locale.ENGLISH);
            // English puts the unpadded day first, as in "5 Mar". The other branches put the
            // localized month first, followed by a zero-padded day with a suffix.
            monthAndDateString = dateFormat2.format(nextDay) + " " + dateFormat.format(nextDay);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
            DateFormat dateFormat = new SimpleDateFormat("MMM", Locale.KOREA);
            DateFormat dateFormat2 = new SimpleDateFormat("dd일", Locale.KOREA);
            monthAndDateString = dateFormat.format(nextDay) + dateFormat2.format(nextDay);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
            DateFormat dateFormat = new SimpleDateFormat("MMM", Locale.JAPAN);
            DateFormat dateFormat2 = new SimpleDateFormat("dd日", Locale.JAPAN);
            monthAndDateString = dateFormat.format(nextDay) + dateFormat2.format(nextDay);
        } else {
            // Any language code other than en, kr and jp falls through to this Locale.TAIWAN
            // pattern.
            DateFormat dateFormat = new SimpleDateFormat("MMM", Locale.TAIWAN);
            DateFormat dateFormat2 = new SimpleDateFormat("dd日", Locale.TAIWAN);
            monthAndDateString = dateFormat.format(nextDay) + dateFormat2.format(nextDay);
        }
        return monthAndDateString;
    }

    /**
     * Full localized date offsetDay days from currentDate. en gives "05 Mar" followed by the year;
     * the other languages put the year first with a localized month name. currentDate must be
     * non-null.
     */
    public static String getFullDateAsAString(int offsetDay, Context context) {
        Calendar c = Calendar.getInstance();
        c.setTime(CoreData.currentDate);
        c.add(Calendar.DATE, offsetDay);
        Date nextDay = c.getTime();

        DateFormat dateFormat;
        if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
            dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
            dateFormat = new SimpleDateFormat("yyyy년MMMdd일", Locale.KOREA);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
            dateFormat = new SimpleDateFormat("yyyy年MMMdd日", Locale.JAPAN);
        } else {
            dateFormat = new SimpleDateFormat("yyyy年MMMdd日", Locale.TAIWAN);
        }

        return dateFormat.format(nextDay);
    }

    /**
     * Returns yyyy-MM-dd of currentDate plus offsetDay. A null currentDate is first replaced with
     * the device clock, and every later reader of the shared clock sees that change.
     */
    public static String getDateAsEng(int offsetDay) {
        Calendar c = Calendar.getInstance();
        if (CoreData.currentDate == null) {
            CoreData.currentDate = new Date();
        }

        c.setTime(CoreData.currentDate);
        c.add(Calendar.DATE, offsetDay);
        Date nextDay = c.getTime();
        // Locale.ENGLISH keeps ASCII digits whatever the device locale is.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        return dateFormat.format(nextDay);
    }

    /**
     * Same yyyy-MM-dd result as getDateAsEng, but a null clock is not filled: the exception it
     * causes is caught and an empty string is returned. The digits follow the device default
     * locale.
     */
    public static String getFullDateAsAString_yyyymmdd(int offsetDay){
        String monthAndDateString = "";
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(CoreData.currentDate);
            c.add(Calendar.DATE, offsetDay);
            Date nextDay = c.getTime();

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            monthAndDateString = dateFormat.format(nextDay);
        } catch (Exception e) {}
        return monthAndDateString;
    }

    /**
     * yyyy-MM-dd of the shared clock in the device zone, or an empty string when the clock is
     * unset.
     */
    public static String getDate() {
        if (CoreData.currentDate == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(CoreData.currentDate);
    }

    /**
     * Compact uppercase form: day 5 of March becomes "05MAR" followed by the four-digit year.
     * Locale.ENGLISH fixes the month abbreviation before toUpperCase is applied.
     */
    public static String getDateInDDMMMYYY() {
        if (CoreData.currentDate == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMMyyyy", Locale.ENGLISH);
        return dateFormat.format(CoreData.currentDate).toUpperCase();
    }

    /**
     * Adds exactly 60,000 ms to the shared clock; an unset clock stays null. A new Date is
     * assigned, so references taken earlier keep the old time.
     */
    public static void updateOneMin() {
        if (CoreData.currentDate == null) {
            return;
        }
        long time = CoreData.currentDate.getTime();
        CoreData.currentDate = new Date(time + 1000 * 60);
    }

    /**
     * Converts an English dd-MMM-yyyy date such as "05-Mar-" plus the year into the display date
     * for the UI language. en keeps the month name; kr, jp and the fallback use a numeric month
     * with year, month and day suffixes. A parse failure is logged and yields an empty string.
     */
    public static String convertToFlightDetailDate(String dateStr,Context context) {
        String outputDateStr = "";
        SimpleDateFormat inputdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
        SimpleDateFormat outputdf ;

        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(inputdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.debug("DateUtils","catch in convertToFlightDetailDate");
        }
        return outputDateStr;
    }
    /**
     * Formats the given time shifted to Hong Kong wall time. The jp and default patterns
     * use a full-width comma, while en and kr use an ASCII comma.
     */
    public static String timeMillisToFlightDate(Context context,long timeMillis) {
        SimpleDateFormat outputdf ;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy,HH:mm",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일,HH:mm",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日，HH:mm",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日，HH:mm",Locale.TAIWAN);
        }
        String outputDateStr;
        Date date = new Date(timeMillis);
        // Both zone offsets are read for the current moment rather than for timeMillis, so the DST
        // part reflects today's rules in each zone.
        Calendar targetCalendar = Calendar.getInstance(TimeZone.getDefault());
        Calendar sourceCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        // offsetTime is the device offset minus the Asia/Shanghai offset, in ms. Example: a device
        // at UTC gives 0 - 28,800,000 = -28,800,000, so eight hours are added and the device-zone
        // formatter prints Shanghai wall time. A device already at +8 gets 0 and no shift.
        int offsetTime = targetCalendar.get(Calendar.ZONE_OFFSET) - sourceCalendar.get(Calendar.ZONE_OFFSET) + targetCalendar.get(Calendar.DST_OFFSET) - sourceCalendar.get(Calendar.DST_OFFSET);
        Date convertedDate = new Date(date.getTime() - offsetTime);
        outputDateStr = outputdf.format(convertedDate.getTime());
        return outputDateStr;
    }
    /**
     * Reformats an English dd-MMM-yyyy date as yyyy-MM-dd, so "05-Mar-" plus the year becomes the
     * year followed by "-03-05". The output does not depend on the UI language; failure gives an
     * empty string.
     */
    public static String convertFlightDetailDateToBaggage(String dateStr,Context context) {
        String outputDateStr = "";
        SimpleDateFormat inputdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
        SimpleDateFormat outputdf = new SimpleDateFormat("yyyy-MM-dd",Locale.TAIWAN);

        try {
            outputDateStr = outputdf.format(inputdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }

    /**
     * Same output patterns as convertToFlightDetailDate, but the input month is numeric, as in
     * dd-MM-yyyy.
     */
    public static String convertToBookMarkDate(String dateStr,Context context) {
        String outputDateStr = "";
        SimpleDateFormat inputdf;
        inputdf = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);

        SimpleDateFormat outputdf ;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(inputdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }
    /**
     * Parses a yyyy-MM-dd HH:mm:ss timestamp and shows it localized to the minute, dropping the
     * seconds. Parsing and formatting both use the device zone, so the wall time passes through
     * unchanged.
     */
    public static String convertToSmartParkTime(String dateStr,Context context) {
        String outputDateStr = "";
        SimpleDateFormat inputdf;
        inputdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);

        SimpleDateFormat outputdf ;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy HH:mm",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일 HH:mm",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(inputdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }
    /**
     * Same output patterns as convertToSmartParkTime, but the input has no seconds field.
     */
    public static String convertToInstantTime(String dateStr,Context context) {
        String outputDateStr = "";
        SimpleDateFormat inputdf;
        inputdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH);

        SimpleDateFormat outputdf ;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy HH:mm",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일 HH:mm",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(inputdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDateStr;
    }
    /**
     * Reformats yyyy-MM-dd as the localized display date; only en uses day-month-year order, and
     * the other languages put the year first.
     */
    public static String yyyyMMddToddMMMyyy(String dateStr,Context context) {
        String outputDateStr = "";
        SimpleDateFormat inputdf;
        inputdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

        SimpleDateFormat outputdf ;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(inputdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.debug("DateUtils","catch in convertToFlightDetailDate");
        }
        return outputDateStr;
    }

    /**
     * Localized date of the shared clock. A null clock makes format throw; the exception is
     * caught, so the result is an empty string.
     */
    public static String getCurrentDate(Context context){
        String outputDateStr = "";
        SimpleDateFormat outputdf ;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(CoreData.currentDate);
        } catch (Exception e) { }
        return outputDateStr;
    }

    /**
     * Unlike the currentDate readers, this formats the device's own clock in the device zone, with
     * no Asia/Shanghai shift.
     */
    public static String getSystemClock(Context context) {
        String outputDateStr = "";
        Date date = new Date();
        SimpleDateFormat outputdf;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy HH:mm",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일 HH:mm",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(date);
        } catch (Exception e) {
        }
        return outputDateStr;
    }

    /**
     * Same as getSystemClock, with a comma and a space between date and time. All four patterns
     * here use an ASCII comma, unlike timeMillisToFlightDate.
     */
    public static String getSystemClockForCoupon(Context context) {
        String outputDateStr = "";
        Date date = new Date();
        SimpleDateFormat outputdf;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy, HH:mm",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일, HH:mm",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日, HH:mm",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日, HH:mm",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(date);
        } catch (Exception e) {
        }
        return outputDateStr;
    }

    /**
     * Expects only day and month as dd/MM and appends the device calendar's current year before
     * parsing, so "05/03" becomes "05/03/" followed by that year. The same localized date patterns
     * as convertToFlightDetailDate follow.
     */
    public static String convertToFlightDetailDateWithoutYear(String dateStr,Context context) {
        String outputDateStr = "";
        dateStr=dateStr+"/"+ Calendar.getInstance().get(Calendar.YEAR);
        SimpleDateFormat inputdf = new SimpleDateFormat("dd/MM/yyyy",Locale.ENGLISH);
        SimpleDateFormat outputdf ;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            outputdf = new SimpleDateFormat("dd MMM yyyy",Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            outputdf = new SimpleDateFormat("yyyy년MM월dd일",Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.JAPAN);
        }else{
            outputdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.TAIWAN);
        }
        try {
            outputDateStr = outputdf.format(inputdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.debug("DateUtils","catch in convertToFlightDetailDate");
        }
        return outputDateStr;
    }

    /**
     * Turns a numeric dd-MM-yyyy date into dd-MMM-yyyy with an English month abbreviation. That is
     * the input form that convertToFlightDetailDate and convertFlightDetailDateToBaggage read.
     * Failure gives an empty string.
     */
    public static String convertFromMMToMMM(String dateStr) {
        SimpleDateFormat inputdf = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);
        SimpleDateFormat outputdf = new SimpleDateFormat("dd-MMM-yyyy",Locale.ENGLISH);
        String outputDateStr = "";
        try {
            outputDateStr = outputdf.format(inputdf.parse(dateStr));
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.debug("DateUtils","catch in convertToFlightDetailDate");
        }
        return outputDateStr;
    }

    /**
     * True when date falls within date1..date2, inclusive at millisecond precision. If date1 is
     * later than date2, no date qualifies. Null arguments throw NullPointerException.
     */
    public static boolean compareDate(Date date1, Date date2, Date date) {
        if (date.getTime() >= date1.getTime() && date.getTime() <= date2.getTime() ) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Builds sixteen day entries running from yesterday through fourteen days ahead. As a side
     * effect it resets currentDate to the shifted device time.
     */
    public static ArrayList<FlightDateBean> createCalendarList() {
        ArrayList<FlightDateBean> list = new ArrayList<>();

        Calendar c = Calendar.getInstance();

        // shift the current time from the device time zone to Hong Kong time
        Date date = new Date(System.currentTimeMillis());
        Calendar targetCalendar = Calendar.getInstance(TimeZone.getDefault());
        Calendar sourceCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        int offsetTime = targetCalendar.get(Calendar.ZONE_OFFSET ) - sourceCalendar.get(Calendar.ZONE_OFFSET ) + targetCalendar.get(Calendar.DST_OFFSET) - sourceCalendar.get(Calendar.DST_OFFSET);
        // Same shift as getSystemHKTime: on a device at UTC, eight hours are added so that fields
        // read in the device zone show Asia/Shanghai wall time.
        Date convertedDate = new Date(date.getTime() - offsetTime);

        CoreData.currentDate = convertedDate;
        c.setTime(CoreData.currentDate);
        // Starts one day back because the first pass (i = -1) describes yesterday; the loop index
        // itself is never read inside the body.
        c.add(Calendar.DATE, -1);
        // Reads the language through the application instance rather than from a caller. tc and sc
        // map to Locale.CHINA, and any other unlisted code, en included, maps to English.
        String currentLanguage = LocaleManger.getCurrentLanguage(HKIAApplication.getInstance().getContext(), 0);
        Locale currentLocale;

        if(currentLanguage.equals("jp")){
            currentLocale = Locale.JAPAN;
        }else if(currentLanguage.equals("tc") || currentLanguage.equals("sc")){
            currentLocale = Locale.CHINA;
        }else if(currentLanguage.equals("kr")){
            currentLocale = Locale.KOREA;
        }else{
            currentLocale = Locale.ENGLISH;
        }
        // Runs for i = -1 through 14, which is sixteen passes, and advances c by one day at the
        // end of each pass.
        for (int i = -1; i < 15; i = i + 1) {
            FlightDateBean bean = new FlightDateBean();

            CharSequence _currentDay = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentLocale);

            // Locale.CHINA has the language zh, so the final getLanguage test is the one that
            // matches the tc and sc cases.
            if(currentLocale == Locale.CHINESE || currentLocale == Locale.TAIWAN || currentLocale == Locale.TRADITIONAL_CHINESE || currentLocale.getLanguage().equals("zh")) {
                if(_currentDay.toString().contains("周")){
                    // Replaces the one-character weekday prefix with the two-character form when
                    // the short name contains it.
                    _currentDay = _currentDay.toString().replace("周","星期");
                }
            } else if(currentLocale == Locale.ENGLISH) {
                _currentDay = _currentDay.toString();
            } else {
                // Japanese and Korean keep only the first character of the short weekday name,
                // while English keeps the whole short name.
                _currentDay = String.valueOf(_currentDay.charAt(0));
            }

            int day = c.get(Calendar.DATE);
            String day0 = String.valueOf(day);
            // Zero-pads days 1 to 9, so 5 becomes "05".
            if (day < 10) {
                day0 = "0" + day0;
            }
            bean.setWeek(_currentDay.toString());
            bean.setDay(day0);
            // The header id is the 1-based month, 1 to 12, so entries in the same month get the
            // same id.
            bean.setHeaderId(c.get(Calendar.MONTH) + 1);
            bean.setMonth(c.getDisplayName(Calendar.MONTH, Calendar.SHORT, currentLocale));
            list.add(bean);
            c.add(Calendar.DATE, 1);
        }
        return list;
    }

    /**
     * Returns four strings for currentDate plus offsetDay: the localized short month name, a
     * two-digit day, an English weekday abbreviation and the unpadded month number. A null
     * currentDate is first filled with the device clock.
     */
    public static String[] getMonthAndDay(int offsetDay, Context context){
        String[] dataString = new String[4];

        if (CoreData.currentDate == null) {
            CoreData.currentDate = new Date();
        }
        Calendar c = Calendar.getInstance();
        c.setTime(CoreData.currentDate);
        c.add(Calendar.DATE, offsetDay);
        Date nextDay = c.getTime();

        DateFormat dateFormat;
        if(LocaleManger.getCurrentLanguage(context, 0).equals("en")){
            dateFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("kr")){
            dateFormat = new SimpleDateFormat("MMM", Locale.KOREA);
        }else if(LocaleManger.getCurrentLanguage(context, 0).equals("jp")){
            dateFormat = new SimpleDateFormat("MMM", Locale.JAPAN);
        }else{
            dateFormat =  new SimpleDateFormat("MMM", Locale.TAIWAN);
        }
        // No locale is given, so the day digits follow the device default locale.
        DateFormat dateFormat2 = new SimpleDateFormat("dd");
        String weekDay = "";
        // The weekday labels are the same English text for every UI language; Tuesday and Thursday
        // get four letters and the rest get three.
        switch (c.get(Calendar.DAY_OF_WEEK)){
            case Calendar.SUNDAY:
                weekDay = "Sun";
                break;
            case Calendar.MONDAY:
                weekDay = "Mon";
                break;
            case Calendar.TUESDAY:
                weekDay = "Tues";
                break;
            case Calendar.WEDNESDAY:
                weekDay = "Wed";
                break;
            case Calendar.THURSDAY:
                weekDay = "Thur";
                break;
            case Calendar.FRIDAY:
                weekDay = "Fri";
                break;
            case Calendar.SATURDAY:
                weekDay = "Sat";
                break;
        }

        dataString[0] = dateFormat.format(nextDay);  //eg: Jan
        dataString[1] = dateFormat2.format(nextDay); //eg: 01
        dataString[2] = weekDay;
        dataString[3] = String.valueOf(c.get(Calendar.MONTH) + 1);   //eg: 3

        return dataString;
    }

    /**
     * Parses dd-MMM-yyyy HH:mm in the device zone into epoch milliseconds. On failure it returns
     * whatever CoreData.epoch_time holds at that moment.
     */
    public static long getEpochFromDateTime(String dateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
        long retVal = CoreData.epoch_time;
        try {
            retVal = dateFormat.parse(dateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.debug("Tom", "e " + e);
        }

        return retVal;
    }

    /**
     * Expects HH:mm. The target keeps currentDate's day, seconds and milliseconds and replaces
     * only the hour and minute; the result tells whether currentDate is strictly earlier. Example:
     * a clock at 09:30:15 checked against "10:00" compares with 10:00:15 and gives true. Against
     * "09:30" the two times are equal, so it gives false.
     */
    public static boolean compareTwoTime(String time) {
        try {
            Date current = CoreData.currentDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(current);
            String[] times = time.split(":");
            calendar.set(calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
            calendar.set(calendar.MINUTE, Integer.parseInt(times[1]));
            return CoreData.currentDate.before(calendar.getTime());
        } catch (Exception e) {
        }
        // Any failure reaches this line and is reported as false, such as a null clock, a
        // non-numeric part or a missing colon.
        return false;
    }

    /**
     * Same comparison as compareTwoTime, but the time is four digits with no separator, as in
     * "0930". A shorter string throws inside substring and gives false; characters after the
     * fourth are ignored.
     */
    public static boolean compareTwoTimeWithOutSecond(String time) {
        try {
            Date current = CoreData.currentDate;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(current);
            String[] times = {time.substring(0, 2), time.substring(2, 4)};
            calendar.set(calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
            calendar.set(calendar.MINUTE, Integer.parseInt(times[1]));
            return CoreData.currentDate.before(calendar.getTime());
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Parses oldTime with the pattern that returnSDF picks for the format argument, which is
     * treated as a language code, and newTime with the pattern for the current UI language.
     * Returns true when newTime is at most 24 hours after oldTime, and also for any negative gap.
     * Example: 10:00 to 10:00 the next day is 24.0 hours, true; 10:01 gives about 24.02, false.
     * Parse errors propagate to the caller.
     */
    public static boolean compare24Hours(Context context,String oldTime, String format, String newTime) throws Exception {
        Date value1 = returnSDF(format).parse(oldTime);

        SimpleDateFormat sdf2 = returnSDF(LocaleManger.getCurrentLanguage(context,0));

        Date value2 = sdf2.parse(newTime);

        // The millisecond difference is divided by 3,600,000 in double arithmetic, so partial
        // hours count.
        double hour = ((value2.getTime() - value1.getTime()) * 1.0d / (1000 * 60 * 60));
        return hour <= 24;
    }
    /**
     * Maps a language code to its date-and-minute pattern: en, kr and jp each have their own, and
     * every other code gets the Locale.TAIWAN pattern. A null code throws on equals.
     */
    private static SimpleDateFormat returnSDF(String currentLanguage){
        SimpleDateFormat sdf;
        if (currentLanguage.equals("en")) {
            sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        } else if (currentLanguage.equals("kr")) {
            sdf = new SimpleDateFormat("yyyy년MM월dd일 HH:mm", Locale.KOREA);
        } else if (currentLanguage.equals("jp")) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.JAPAN);
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.TAIWAN);
        }
        return sdf;
    }

    /**
     * Localized date only, using the same patterns as the other date-only converters.
     */
    public static String converToBookParkingDate(Date date, Context context) {
        SimpleDateFormat sdf;
        if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
            sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
            sdf = new SimpleDateFormat("yyyy년MM월dd일", Locale.KOREA);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
        }
        return sdf.format(date);
    }

    /**
     * Localized date plus HH:mm, with the same patterns that returnSDF gives for each language.
     */
    public static String converToBookParkingDetailDate(Date date, Context context) {
        SimpleDateFormat sdf;
        if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
            sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
            sdf = new SimpleDateFormat("yyyy년MM월dd일 HH:mm", Locale.KOREA);
        } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.JAPAN);
        } else {
            sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.TAIWAN);
        }
        return sdf.format(date);
    }

    /**
     * Compact yyyyMMdd in the device default locale and zone; the UI language plays no part.
     */
    public static String converToBookParkingTime(Date date, Context context) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }
    /**
     * Parses a localized date string back to epoch milliseconds at local midnight of that day,
     * using the language passed in rather than one read from a Context. For en, isEn chooses the
     * dashed dd-MMM-yyyy form over the spaced one. TextUtils.equals accepts a null language, which
     * falls to the Locale.TAIWAN pattern. Parse failure returns 0.
     */
    public static long converToBindTagTime(String dateStr , String language,boolean isEn) {
        SimpleDateFormat df;
        if (TextUtils.equals(language, "en")) {

                df = new SimpleDateFormat(isEn ? "dd-MMM-yyyy" : "dd MMM yyyy", Locale.ENGLISH);
            } else if (TextUtils.equals(language, "kr")) {
                df = new SimpleDateFormat("yyyy년MM월dd일", Locale.KOREA);
            } else if (TextUtils.equals(language, "jp")) {
                df = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
            } else {
                df = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
            }
            try {
                return df.parse(dateStr).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

        return 0;
    }
    /**
     * Reads a 12-digit yyyyMMddHHmm stamp and renders it with the returnSDF pattern for the given
     * language. A stamp ending in 03051430 shows as 05 Mar, the year and 14:30 in en. Failure
     * returns an empty string.
     */
    public static String getDateInDDMMMYYYForInstant(String dateStr, String language) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat sdf2 = returnSDF(language);
        Date date;
        try {
            date = sdf.parse(dateStr);
            return sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the same yyyyMMddHHmm stamp but shows the date only, dropping the time. It returns an
     * empty string whenever currentDate is unset, even though the conversion reads only dateStr.
     */
    public static String getDateInDDMMMYYY(String dateStr, Context context) {
        if (CoreData.currentDate == null) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        Date date ;
        try {
            date = sdf.parse(dateStr);
            return converToBookParkingDate(date ,context);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Maps a two-letter weather code to a two-element array: index 0 holds a one-character string
     * and index 1 a name. Null or empty input and unrecognised codes return null, so callers must
     * check before indexing.
     */
    public static String[] findCodePic(@NonNull String iconCode) {
        if (TextUtils.isEmpty(iconCode)) {
            return null;
        }
        String[] result = new String[2];
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Several codes share one result: SU and FD give sunny; SI and CU give mostlycloudy; IS,
        // SS and SH give showers; LR and RN give sleet; FN and MF give nt_clear; FG, MT and FM
        // give fog.
        if (iconCode.equals("SU")) { // SUNNY
            // Sunny
            result[1] = "sunny";
            result[0] = "\uE85A";

        } else if (iconCode.equals("SP")) { // PART OF SUNNY
            // MOSTLY SUNNY
            result[1] = "mostlysunny";
            result[0] = "\uE865";
        } else if (iconCode.equals("SI")) {// STEADY INTERVAL FOR SUNNY INCLUDE CLOUDY
            result[1] = "mostlycloudy";
            result[0] = "\uE863";
        } else if (iconCode.equals("IS")) {// INTERVAL FOR SUNNY INCLUDE SHOWER
            result[1] = "showers";
            result[0] = "\uE88A";
        } else if (iconCode.equals("SS")) {// STEADY FOR SHOWER INCLUDE SUNNY
            result[1] = "showers";
            result[0] = "\uE88A";

        } else if (iconCode.equals("CU")) {// STEADY CLOUDY
            // MOSTLY CLOUDY
            result[0] = "\uE863";
            result[1] = "mostlycloudy";
        } else if (iconCode.equals("OV")) {// OVERCAST
            // CLOUDY
            result[1] = "cloudy";
            result[0] = "\uE85B";
        } else if (iconCode.equals("LR")) {// LIGHT RAIN
            // Rain Sleet
            result[1] = "sleet";
            result[0] = "\uE869";
        } else if (iconCode.equals("RN")) {// RAIN
            // Rain Sleet
            result[1] = "sleet";
            result[0] = "\uE869";
        } else if (iconCode.equals("HR")) {// HEAVY RAIN
            // RAIN
            result[1] = "rain";
            result[0] = "\uE867";
        } else if (iconCode.equals("TS")) {// THUNDERSTORM
            // TSTORMS
            result[1] = "tstorms";
            result[0] = "\uE86D";
        } else if (iconCode.equals("FN")) {// FINE
            // NT_CLEAR
            result[1] = "nt_clear";
            result[0] = "\uE887";
        } else if (iconCode.equals("MC")) {// MONLY CLEAR
            // NT_PARTLYCLOUDY
            result[1] = "nt_partlycloudy";
            result[0] = "\uE862";
        } else if (iconCode.equals("MF")) {// MOSTLY FINE
            // NT_CLEAR
            result[1] = "nt_clear";
            result[0] = "\uE887";
        } else if (iconCode.equals("WD")) {// WINDY
            // WINDY
            result[1] = "windy";
            result[0] = "\uE889";
        } else if (iconCode.equals("DR")) {// DRY
            // DRY
            result[1] = "dry";
            result[0] = "\uE885";
        } else if (iconCode.equals("HM")) {// HUMID
            // HUMID
            result[1] = "humid";
            result[0] = "\uE886";
        } else if (iconCode.equals("FG")) {// FOG
            // FOG
            result[1] = "fog";
            result[0] = "\uE85E";
        } else if (iconCode.equals("MT")) {// MIST
            // FOG
            result[1] = "fog";
            result[0] = "\uE85E";
        } else if (iconCode.equals("HZ")) {// HAZE
            // HAZE
            result[1] = "hazy";
            result[0] = "\uE85F";
        } else if (iconCode.equals("HT")) {// HOT
            // HOT
            result[1] = "hot";
            result[0] = "\uE860";
        } else if (iconCode.equals("WM")) {// WARM
            // WARM
            result[1] = "warm";
            result[0] = "\uE888";
        } else if (iconCode.equals("CL")) {// COOL
            // COOL
            result[1] = "cool";
            result[0] = "\uE884";
        } else if (iconCode.equals("CD")) {// COLD
            // COLD
            result[1] = "cold";
            result[0] = "\uE85C";
        } else if (iconCode.equals("FD")) {
            result[1] = "sunny";
            result[0] = "\uE85A";
        } else if (iconCode.equals("SH")) {
            result[1] = "showers";
            result[0] = "\uE88A";
        }
        else if (iconCode.equals("FM")) {
            result[1] = "fog";
            result[0] = "\uE85E";
        }
        else if (iconCode.equals("ST")) {
            // ST is the only code that yields tstorms_rain, a name with no key in
            // getWeatherIconFormName.
            result[1] = "tstorms_rain";
            result[0] = "\uE88B";
        }
        else {
            // Unrecognised codes return null rather than a partly filled array.
            return null;
        }
        return result;
    }

    /**
     * Builds a new map from weather names to one-character strings on every call. Several keys
     * share a value, as cloudy and cloud do. HashMap.get returns null for names that are not
     * listed, such as showers or nt_clear from findCodePic.
     */
    public static HashMap<String, String> getWeatherIconFormName() {
        HashMap<String, String> mHash = new HashMap<>();
        mHash.put("chanceflurries", "\uE85D");
        mHash.put("chancerain", "\uE866");
        mHash.put("chancesleet", "\uE868");
        mHash.put("chancesnow", "\uE86A");
        mHash.put("chancetstorms", "\uE86C");
        mHash.put("clear", "\uE85A");
        mHash.put("cloudy", "\uE85B");
        mHash.put("cloud", "\uE85B");
        mHash.put("scatteredclouds", "\uE85F");
        mHash.put("fog", "\uE85E");
        mHash.put("hazy", "\uE85F");
        mHash.put("haze", "\uE85F");
        mHash.put("mostlycloudy", "\uE863");
        mHash.put("mostlysunny", "\uE863");
        mHash.put("partlycloudy", "\uE865");
        mHash.put("partlysunny", "\uE865");
        mHash.put("sleet", "\uE869");
        mHash.put("rain", "\uE867");
        mHash.put("lightrain", "\uE867");
        mHash.put("snow", "\uE86D");
        mHash.put("sunny", "\uE85A");
        mHash.put("tstorms", "\uE86D");
        mHash.put("unknown", "\uE864");
        return mHash;
    }
    /**
     * Returns the device time shifted by the device-to-Asia/Shanghai offset, not a true epoch
     * value: formatting it in the device zone shows Shanghai wall time. Example: a device at UTC+1
     * without DST gets 3,600,000 - 28,800,000 = -25,200,000, so seven hours are added.
     */
    public static long getSystemHKTime() {
        Date date = new Date(System.currentTimeMillis());

        // shift the current time from the device time zone to Hong Kong time
        Calendar targetCalendar = Calendar.getInstance(TimeZone.getDefault());
        Calendar sourceCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));

        int offsetTime = targetCalendar.get(Calendar.ZONE_OFFSET) - sourceCalendar.get(Calendar.ZONE_OFFSET) + targetCalendar.get(Calendar.DST_OFFSET) - sourceCalendar.get(Calendar.DST_OFFSET);
        Date convertedDate = new Date(date.getTime() - offsetTime);

        return convertedDate.getTime();
    }

    /**
     * Year from the device calendar and zone, not from the shared clock.
     */
    public static String getCurrentYear(){
        Calendar c = Calendar.getInstance();
        return ""+c.get(Calendar.YEAR);
    }

    /**
     * Month from the device calendar, 1 to 12 without padding, such as "3".
     */
    public static String getCurrentMonth(){
        Calendar c = Calendar.getInstance();
        return ""+(c.get(Calendar.MONTH)+1);
    }

    /**
     * Both strings are parsed as yyyyMM month stamps. The result is true only when the second
     * month is strictly earlier than the first. Equal months or a parse failure return false.
     */
    public static boolean getTimeCompare(String yearMonth1, String yearMonth2){
        // Parsing only yyyyMM gives midnight on the first day of that month in the device zone, so
        // comparing the milliseconds orders the months.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMM");
        Date date2;
        try {
            Date date1 = formatter.parse(yearMonth1);
            date2 = formatter.parse(yearMonth2);

            if(date2.getTime() < date1.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
}
