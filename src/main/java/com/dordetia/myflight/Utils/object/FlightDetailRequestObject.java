/*
 * Carries flight-detail request parameters. Three constructors each set a longer prefix of
 * flightNo, lang, recordId, time, date and arrival.
 */
package com.dordetia.myflight.Utils.object;

public class FlightDetailRequestObject {

    public String flightNo;
    public String lang;
    public String recordId;
    public String time;
    public String date;
    public String arrival;

    /**
     * Fields a constructor does not take stay null: this three-argument form leaves time, date and
     * arrival null, and the five-argument form leaves only arrival null.
     */
    public FlightDetailRequestObject(String flightNo, String lang, String recordId) {
        this.flightNo = flightNo;
        this.lang = lang;
        this.recordId = recordId;
    }

    public FlightDetailRequestObject(String flightNo, String lang, String recordId, String time, String date) {
        this.flightNo = flightNo;
        this.lang = lang;
        this.recordId = recordId;
        this.time = time;
        this.date = date;
    }

    public FlightDetailRequestObject(String flightNo, String lang, String recordId, String time, String date, String arrival) {
        this.flightNo = flightNo;
        this.lang = lang;
        this.recordId = recordId;
        this.time = time;
        this.date = date;
        this.arrival = arrival;
    }
}
