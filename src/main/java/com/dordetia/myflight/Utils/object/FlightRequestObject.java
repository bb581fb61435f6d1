/*
 * Carries six string parameters of a flight list request, all set by one constructor; there is no
 * no-argument constructor.
 */
package com.dordetia.myflight.Utils.object;

public class FlightRequestObject {

    public String date,airline,lang,airport,showall,table;
    public FlightRequestObject(String date, String airline, String lang, String airport, String showall,String table) {
        this.date = date;
        this.airline = airline;
        this.lang = lang;
        this.airport = airport;
        this.showall = showall;
        this.table = table;
    }
}
