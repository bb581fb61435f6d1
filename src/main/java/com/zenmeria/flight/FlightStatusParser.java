/*
 * Turns an XML document into FlightEntry objects sorted by scheduled time. parse walks the
 * children of a wrapper element, hands each WsfidFlight to readFlight and skips anything else.
 * readFlight collects three child texts and parses the time as UTC. Each helper expects the parser
 * on a start tag and leaves it on the matching end tag, which keeps the enclosing loops in step.
 */
package com.zenmeria.flight;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FlightStatusParser {
    /**
     * A null namespace in require matches any namespace, and parse turns namespace processing off.
     */
    private static final String ns = null;


    /**
     * Children may appear in any order. A missing child leaves its field null, and unknown
     * children are skipped whole.
     */
    private static FlightEntry readFlight(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "WsfidFlight");
        String id = null;
        String gate = null;
        String scheduledDateTimeStr = null;
        Date scheduleDateTime = null;
        // Only this element's own end tag ends the loop, because every child handler consumes
        // through its child's end tag. Text between children is passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("GlobalObjectIdentifier")) {
                id = readGlobalObjectIdentifier(parser);
            } else if (name.equals("Gate")) {
                gate = readGate(parser);
            } else if (name.equals("ScheduledDateTime")) {
                scheduledDateTimeStr = readScheduledDateTime(parser);
            } else {
                skip(parser);
            }
        }

        if(!TextUtils.isEmpty(scheduledDateTimeStr)){
            // The trailing Z is matched as a literal letter, so the format is set to read the
            // time in UTC.
            SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            smp.setTimeZone(TimeZone.getTimeZone("UTC"));
            try{
                scheduleDateTime = smp.parse(scheduledDateTimeStr);
                System.out.println(scheduleDateTime);
            }catch (ParseException ex){
                // An unparseable time is printed and left null, so the entry sorts last.
                ex.printStackTrace();
            }
        }


        Log.d("FlightStatusParser",String.format("id: %s gate: %s scheduledDateTimeStr: %s",id,gate,scheduledDateTimeStr));
        return new FlightEntry(id,gate,scheduleDateTime);
    }


    public static List<FlightEntry> parse(String xmlStr) throws IOException, XmlPullParserException {
        Log.d("FlightStatusParser", "JSON : " + xmlStr);
        List<FlightEntry> flightList = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xmlStr));
        // The two calls land on the root's start tag and then on its first child, so the loop
        // reads that child's children and stops at its end tag. Example: in
        // <a><b><WsfidFlight>…</WsfidFlight></b></a>, the flights inside b are read and anything
        // after b is ignored.
        parser.nextTag();
        parser.nextTag();
        while (parser.nextTag() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Log.d("FlightStatusParser", "Name: " + name);
            // Starts by looking for the entry tag
            if (name.equals("WsfidFlight")) {
                flightList.add(readFlight(parser));
            } else {
                skip(parser);
            }
        }
        // Entries without a date sort last; see FlightEntry.compareTo.
        Collections.sort(flightList);
        return flightList;
    }

    private static String readGlobalObjectIdentifier(XmlPullParser parser) throws IOException, XmlPullParserException{
        parser.require(XmlPullParser.START_TAG, ns, "GlobalObjectIdentifier");
        String id = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "GlobalObjectIdentifier");
        return id;
    }

    private static String readGate(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "Gate");
        String summary = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "Gate");
        return summary;
    }

    private static String readScheduledDateTime(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "ScheduledDateTime");
        String summary = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "ScheduledDateTime");
        return summary;
    }



    /**
     * For text content it returns the text and moves to the end tag. For an empty element, next()
     * lands directly on the end tag and "" is returned, which the date check treats as absent.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes a whole element by tracking nesting depth: for <x><y/></x> the depth goes 1, 2, 1,
     * 0 and the parser stops on x's end tag. Called off a start tag, it throws
     * IllegalStateException.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
