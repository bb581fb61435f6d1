/*
 * Packs a flight number and a schedule date into a request, with the language read once from
 * LocaleManger in the constructor, so a later locale change does not alter an existing object.
 * isClear is fixed to the text "false".
 */
package com.dordetia.myflight.Utils.object;

import android.content.Context;

import com.dordetia.myflight.Utils.LocaleManger;

public class FlightScanSearchRequestObject {
    public String flightNo;
    public String scheduleDate;
    public String lang;
    public String isClear;

    public FlightScanSearchRequestObject (Context context, String flight, String date) {
        flightNo = flight;
        scheduleDate = date;
        lang = LocaleManger.getCurrentLanguage(context, 1);
        isClear = "false";
    }
}
