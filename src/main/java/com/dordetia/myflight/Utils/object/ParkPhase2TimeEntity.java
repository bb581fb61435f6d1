package com.dordetia.myflight.Utils.object;

import java.util.List;
import java.util.Map;

/**
 * The exit times offered for instant parking: the days shown (convertDates) with their yyyyMMdd
 * form (dates, same index), the hours of each shown day and the minutes of each of its hours,
 * and the earliest hour and minute of the first day.
 */
public class ParkPhase2TimeEntity {

    private int minHour;
    private int minMin;
    private List<String> convertDates;
    private List<String> dates;
    private Map<String, List<String>> hours;
    private Map<String, Map<String, List<String>>> mins;

    public int getMinHour() {
        return minHour;
    }

    public void setMinHour(int minHour) {
        this.minHour = minHour;
    }

    public int getMinMin() {
        return minMin;
    }

    public void setMinMin(int minMin) {
        this.minMin = minMin;
    }

    public List<String> getConvertDates() {
        return convertDates;
    }

    public void setConvertDates(List<String> convertDates) {
        this.convertDates = convertDates;
    }

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public Map<String, List<String>> getHours() {
        return hours;
    }

    public void setHours(Map<String, List<String>> hours) {
        this.hours = hours;
    }

    public Map<String, Map<String, List<String>>> getMins() {
        return mins;
    }

    public void setMins(Map<String, Map<String, List<String>>> mins) {
        this.mins = mins;
    }
}
