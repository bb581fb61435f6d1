package com.dordetia.myflight.Utils.PickerDate;

import android.content.Context;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The dates offered for a baggage alert's arrival flight, written the way the app language writes
 * dates ("07 Mar 2019", "2019年03月07日", "2019년03월07일"); today's carries the word for today.
 */
public class DatePickerUtil {

    /**
     * A new alert offers yesterday, today and tomorrow, then "later" to choose the flight
     * afterwards; changing an alert offers today and tomorrow. Today is at index 1 for a new
     * alert and at index 0 for a change.
     */
    public static List<String> getDateList(Context context, boolean isModify) {
        SimpleDateFormat format = dateFormat(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(CoreData.currentDate != null ? CoreData.currentDate : new Date());
        List<String> list = new ArrayList<>();
        if (!isModify) {
            calendar.add(Calendar.DATE, -1);
            list.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }
        list.add(format.format(calendar.getTime()) + " " + context.getString(R.string.today_word));
        calendar.add(Calendar.DATE, 1);
        list.add(format.format(calendar.getTime()));
        if (!isModify) {
            list.add(context.getString(R.string.baggage_alert_setting_date_later));
        }
        return list;
    }

    /**
     * The date pattern of the app language: English, Korean, Japanese, and the Chinese pattern for
     * the rest.
     */
    static SimpleDateFormat dateFormat(Context context) {
        String lang = LocaleManger.getCurrentLanguage(context, 0);
        if ("en".equals(lang)) {
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        } else if ("kr".equals(lang)) {
            return new SimpleDateFormat("yyyy년MM월dd일", Locale.KOREA);
        } else if ("jp".equals(lang)) {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
        }
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
    }
}
