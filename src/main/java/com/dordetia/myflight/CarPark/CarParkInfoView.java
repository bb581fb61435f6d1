/*
 * Compound view that inflates the car park space layout into itself and fills its text fields with
 * availability and price strings that its owner pushes in through the set methods. Every text
 * update goes through setText, which remembers each field's original colour so that a red full
 * marker can be undone on the next update. The three map icons each open the map screen on one car
 * park point of interest, looked up through MainActivity, so the view must be hosted directly by a
 * MainActivity context.
 */
package com.dordetia.myflight.CarPark;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CarParkInfoView extends FrameLayout {
    private CustomTextView mCarPark1;
    private CustomTextView mCarPark2;
    private CustomTextView mCarPark3;

    private CustomTextView mHourlyCarPark1;
    private CustomTextView mHourlyCarPark2;

    private CustomTextView mDailyCarPark1;
    private CustomTextView mDailyCarPark2;

    private CustomTextView mIndoorHourly;
    private CustomTextView mIndoorDaily;

    private CustomTextView mOutdoorHourly;
    private CustomTextView mOutdoorDaily;

    private CustomTextView mLastUpdateAt;

    private CustomTextView daily_parking_tag;
    private CustomTextView daily_parking_tag_2;

    ImageView ivmCP1,ivmCP2,ivmCP3;

    /**
     * Original text colours keyed by field. Each is captured on the first setText call for that
     * field and never overwritten, so later calls can restore it after the field was turned red.
     */
    private final Map<TextView, ColorStateList> mDefaultTextColors = new HashMap<>();

    public CarParkInfoView(Context context) {
        super(context);
        init(context);
    }

    public CarParkInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflated with attachToRoot false and added with addView below, so all findViewById
        // lookups run on the detached tree before it joins this layout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_car_park_space, this, false);
        mCarPark1 = (CustomTextView) rootView.findViewById(R.id.car_park_1);
        mCarPark2 = (CustomTextView) rootView.findViewById(R.id.car_park_2);
        mCarPark3 = (CustomTextView) rootView.findViewById(R.id.car_park_3);

        mHourlyCarPark1 = (CustomTextView) rootView.findViewById(R.id.car_park_1_hourly);
        mHourlyCarPark2 = (CustomTextView) rootView.findViewById(R.id.car_park_2_hourly);

        mDailyCarPark1 = (CustomTextView) rootView.findViewById(R.id.car_park_1_daily);
        mDailyCarPark2 = (CustomTextView) rootView.findViewById(R.id.car_park_2_daily);

        mIndoorHourly = (CustomTextView) rootView.findViewById(R.id.car_indoor_hourly);
        mIndoorDaily = (CustomTextView) rootView.findViewById(R.id.car_indoor_daily);

        mOutdoorHourly = (CustomTextView) rootView.findViewById(R.id.car_outdoor_hourly);
        mOutdoorDaily = (CustomTextView) rootView.findViewById(R.id.car_outdoor_daily);

        mLastUpdateAt = (CustomTextView) rootView.findViewById(R.id.last_update_at);

        daily_parking_tag = (CustomTextView) rootView.findViewById(R.id.car_park_daily_tag);
        daily_parking_tag_2 = (CustomTextView) rootView.findViewById(R.id.car_park_daily_tag_2);

        ivmCP1 = (ImageView) rootView.findViewById(R.id.iv_cp_cp1);
        ivmCP2 = (ImageView) rootView.findViewById(R.id.iv_cp_cp2);
        ivmCP3 = (ImageView) rootView.findViewById(R.id.iv_cp_cp3);



        addView(rootView);

        // Map click listeners can only be set here, after the icon fields above have been looked
        // up; they are null before that.
        getCarParkAvailability();
        setCPMapAction();
    }

    /**
     * Splits the daily parking tag across two views: if the first tag wraps, the text of its
     * second line is copied into the second tag and the first tag is cut to one line. The work is
     * posted so it runs after layout, when getLineCount and getLayout reflect the measured width;
     * before layout getLayout can be null. Any exception is caught and the tags keep their text.
     */
    public void handleDailyParkingTextView(){
       daily_parking_tag.post(new Runnable() {
           @Override
           public void run() {
                   try {
                       if(daily_parking_tag.getLineCount() > 1) {
                           int start = daily_parking_tag.getLayout().getLineStart(1);
                           int end = daily_parking_tag.getLayout().getLineEnd(1);
                           daily_parking_tag_2.setText(daily_parking_tag.getText().subSequence(start, end));
                           daily_parking_tag.setMaxLines(1);
                       }
                   }catch(Exception e){

                   }
           }
       });
    }

    public void getCarParkAvailability(){
    }

    public void setCPMapAction(){
        ivmCP1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                goTOCarparkMap("1");
            }
        });
        ivmCP2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                goTOCarparkMap("2");
            }
        });
        ivmCP3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                goTOCarparkMap("4");
            }
        });
    }

    public void goTOCarparkMap(String CatIndex){
        // Turns a category index string into a single point-of-interest id via MainActivity and
        // wraps it in a one-element array for toMapFragment.
        String[] poiIds = {((MainActivity)getContext()).getPOIIDByCatKey(CoreData.MAP_CAT_CARPARK, CatIndex)};
        toMapFragment(poiIds);
    }

    public void toMapFragment(String[] poiIds){
        ((MainActivity)getContext()).callMapFragmentByPoiId_strArr(poiIds);
    }

    public void setCarParkHourly(String content1, String content2) {
        setText(mHourlyCarPark1, content1);
        setText(mHourlyCarPark2, content2);
    }

    public void setCarParkDaily(String content1, String content2) {
        setText(mDailyCarPark1, content1);
        setText(mDailyCarPark2, content2);
    }

    public void setCarIndoor(String hourly, String daily) {
        setText(mIndoorHourly, hourly);
        setText(mIndoorDaily, daily);
    }

    public void setCarOutdoor(String hourly, String daily) {
        setText(mOutdoorHourly, hourly);
        setText(mOutdoorDaily, daily);
    }

    public void setCarPark5(String hourly, String daily) {
        setText(mOutdoorHourly, hourly);
        setText(mOutdoorDaily, daily);
    }

    public void setUpdateAt(long updateAt) {
        Date date = new Date(updateAt);
        // The timestamp, read as epoch milliseconds by Date, is formatted as yyyy/MM/dd HH:mm in
        // the device time zone and substituted into the car_park_last_update format string. The
        // label is then made visible.
        mLastUpdateAt.setText(String.format(getResources().getString(R.string.car_park_last_update), DateFormat.format("yyyy/MM/dd HH:mm", date)));
        mLastUpdateAt.setVisibility(VISIBLE);
    }

    /**
     * Shows content parsed as HTML, or N/A when content is null, and resets the field's colour
     * from the cache on every call. The case-insensitive value full replaces the text with the
     * car_park_full string in red. For example, FULL turns the field red, and a later 120 shows
     * 120 in the original colour again.
     */
    private void setText(TextView textView, String content) {
        if (!mDefaultTextColors.containsKey(textView)) {
            mDefaultTextColors.put(textView, textView.getTextColors());
        }
        textView.setText(content == null ? "N/A" : Html.fromHtml(content));
        textView.setTextColor(mDefaultTextColors.get(textView));
        if ("full".equalsIgnoreCase(content)) {
            LogUtils.debug("CarparkInfoView", "carpark full: " + content);
            textView.setTextColor(Color.RED);
            textView.setText(getResources().getString(R.string.car_park_full));
        }
    }

}
