/*
 * Holds a flight-detail response: a Result with codes and messages, and a Data block with
 * identifiers, port calls, scheduled info, status and location details, and contact numbers. Every
 * class here implements Serializable so the object can pass whole through Java serialization.
 */
package com.dordetia.myflight.Utils.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the default one is computed from the class shape, and adding
 * or removing fields changes it.
 */
public class FlightDetailResponseObject implements Serializable {

    public Data data;
    public Result result;
    
    public static class Result implements Serializable {

        public String resultCode;
        public String message;
        public String userMessage;

    }

    public static class Data implements Serializable {

        public String cancel;

        public String gId;
        public String localId;
        public String largeLogoUrl;

        public String agent;

        /**
         * The elements are FlightResponseObject types. ArrayList serializes each element, so
         * serializing this object succeeds only if those types are Serializable as well;
         * flightParts in ScheduledInfo follows the same rule.
         */
        public ArrayList<FlightResponseObject.Portcalls> portCalls;
        public ScheduledInfo scheduledInfo;
        public String arrival;
        public String flightStatus;
        public StatusAndLocation statusAndLocation;
        public String date;
        public String stand;
        public String mainFlightNum;
        public String mainAirport;
        public String citycode;

        public String serverMsg;
        public ArrayList<ContactNo> contactNo;
        public String lastUpdated;


    }

    public static class ContactNo implements Serializable {
        public String contact;
        public String contactNum;
    }


    public static class ScheduledInfo implements Serializable {
        public ArrayList<FlightResponseObject.FlightParts> flightParts;

        public String recordId;
        public String time;

    }


    /**
     * Current and previous values (gate and lastGate, statusCode and lastStatusCode) are all kept
     * as Strings, so any parsing or comparison is left to callers.
     */
    public static class StatusAndLocation implements Serializable {

        public String status;
        public String statusCode;
        public String lastStatusCode;
        public String checkIn;
        public String reclaimBelt;
        public String gate;
        public String lastGate;
        public String firstGate;
        public String transferArea;
        public String landSideInfoDisplayCode;
        public String lastLandSideInfoDisplayCode;
        public String baggageStatusCode;
        public String lastEstDate;
        public String terminal;
        public String hall;
    }

}
