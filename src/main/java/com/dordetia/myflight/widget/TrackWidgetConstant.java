/*
 * Holds the broadcast action strings that the widget providers and their RemoteViews use to route
 * clicks, refreshes and data updates, plus one shared static flag.
 */
package com.dordetia.myflight.widget;

public class TrackWidgetConstant {

    /**
     * Receivers compare these values with TextUtils.equals, so each string must stay distinct from
     * every other action here.
     */
    public static final String TRACK_MY_BOOK_MARK_REFRESH = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_REFRESH";
    public static final String TRACK_MY_BOOK_MARK_MORE = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_MORE";
    public static final String TRACK_MY_BOOK_MARK_CLICK = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_CLICK";
    public static final String TRACK_MY_BOOK_MARK_AUTO_REFRESH = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_AUTO_REFRESH";
    public static final String TRACK_MY_BOOK_MARK_GET_DATA_DONE = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_GET_DATA_DONE";
    public static final String TRACK_MY_BOOK_OPEN_APP = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_OPEN_APP";
    /**
     * The value ends in CHANGED_LANG while the field is named CHANGE_LANGE; broadcasts match on
     * the value.
     */
    public static final String CHANGE_LANGE = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.CHANGED_LANG";

    /******************************4*3 widget********************************/
    public static final String FT_TRACK_MY_BOOK_MARK_REFRESH = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_REFRESH_FT";
    /**
     * Each FT value is its standard counterpart plus an _FT suffix, which keeps the 4*3 widget's
     * actions apart from the other widget's.
     */
    public static final String FT_TRACK_MY_BOOK_MARK_MORE = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_MORE_FT";
    public static final String FT_TRACK_MY_BOOK_MARK_CLICK = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_CLICK_FT";
    public static final String FT_TRACK_MY_BOOK_MARK_AUTO_REFRESH = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_AUTO_REFRESH_FT";
    public static final String FT_TRACK_MY_BOOK_MARK_GET_DATA_DONE = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_GET_DATA_DONE_FT";
    public static final String FT_TRACK_MY_BOOK_OPEN_APP = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_OPEN_APP_FT";
    public static final String FT_CHANGE_LANGE = "com.dordetia.myflight.widget.TrackMyBookMarkWidget.CHANGED_LANG_FT";



    /**
     * Being static and mutable, it is one value for the whole process and is true again after
     * every process restart.
     */
    public static boolean ISFIRST = true;

}
