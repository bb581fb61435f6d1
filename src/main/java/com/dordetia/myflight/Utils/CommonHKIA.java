/*
 * Static UI and data helpers for the app's activities and fragments: dialogs, text sizing, styled
 * spans, menu building, baggage colour lookup and Google Play service checks. Most methods stand
 * alone and take a Context to read resources. getNameByIcon rebuilds the menu through
 * getMenuMainList, and changeViewSize scales text through returnTextSize.
 * returnBaggageIconAndColor combines isNumeric, isIntValue and rangeInDefined to pick a colour
 * rule. changeSearchContentStyle cuts its input into pieces and hands each one to getSpannable.
 * Several methods catch and print exceptions rather than throwing, so callers get a no-op or a
 * default value on failure.
 */
package com.dordetia.myflight.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageColorMappingObject;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageMappingObject;
import com.dordetia.myflight.Utils.object.MoreMenuObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CommonHKIA {

    // rejects any input containing surrogate characters (emoji)
    public static InputFilter EMOJI_FILTER = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int index = start; index < end; index++) {
                if (Character.getType(source.charAt(index)) == Character.SURROGATE) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Sizes a ListView to show every row without scrolling. The first row counts as 88dp and each
     * later row as 45dp, plus one divider between each pair of rows. For example, 3 rows at
     * density 2 give 176 + 90 + 90 = 356px plus two divider heights. The real child views are
     * never measured, so rows whose layout differs from these heights will not fit.
     */
    static public void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            ListAdapter listAdapter = listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }
            int totalHeight = 0;
            Context context = listView.getContext();
            for (int i = 0; i < listAdapter.getCount(); i++) {
                totalHeight += returnDpToPx(context, i == 0? 88 : 45);
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // With zero items this adds a negative divider term, making the height minus one
            // divider height.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a message dialog with a positive button, and a negative button only when hasNegative
     * is true; otherwise negative and negativeLs are ignored. A null context shows nothing. Any
     * exception raised while building or showing the dialog is printed and swallowed.
     */
    public static void showAlertDialog(Context context, String msg, String positive, String negative, boolean hasNegative, DialogInterface.OnClickListener positiveLs, DialogInterface.OnClickListener negativeLs, boolean cancelable) {
        if (context == null) {
            return;
        }
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(msg);
            if (hasNegative) {
                dialog.setPositiveButton(positive, positiveLs);
                // With no negative listener, the negative button defaults to cancelling the
                // dialog.
                if (negativeLs == null) {
                    dialog.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                } else {
                    dialog.setNegativeButton(negative, negativeLs);
                }
            } else {
                dialog.setPositiveButton(positive, positiveLs);
            }
            dialog.setCancelable(cancelable);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a colour resource id, not a resolved colour value. Boarding-soon maps to orange,
     * final call, cancelled and boarding map to red, and anything else maps to grey. Boarding-soon
     * also matches the literal "BoardingSoon", so it is recognised whatever the UI language. A
     * null status throws.
     */
    static public int getFlightStatusColor(Context context, String status) {
        int result = R.color.flight_status_grey;
        if (status.equals(context.getString(R.string.flight_status_boardingsoon)) || status.equals("BoardingSoon")) {
            result = R.color.flight_status_orange;
        }else if (status.equals(context.getString(R.string.flight_status_finalcall)) || status.equals(context.getString(R.string.flight_status_cancel)) || status.equals(context.getString(R.string.flight_status_boarding))) {
            result = R.color.flight_status_red;
        }
        return result;
    }

    /**
     * Only viewType 0 produces text. The listed statuses are passed through unchanged, and any
     * status containing the delayed-to text collapses to the plain delayed string. Everything
     * else, including any other viewType, gives "".
     */
    static public String getBookmarkViewPageStatus(Context context, String status, int viewType) {
        String result = "";
        if (viewType == 0) {
            if(status.equals(context.getString(R.string.flight_status_atgate)) || status.equals(context.getString(R.string.flight_status_cancel)) || status.equals(context.getString(R.string.flight_status_delayed)) || status.equals(context.getString(R.string.flight_status_landed)) || status.equals(context.getString(R.string.flight_status_diverted))) {
                result = status;
            } else if (status.contains(context.getString(R.string.flight_status_delayed_to))) {
                result = context.getString(R.string.flight_status_delayed);
            }
        }
        return result;
    }

    /**
     * Maps lower-case language codes to upper case; any unrecognised code falls back to "EN". A
     * null language throws on equals.
     */
    static public final String getLanguageCapital(String language){
        if (language.equals("tc")) {
            return "TC";
        } else if (language.equals("sc")){
            return "SC";
        } else if (language.equals("kr")){
            return "KR";
        } else if (language.equals("jp")) {
            return "JP";
        } else {
            return "EN";
        }
    }

    /**
     * Returns true both when Bluetooth is enabled and when the device has no Bluetooth adapter at
     * all, so only a present but disabled adapter gives false.
     */
    static public final boolean getBluetoothStatus(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter==null){
            return true;
        }else{
            return mBluetoothAdapter.isEnabled() ? true : false;
        }
    }

    /**
     * Decodes a raw resource as RGB_565, which uses 2 bytes per pixel instead of 4 and has no
     * alpha channel. The stream is closed in finally, so it is released even if decoding throws.
     */
    static public Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the "more" menu model from parallel string arrays. Each section index i takes its
     * items from listItemAry and its icons from listIconAry at the same index, so the item and
     * icon arrays for a section must have equal length. The last section is skipped when
     * showSocialMedia is false.
     */
    static public final MoreMenuObject getMenuMainList(Context context, boolean showSocialMedia) {
        List<MoreMenuObject.SettingEntity> settingEntityList = new ArrayList<>();

        String[] menuSection = context.getResources().getStringArray(R.array.menu_section);
        List<String[]> listItemAry = new ArrayList();
        listItemAry.add(context.getResources().getStringArray(R.array.menu_main_enjoy));
        listItemAry.add(context.getResources().getStringArray(R.array.menu_main_transportation));
        listItemAry.add(context.getResources().getStringArray(R.array.menu_main_essentials));
        listItemAry.add(context.getResources().getStringArray(R.array.menu_main_personalized));
        // The social-media item array is only added when shown. Because the loop below skips the
        // final section in that case, index i never reaches it.
        if(showSocialMedia) {
            listItemAry.add(context.getResources().getStringArray(R.array.menu_main_social_media_item));
        }

        List<String[]> listIconAry = new ArrayList();
        listIconAry.add(context.getResources().getStringArray(R.array.menu_main_icon_enjoy));
        listIconAry.add(context.getResources().getStringArray(R.array.menu_main_icon_transportation));
        listIconAry.add(context.getResources().getStringArray(R.array.menu_main_icon_essentials));
        listIconAry.add(context.getResources().getStringArray(R.array.menu_main_icon_personalized));
        listIconAry.add(context.getResources().getStringArray(R.array.more_menu_media_icon));

        String[] transportItemAry = context.getResources().getStringArray(R.array.menu_transport_item);
        String[] transportIconAry = context.getResources().getStringArray(R.array.more_menu_transport_icon);

        settingEntityList.clear();
        for(int i = 0; i < menuSection.length; i++) {
            // Assumes the social-media section is the last entry of menu_section; that section is
            // excluded when showSocialMedia is false.
            if(showSocialMedia || i != (menuSection.length - 1)) {
                String[] listItem = listItemAry.get(i);
                String[] listIcon = listIconAry.get(i);
                List<MoreMenuObject.SettingEntity.ListEntity> entityList = new ArrayList<>();

                boolean sectionContinue = true;
                for (int k = 0; k < listItem.length; k++) {
                    // The entity types are non-static inner classes, so each instance needs fresh
                    // enclosing MoreMenuObject and SettingEntity objects.
                    MoreMenuObject.SettingEntity.ListEntity entity = (new MoreMenuObject()).new SettingEntity().new ListEntity();
                    // Only the first item of each section carries the group title, which lets the
                    // list render one header per section.
                    if (sectionContinue) {
                        entity.setGroupTitle(menuSection[i]);
                        sectionContinue = false;
                    }

                    entity.setTitle(listItem[k]);
                    entity.setIcon(listIcon[k]);

                    // The second item of the second section gets the transport sub-items as
                    // children, built from two parallel arrays of equal length.
                    if (i == 1 && k == 1) {
                        List<MoreMenuObject.SettingEntity.ListEntity.ChildEntity> transportEntityList = new ArrayList<>();
                        for (int j = 0; j < transportItemAry.length; j++) {
                            MoreMenuObject.SettingEntity.ListEntity.ChildEntity childEntity = ((new MoreMenuObject()).new SettingEntity().new ListEntity()).new ChildEntity();
                            childEntity.setChildIcon(transportIconAry[j]);
                            childEntity.setChildTitle(transportItemAry[j]);
                            transportEntityList.add(childEntity);
                        }
                        entity.setChildList(transportEntityList);
                    }
                    entityList.add(entity);
                }
                MoreMenuObject.SettingEntity settingEntity = (new MoreMenuObject()).new SettingEntity();
                settingEntity.setList(entityList);

                settingEntityList.add(settingEntity);
            }
        }

        MoreMenuObject moreMenuObject = new MoreMenuObject();
        moreMenuObject.setSetting(settingEntityList);
        return moreMenuObject;
    }

    /**
     * Finds the menu title for an icon key by rebuilding the full menu, social media included.
     * Within each item, child entries are searched before the item itself, and the first match
     * returns immediately. Exceptions during the search are ignored. Unmatched keys fall back to
     * the chatbot and things-you-like entries, which are not part of the menu arrays. Otherwise
     * the result is "".
     */
    static public String getNameByIcon(Context context, String icon) {
        String tmpSaveActivityTitle = "";
        try {
            MoreMenuObject moreMenuObject = CommonHKIA.getMenuMainList(context, true);
            for (int i = 0; i < moreMenuObject.getSetting().size(); i++) {
                for (int j = 0; j < moreMenuObject.getSetting().get(i).getList().size(); j++) {
                    if (moreMenuObject.getSetting().get(i).getList().get(j).getChildList() != null) {
                        for (int k = 0; k < moreMenuObject.getSetting().get(i).getList().get(j).getChildList().size(); k++) {
                            if (icon.equals(moreMenuObject.getSetting().get(i).getList().get(j).getChildList().get(k).getChildIcon())) {
                                tmpSaveActivityTitle = moreMenuObject.getSetting().get(i).getList().get(j).getChildList().get(k).getChildTitle();
                                return tmpSaveActivityTitle;
                            }
                        }
                    }
                    if (icon.equals(moreMenuObject.getSetting().get(i).getList().get(j).getIcon())) {
                        tmpSaveActivityTitle = moreMenuObject.getSetting().get(i).getList().get(j).getTitle();
                        return tmpSaveActivityTitle;
                    }
                }
            }
        }catch (Exception ex){}

        if (StringUtils.isBlank(tmpSaveActivityTitle)) {
            String chatbotTitle = context.getResources().getString(R.string.menu_chatbot_item);
            String chatbotIcon = context.getResources().getString(R.string.menu_main_icon_chatbot_b);

            String thingsYouLikeTitle = context.getResources().getString(R.string.home_more);
            String thingsYouLikeIcon = context.getResources().getString(R.string.icon_things_you_like);

            if (icon.equals(chatbotIcon)) {
                tmpSaveActivityTitle = chatbotTitle;
            } else if (icon.equals(thingsYouLikeIcon)) {
                tmpSaveActivityTitle = thingsYouLikeTitle;
            }
        }

        return tmpSaveActivityTitle;
    }

    /**
     * Recursively walks a view tree and rescales the text of every Button and TextView through
     * returnTextSize. getTextSize returns pixels, and setTextSize(float) takes sp, which is why
     * returnTextSize converts px to sp first. Calling this twice on the same tree scales the text
     * twice.
     */
    static public void changeViewSize(Context context, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ViewGroup) {
                changeViewSize(context, (ViewGroup)v);
            } else if (v instanceof Button) {
                ((Button)v).setTextSize(returnTextSize(context, ((Button)v).getTextSize()));
            } else if (v instanceof TextView) {
                ((TextView)v).setTextSize(returnTextSize(context, ((TextView)v).getTextSize()));
            }
        }
    }

    /**
     * Converts dp to whole pixels, rounding to nearest by adding 0.5 before the int cast; for
     * example, 45dp at density 1.5 gives 67.5 + 0.5, cast to 68. The result is returned as a
     * float.
     */
    public static float returnDpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }

    /**
     * Scales a pixel text size relative to a 320px-wide screen. divideDp is the width ratio and
     * baseSize is its integer part, taken by cutting the string at the decimal point. For a 1080px
     * width, divideDp is 3.375 and baseSize is 3, so the result is the size in sp times 1.125.
     * Widths that are exact multiples of 320 leave the sp size unchanged.
     */
    static public float returnTextSize(Context context, float textSize) {
        float divideDp = WindowManagerUtil.getScreenWidth(context) / 320f;
        String tmpDpStr = String.valueOf(divideDp);
        tmpDpStr = tmpDpStr.substring(0, tmpDpStr.lastIndexOf("."));
        int baseSize = Integer.valueOf(tmpDpStr);
        return (DisplayUtil.px2sp(context, textSize) * (divideDp))/baseSize;
    }

    /**
     * Status 0 uses the delivered text colour; any other value uses the waiting colour.
     */
    static public void setBaggageStatusColor(Context context, TextView textView, int status) {
        if (status == 0) {
            textView.setTextColor(context.getResources().getColor(R.color.baggage_bookmark_delivered_txt));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.baggage_bookmark_waiting_txt));
        }
    }

    /**
     * Status 0 gets the green rounded background; any other value gets the blue one.
     */
    static public void setBaggageListStatusColor(Context context, LinearLayout linearLayout, int status) {
        if (status == 0) {
            linearLayout.setBackground(context.getResources().getDrawable(R.drawable.background_baggage_list_radius_green));
        } else {
            linearLayout.setBackground(context.getResources().getDrawable(R.drawable.background_baggage_list_radius_blue));
        }
    }

    @SuppressLint("StringFormatInvalid")
    public static void returnMsgForErrorCode(final Context context, int errorCode, String errorMsg) {
        if (errorCode == 701) {
            showAlertDialog(context, context.getString(R.string.baggage_dialog_cannot_find_email), context.getString(R.string.ok), context.getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity mainActivity = (MainActivity)context;
                    mainActivity.replaceHomeFragment();
                    mainActivity.addFragment(new BaggageArrivalFirstUseFragment());
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity mainActivity = (MainActivity)context;
                    mainActivity.replaceHomeFragment();
                }
            }, true);
        } else if (errorCode == 700){
            showAlertDialog(context, context.getString(R.string.baggage_dialog_email_have_use), context.getString(R.string.ok), "", false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }, null, true);
        } else if (errorCode == 603) {
            showAlertDialog(context, context.getString(R.string.baggage_scan_nikename_repeat), context.getString(R.string.ok), "", false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }, null, true);
        } else if (errorCode == 704) {
            showAlertDialog(context, context.getString(R.string.registration_email_registered), context.getString(R.string.ok), "", false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }, null, true);
        } else {
            if (!StringUtils.isBlank(errorMsg)){
                showAlertDialog(context, errorMsg, context.getString(R.string.ok), "", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, null, false);
            }
        }
    }

    /**
     * Scales a bitmap by the same factor on both axes so its width matches the screen and its
     * aspect ratio is kept; a 540x300 bitmap on a 1080px screen becomes 1080x600. A new bitmap is
     * returned.
     */
    public static Bitmap setScaleImage(Context context, Bitmap bitmap) {
        float scaleWidth = ((float) WindowManagerUtil.getScreenWidth(context) / (float) bitmap.getWidth());
        Matrix matrix01 = new Matrix();
        matrix01.postScale(scaleWidth, scaleWidth);//按照指定的比例进行放大和缩小
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix01, true);
        return bitmap;
    }

    /**
     * The EditText must hold focus before the keyboard is toggled, so the input method attaches to
     * it.
     */
    public static void showSoftInputFromWindow(Context context, CustomEditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示或者隐藏输入法
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Cuts a string so its weighted length stays within maxLength. Chars whose UTF-8 form is 3
     * bytes count as 2, and every other char counts as 1. The cut happens before the char that
     * first pushes the total past the limit. For example, "ab" followed by two CJK chars with
     * maxLength 4 totals 1, 2, 4, 6, so the result keeps only the first CJK char. Strings within
     * the limit come back unchanged.
     */
    public static String getLimitSubstring(String str, int maxLength) {
        String returnStr = str;
        int chineseNum = 0;
        // 遍歷當前字符串是否有中文字符
        for (int i = 0; i < str.length(); i++) {
            String s = str.substring(i, i + 1);
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            if (bytes.length == 3) {
                chineseNum += 2;
            } else {
                chineseNum += 1;
            }

            if (chineseNum > maxLength) {
                returnStr = str.substring(0, i);
                break;
            }

        }
        return returnStr;
    }

    /**
     * Styles every occurrence of patternTimes in str. Each pass cuts off the text up to and
     * including the next match and styles that match via getSpannable, then continues on the
     * remainder; unmatched tail text is appended unstyled. patternTimes must be non-empty, since
     * an empty pattern always matches and str would never shrink.
     */
    public static SpannableStringBuilder changeSearchContentStyle(String str, String patternTimes, int type) {
        int index = 0;
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        while (str.contains(patternTimes)) {
            index = str.indexOf(patternTimes);
            stringBuilder.append(getSpannable(str.substring(0, index + patternTimes.length()), patternTimes, type));
            str = str.substring(index + patternTimes.length());
        }
        stringBuilder.append(str);
        return stringBuilder;
    }

    /**
     * Applies a style to the first occurrence of substr in str: type 1 is bold, 2 is underline and
     * 3 is an orange foreground colour. Any other type returns the text unstyled.
     */
    private static SpannableStringBuilder getSpannable(String str, String substr, int type) {
        int index = str.indexOf(substr);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        if (type == 1) {
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            //第二个参数为开始样式的起点索引，第三个参数为结束样式的终点索引， Spannable.SPAN_EXCLUSIVE_EXCLUSIVE 表示起点和终点都不包括 
            spannableStringBuilder.setSpan(styleSpan, index, index + substr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (type == 2){
            UnderlineSpan underlineSpan = new UnderlineSpan();
            //第二个参数为开始样式的起点索引，第三个参数为结束样式的终点索引， Spannable.SPAN_EXCLUSIVE_EXCLUSIVE 表示起点和终点都不包括 
            spannableStringBuilder.setSpan(underlineSpan, index, index + substr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (type == 3){
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FFEEA311"));
            spannableStringBuilder.setSpan(colorSpan, index, index + substr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableStringBuilder;
    }

    /**
     * Joins the mapping values with commas and drops the trailing comma, so values A and B give
     * "A,B". The list must be non-empty, because with no values the final substring gets an end
     * index of -1 and throws.
     */
    public static String returnFlightPrefixForSelect(List<BaggageMappingObject.Values> flightPrefixList) {
        String flightPrefixForSelect = "";
        for (int i=0; i < flightPrefixList.size(); i++) {
            flightPrefixForSelect = flightPrefixForSelect + flightPrefixList.get(i).getValue() + ",";
        }
        flightPrefixForSelect = flightPrefixForSelect.substring(0, flightPrefixForSelect.length()-1);
        return flightPrefixForSelect;
    }

    /**
     * Matches digits only, but the pattern allows zero digits, so "" also returns true; callers
     * that need a real number pair this with isIntValue.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * True only when the text parses as an int, which rejects the empty string and digit strings
     * too large for an int.
     */
    private static boolean isIntValue(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True exactly when min <= current <= max, both bounds inclusive. For example, with 5 in 1..10
     * both sides equal 5, while with 12 they are 12 and 10. If min > max, the left side is always
     * larger and the result is always false.
     */
    public static boolean rangeInDefined(int current, int min, int max) {
        return Math.max(min, current) == Math.min(current, max);
    }

    /**
     * Returns {icon, colour} for a baggage number, using the colour-mapping JSON stored in shared
     * preferences. The first mapping rule whose inclusive start..end range contains the number
     * wins. Non-numeric numbers, an empty rule list or no matching range all get the old icon type
     * with "#3D76C0". The stored JSON must parse to an object with a result, or the rule lookup
     * throws.
     */
    static public String[] returnBaggageIconAndColor(Context context, String baggageNo) {
        String[] returnIconAndColor = new String[2];
        Gson googleJson = new Gson();
        String baggageColorMappingJsonStr = SharedPreferencesUtils.getBaggageListColorMapping(context);
        BaggageColorMappingObject baggageColorMappingObject = googleJson.fromJson(baggageColorMappingJsonStr, BaggageColorMappingObject.class);

        if (CommonHKIA.isNumeric(baggageNo) && isIntValue(baggageNo)) {
            boolean hasGetIconAnColor = false;
            if (baggageColorMappingObject.getResult().getMapping_rule().size() > 0) {
                for (int i = 0; i < baggageColorMappingObject.getResult().getMapping_rule().size(); i++) {
                    if (CommonHKIA.rangeInDefined(Integer.valueOf(baggageNo), Integer.valueOf(baggageColorMappingObject.getResult().getMapping_rule().get(i).getStart()), Integer.valueOf(baggageColorMappingObject.getResult().getMapping_rule().get(i).getEnd()))) {
                        returnIconAndColor[0] = baggageColorMappingObject.getResult().getMapping_rule().get(i).getIcon();
                        returnIconAndColor[1] = baggageColorMappingObject.getResult().getMapping_rule().get(i).getColor_code();

                        hasGetIconAnColor = true;
                        break;
                    }
                }
                if (!hasGetIconAnColor) {
                    returnIconAndColor[0] = CoreData.BAGGAGE_ICON_TYPE_OLD;
                    returnIconAndColor[1] = "#3D76C0";
                }
            } else {
                returnIconAndColor[0] = CoreData.BAGGAGE_ICON_TYPE_OLD;
                returnIconAndColor[1] = "#3D76C0";
            }
        } else {
            returnIconAndColor[0] = CoreData.BAGGAGE_ICON_TYPE_OLD;
            returnIconAndColor[1] = "#3D76C0";
        }

        return returnIconAndColor;
    }

    /**
     * Returns false whenever Play services does not report SUCCESS.
     */
    static public boolean isHaveGoogleService(Activity activity) {
        boolean isVersionOk = true;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        //檢查Google Play開服條件
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            isVersionOk = false;
            googleApiAvailability.isUserResolvableError(resultCode);
        }
        return isVersionOk;
    }

    /**
     * Shows the dot on a tab and tints its message view orange, when one exists.
     */
    public static void showSlidingTabLayout(SlidingTabLayout slidingTabLayout, int position) {
        slidingTabLayout.showDot(position);
        MsgView msgView = slidingTabLayout.getMsgView(position);
        if (msgView != null) {
            msgView.setBackgroundColor(Color.parseColor("#FFEEA311"));
        }
    }

    public static void showShopSlidingTabLayout(SlidingTabLayout slidingTabLayout, int position) {
        slidingTabLayout.showShopDot(position);
        MsgView msgView = slidingTabLayout.getShopMsgView(position);
        if (msgView != null) {
            msgView.setBackgroundColor(Color.parseColor("#FFEEA311"));
        }
    }

    public static void hideSlidingTabLayout(SlidingTabLayout slidingTabLayout, int position) {
        slidingTabLayout.hideMsg(position);
    }

    public static void hideShopSlidingTabLayout(SlidingTabLayout slidingTabLayout, int position) {
        slidingTabLayout.hideShopMsg(position);
    }

    /**
     * Returns -1 if Play services is unavailable or its check throws. Otherwise the Maps activity
     * is probed with a view intent: -2 means no activity resolves it, and 0 means it resolves or
     * the probe itself failed. The intent is only queried here, never started.
     */
    static public int checkGoogleService(Context context){
        int isGooglePlayService = 0;
        try {
            isGooglePlayService = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS ? 1 : 0;
        }catch (Exception ex){
            ex.printStackTrace();
            return -1;
        }
        if (isGooglePlayService == 0) {
            return -1;
        }else{
            isGooglePlayService = 0;
            try {
                String currentLanguage = LocaleManger.getCurrentLanguage(context, 1);
                Intent i = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://maps.google.com/maps" + "?q=" + 22.318868 + "," + 113.94088 + "(\u822a\u5929\u57ce\u505c\u8eca\u5834)" + "&z=17&hl=" + currentLanguage));
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                i.setClassName(
                        "com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity");
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(i, 0);
                if (list != null && list.isEmpty()) {
                    isGooglePlayService = -2;
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return isGooglePlayService;
    }
}
