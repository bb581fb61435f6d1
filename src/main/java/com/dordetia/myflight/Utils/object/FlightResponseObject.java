/*
 * Holds a flight listing as a tree of plain public fields. The top object carries sectionList,
 * each SectionList groups FlightInfo records under one scheduledDate, and each FlightInfo points
 * to lists of Portcalls and FlightParts, with FlightParts holding LoungeList entries. Every class
 * is Serializable, so the whole tree can be written out as one object graph as long as each nested
 * element stays Serializable. Each toString builds a JSON-shaped text by plain concatenation and
 * prints child lists through ArrayList.toString, which calls each element's toString in turn, so
 * printing the top object walks the entire tree.
 */
package com.dordetia.myflight.Utils.object;

import java.io.Serializable;
import java.util.ArrayList;

public class FlightResponseObject implements Serializable{

    public String lastUpdated;
    /**
     * Starts as an empty list rather than null, so code can loop over it or add to it with no null
     * check, and toString prints [] instead of null when no section was added.
     */
    public ArrayList<SectionList> sectionList = new ArrayList<>();
    public String nearindex;

    /**
     * One group of records. An empty section with scheduledDate unset prints
     * {"SectionList":{"recordList":[], "scheduledDate":"null"}}, because string concatenation
     * turns a null reference into the text null.
     */
    public static class SectionList implements Serializable {
        /**
         * Has the same empty default as sectionList, so a new section starts with zero records.
         */
        public ArrayList<FlightInfo> recordList = new ArrayList<>();
        public String scheduledDate;

        @Override
        public String toString() {
            return "{\"SectionList\":" +
                    "{\"recordList\":" +
                    recordList +
                    ", \"scheduledDate\":\"" + scheduledDate + "\"}" +
                    "}";
        }
    }

    /**
     * One flight record. portcalls and flightParts are not initialised, so they stay null until
     * filled, and toString then prints null for them instead of a bracketed list.
     */
    public static class FlightInfo implements Serializable {
        public String recordId;
        public String date;
        public String time;
        /**
         * Defaults to the empty string, so it prints as "" rather than "null" and can be used in
         * string work before anything sets it.
         */
        public String displayTime = "";
        public String flight;
        public String largeLogoUrl;
        public String citycode;
        public String status;
        public String bestDatetime;
        public ArrayList<Portcalls> portcalls;
        public ArrayList<FlightParts> flightParts;
        public String gate;
        public String dest;
        public String destEn;
        public String destTc;
        public String destSc;
        public String destJp;
        public String destKr;
        public String reclaimBelt;
        public String ori;
        public String oriEn;
        public String oriTc;
        public String oriSc;
        public String oriJp;
        public String oriKr;

        /**
         * airline and cancel are not included in toString, so they never appear in its output.
         * isTrack starts false on every new record.
         */
        public String airline;
        public boolean cancel;
        public boolean isTrack = false;

        @Override
        public String toString() {
            // Booleans are quoted too, so isTrack false comes out as "isTrack":"false". List
            // fields are inserted without quotes, so ArrayList.toString output such as [a, b]
            // stays a bracketed list.
            return "{\"FlightInfo\":" +
                    "{" +
                    ", \"recordId\":\"" + recordId + '\"' +
                    ", \"date\":\"" + date + '\"' +
                    ", \"time\":\"" + time + '\"' +
                    ", \"flight\":\"" + flight + '\"' +
                    ", \"largeLogoUrl\":\"" + largeLogoUrl + '\"' +
                    ", \"citycode\":\"" + citycode + '\"' +
                    ", \"status\":\"" + status + '\"' +
                    ", \"bestDatetime\":\"" + bestDatetime + '\"' +
                    ", \"portcalls\":" + portcalls +
                    ", \"flightParts\":" + flightParts +
                    ", \"gate\":\"" + gate + '\"' +
                    ", \"dest\":\"" + dest + '\"' +
                    ", \"destEn\":\"" + destEn + '\"' +
                    ", \"destTc\":\"" + destTc + '\"' +
                    ", \"destSc\":\"" + destSc + '\"' +
                    ", \"destJp\":\"" + destJp + '\"' +
                    ", \"destKr\":\"" + destKr + '\"' +
                    ", \"reclaimBelt\":\"" + reclaimBelt + '\"' +
                    ", \"ori\":\"" + ori + '\"' +
                    ", \"oriEn\":\"" + oriEn + '\"' +
                    ", \"oriTc\":\"" + oriTc + '\"' +
                    ", \"oriSc\":\"" + oriSc + '\"' +
                    ", \"oriJp\":\"" + oriJp + '\"' +
                    ", \"oriKr\":\"" + oriKr + '\"' +
                    ", \"displayTime\":\"" + displayTime + '\"' +
                    ", \"isTrack\":\"" + isTrack + '\"' +
                    "}" +
                    "}";
        }
    }

