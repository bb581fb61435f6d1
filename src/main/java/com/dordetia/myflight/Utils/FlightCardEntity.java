package com.dordetia.myflight.Utils;

import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One bookmarked flight as the home cards, the bookmark list and the widgets show it: the card
 * list's FLIGHTS entries, with the fields of a flight detail that a card needs.
 */
public class FlightCardEntity implements Serializable {
    public String gId;
    public String arrival;
    public String date;
    public String largeLogoUrl;
    public String mainAirport;
    public String mainFlightNum;
    public ScheduledInfo scheduledInfo;
    public StatusAndLocation statusAndLocation;

    public static class ScheduledInfo implements Serializable {
        public ArrayList<FlightResponseObject.FlightParts> flightParts;
        public String recordId;
        public String time;
    }

    public static class StatusAndLocation implements Serializable {
        public String status;
        public String baggageStatusCode;
        public String checkIn;
        public String reclaimBelt;
        public String gate;
        public String lastGate;
        public String terminal;
        public String hall;
    }
}
