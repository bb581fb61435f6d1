/*
 * Carries the six string parameters of a flight-detail request, all set at once by the single
 * constructor.
 */
package com.dordetia.myflight.Utils.object;

public class FlightDetailForChatBotRequestObject {
    public FlightDetailForChatBotRequestObject(String goId, String flightNo, String scheduledDate, String table, String token, String lang) {
        this.goId = goId;
        this.flightNo = flightNo;
        this.scheduledDate = scheduledDate;
        this.table = table;
        this.token = token;
        this.lang = lang;
    }

    public String goId;
    public String flightNo;
    public String scheduledDate;
    public String table;
    public String token;
    public String lang;
}
