package com.dordetia.myflight.Utils.PickerDate;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.GregorianCalendar;

/** The baggage alert's flight dates: the setup screen finds today at index 1, or 0 when changing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerUtilTest {

    @Test
    public void datesAroundTodayInTheAppLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        CoreData.currentDate = new GregorianCalendar(2019, 2, 1).getTime();
        String today = " " + context.getString(R.string.today_word);

        SharedPreferencesUtils.setCurrentLanguage(context, "en");
        assertEquals(Arrays.asList("28 Feb 2019", "01 Mar 2019" + today, "02 Mar 2019",
                context.getString(R.string.baggage_alert_setting_date_later)), DatePickerUtil.getDateList(context, false));

        SharedPreferencesUtils.setCurrentLanguage(context, "zh_TW");
        assertEquals(Arrays.asList("2019年03月01日" + today, "2019年03月02日"), DatePickerUtil.getDateList(context, true));
    }
}
