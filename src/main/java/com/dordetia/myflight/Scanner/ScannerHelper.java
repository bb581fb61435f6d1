/*
 * Pulls a flight code and a date from whitespace-separated barcode text. A three-digit day-of-year
 * is turned into a yyyy-MM-dd date in the current year. The result is always a two-element array,
 * with empty strings for parts that were not found.
 */
package com.dordetia.myflight.Scanner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScannerHelper {
    /**
     * Tokens are scanned from index 1, so the first token is never used. An 8-character token
     * containing "HKG" supplies its last two characters as the prefix. If the next token has at
     * most 4 characters it is the number, and the first 3 characters of the token after it give
     * the day. If it is longer, characters 0-4 are the number and 5-7 the day. Example: "M1X
     * ABCHKGCX 0123 045Y" gives "CX0123" and day "045", which is 14 February.
     */
    public static String[] getFlightNumberAndDate(String barcode) {
        String[] result = {"", ""};
        String FlightNumber = "";
        String FlightSuffix = "";
        String DateCode = "";
        if (barcode != null && !barcode.equals("")) {
            String[] parts;

            parts = barcode.split("\\s+");

            int length;
            Boolean found5Code = false;
            Boolean found4Code = false;
            Boolean flightNo3 = false;
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].contains("HKG") && parts[i].length() == 8) {
                    length = parts[i].length();
                    FlightSuffix = parts[i].substring((length - 2), length);
                    found5Code = true;
                } else if (found5Code && parts[i].length() <= 4) {
                    FlightNumber = parts[i];
                    found5Code = false;
                    flightNo3 = true;
                } else if (found5Code && parts[i].length() > 4) {
                    FlightNumber = parts[i].substring(0, 5);
                    DateCode = parts[i].length() >= 8 ? parts[i].substring(5, 8) : "";
                    break;
                } else if (flightNo3 && parts[i].length() >= 3) {
                    DateCode = parts[i].substring(0, 3);
                    break;
                }
            }


            result[0] = FlightSuffix + FlightNumber;
            result[1] = JulianDateConvertor(DateCode);
        }
        return result;
    }

    /**
     * Prepends the current year and parses with "yyyyD", where D is the day of the year.
     * SimpleDateFormat is lenient by default, so a day past the year's end rolls into the next
     * year. Unparseable input returns "".
     */
    public static String JulianDateConvertor(String julianDate) {
        if (julianDate == "") {
            return "";
        }

        String date;
        Date calendar;

        Calendar now = Calendar.getInstance();
        String complete = String.valueOf(now.get(Calendar.YEAR)) + julianDate;

        try {
            calendar = new SimpleDateFormat("yyyyD").parse(complete);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        Date currentDate = new Date();

        if (currentDate.before(calendar)) {
        }


        date = new SimpleDateFormat("yyyy-MM-dd").format(calendar);

        return date;
    }

}
