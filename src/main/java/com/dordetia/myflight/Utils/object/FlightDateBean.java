package com.dordetia.myflight.Utils.object;

/**
 * One day of the date pickers: weekday and day of month as shown, the month name and number that
 * head its group, and whether it is selected and has search results.
 */
public class FlightDateBean {
    private String week;
    private String day;
    private String month;
    private long headerId;
    private boolean select;
    private boolean haveSearchResult;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public long getHeaderId() {
        return headerId;
    }

    public void setHeaderId(long headerId) {
        this.headerId = headerId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isHaveSearchResult() {
        return haveSearchResult;
    }

    public void setHaveSearchResult(boolean haveSearchResult) {
        this.haveSearchResult = haveSearchResult;
    }
}