    /**
     * One part of a flight, with airline names repeated per language suffix. loungeList starts
     * null and prints as null until it is assigned.
     */
    public static class FlightParts implements Serializable {
        public String airline;
        public String airlineEn;
        public String airlineJp;
        public String airlineKr;
        public String airlineSc;
        public String airlineTc;
        public String flightNum;
        public String flightNumShort;
        public String smallLogoUrl;
        public String website;
        public String contactNumber;
        public String typhoonContactNumber;
        public ArrayList<LoungeList> loungeList;

        @Override
        public String toString() {
            return "{\"FlightParts\":" +
                    "{\"airline\":\"" + airline + '\"' +
                    ", \"airlineEn\":\"" + airlineEn + '\"' +
                    ", \"airlineJp\":\"" + airlineJp + '\"' +
                    ", \"airlineKr\":\"" + airlineKr + '\"' +
                    ", \"airlineSc\":\"" + airlineSc + '\"' +
                    ", \"airlineTc\":\"" + airlineTc + '\"' +
                    ", \"flightNum\":\"" + flightNum + '\"' +
                    ", \"flightNumShort\":\"" + flightNumShort + '\"' +
                    ", \"smallLogoUrl\":\"" + smallLogoUrl + '\"' +
                    ", \"website\":\"" + website + '\"' +
                    ", \"contactNumber\":\"" + contactNumber + '\"' +
                    ", \"typhoonContactNumber\":\"" + typhoonContactNumber + '\"' +
                    ", \"loungeList\":" + loungeList +
                    "}" +
                    "}";
        }
    }

    public static class Portcalls implements Serializable {
        public String portname;
        /**
         * sequence is kept as text, so comparing two values as strings puts "10" before "9".
         */
        public String sequence;
        public String citycode;
        public String portnameEn;
        public String portnameJp;
        public String portnameKr;
        public String portnameSc;
        public String portnameTc;

        @Override
        public String toString() {
            return "{\"Portcalls\":" +
                    "{\"portname\":\"" + portname + '\"' +
                    ", \"sequence\":\"" + sequence + '\"' +
                    ", \"citycode\":\"" + citycode + '\"' +
                    ", \"portnameEn\":\"" + portnameEn + '\"' +
                    ", \"portnameJp\":\"" + portnameJp + '\"' +
                    ", \"portnameKr\":\"" + portnameKr + '\"' +
                    ", \"portnameSc\":\"" + portnameSc + '\"' +
                    ", \"portnameTc\":\"" + portnameTc + '\"' +
                    "}" +
                    "}";
        }
    }

    public static class LoungeList implements Serializable {
        public String name;
        public String gate;
        public String level;
        public String imageid;

        @Override
        public String toString() {
            return "{\"LoungeList\":" +
                    "{\"name\":\"" + name + '\"' +
                    ", \"gate\":\"" + gate + '\"' +
                    ", \"level\":\"" + level + '\"' +
                    ", \"imageid\":\"" + imageid + '\"' +
                    "}" +
                    "}";
        }
    }

    @Override
    public String toString() {
        // Prints lastUpdated and nearindex first, then the whole section tree. A fresh object with
        // nothing set gives {"FlightResponseObject":{"lastUpdated":"null", "nearindex":"null",
        // "sectionList":[]}}.
        return "{\"FlightResponseObject\":" +
                "{\"lastUpdated\":\"" + lastUpdated + '\"' +
                ", \"nearindex\":\"" + nearindex + '\"' +
                ", \"sectionList\":" + sectionList +
                "}" +
                "}";
    }
}
