/*
 * Static helpers that turn flight status data into on-screen text and check whether a flight's
 * data is out of date. Both getDisplayStatus overloads read the same fields from a status object:
 * arrival, status, gate, lastGate, reclaimBelt and baggageStatusCode. They pick localized strings
 * from resources and return them through createStringArr as a two-element array. The regex helpers
 * pull a time or a day out of a status string, and checkFlightExpired uses getEstTime and
 * getDayInStatus to rebuild a date and compare it with CoreData.epoch_time. The remaining helpers
 * map gate letters to zone numbers and build a blinking alpha animation, and none of them keep
 * state of their own.
 */
package com.dordetia.myflight.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlightHelper {
    /**
     * 3 * 3600 * 1000 = 10,800,000 ms, or three hours. It is compared against a millisecond
     * difference in checkFlightExpired.
     */
    static final  int FLIGHT_EXPIRE_TIME_IN_MS = 3 * 3600 * 1000;
    /**
     * Builds [main text, extra text] for a flight, where both start empty and either may still be
     * empty on return. The baggage code is checked first, and if it matches, the status string is
     * never looked at. Otherwise the two schedule markers are tried, then a chain of substring
     * tests against resource strings. Because each test uses contains, a status holding several of
     * those strings gets the text of the first match in the chain, so reordering branches changes
     * the output.
     */
    public static String[] getDisplayStatus(Context context, FlightDetailResponseObject.Data data){
        String text = "";
        String text2 = "";
        Boolean isbaggage=false;
        // Baggage codes count only for arrivals. Boolean.parseBoolean is true only for "true" in
        // any case, so any other value of arrival, including null, skips this block.
        if(Boolean.parseBoolean(data.arrival)&&!TextUtils.isEmpty(data.statusAndLocation.baggageStatusCode)){
            if(data.statusAndLocation.baggageStatusCode.equals(CoreData.FLIGHT_BAGGAGESTATUS_STARTED)){
                text=context.getString(R.string.flight_status_atgate);
                text2=context.getString(R.string.flight_status_atgate_luggage_start);
                isbaggage=true;
            }
            if(data.statusAndLocation.baggageStatusCode.equals(CoreData.FLIGHT_BAGGAGESTATUS_COMPLETED)){
                text=context.getString(R.string.flight_status_atgate);
                text2=context.getString(R.string.flight_status_atgate_luggage_complete);
                isbaggage=true;
            }
            if(data.statusAndLocation.baggageStatusCode.equals(CoreData.FLIGHT_BAGGAGESTATUS_DELAY)){
                text=context.getString(R.string.flight_status_baggage_delayed);
                text2=context.getString(R.string.flight_status_baggage_delayed_patience);
                isbaggage=true;
            }
        }
        // isbaggage stays false when the code matched none of the three constants, so an unknown
        // baggage code falls through to the status checks below.
        if(!isbaggage){
            // Both schedule markers give the same text, chosen only by arrival versus departure.
            if(data.statusAndLocation.status.contains(CoreData.FLIGHT_STATUS_REMOVALESTIMATED)){
                text=Boolean.parseBoolean(data.arrival)? context.getString(R.string.flight_status_schedule_arr) : context.getString(R.string.flight_status_schedule_dep);
            }else if(data.statusAndLocation.status.contains(CoreData.FLIGHT_STATUS_ONSCHEDULE)){
                text=Boolean.parseBoolean(data.arrival)? context.getString(R.string.flight_status_schedule_arr) : context.getString(R.string.flight_status_schedule_dep);
            }
            else {
                // An empty status, or one containing the expect string, skips this chain and goes
                // to the gate and reclaim-belt checks in the outer else.
                if (data.statusAndLocation.status.length() > 0 && !data.statusAndLocation.status.contains(context.getString(R.string.flight_status_expect))) {
                    if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_landed_in))) {
                        text = context.getString(R.string.flight_status_landed);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_atgate_simplify)) && !data.statusAndLocation.status.equals(context.getString(R.string.flight_status_gateclosed)) && !data.statusAndLocation.status.equals(context.getString(R.string.flight_status_gate_changed))) {
                        text = context.getString(R.string.flight_status_atgate);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_dly_to))) {

                        // Only the last space-separated word containing a slash is kept. For
                        // example, a status ending in "05/06" gives dayMonth {"05","06"}, and the
                        // format call below receives "06" then "05", so the second piece is passed
                        // first.
                        String[] words = data.statusAndLocation.status.split(" ");
                        String[] dayMonth = new String[2];
                        for (int i = 0; i < words.length; i++) {
                            if (words[i].contains("/")) {
                                dayMonth = words[i].split("/");
                            }
                        }
                        text = String.format(context.getString(R.string.flight_status_delayed_to_date), dayMonth[1], dayMonth[0]);
                        text2 = context.getResources().getString(R.string.flight_status_contact_information_more);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_dep))) {
                        text = context.getString(R.string.flight_status_departed);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_diverted_to))) {
                        // The diverted-to case shows the raw status itself rather than a resource
                        // string, with the contact hint as the extra line.
                        text = data.statusAndLocation.status;
                        text2 = context.getResources().getString(R.string.flight_status_contact_information_more);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_diverted))) {
                        text = context.getString(R.string.flight_status_diverted);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_cancel))) {
                        text = context.getString(R.string.flight_status_cancel);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_delayed))) {
                        text = context.getString(R.string.flight_status_delayed);
                        text2 = context.getString(R.string.flight_status_contact_information_later);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_boardingsoon)) || data.statusAndLocation.status.contains("BoardingSoon")) {
                        // Matches either the resource string or the literal "BoardingSoon", so
                        // both spellings give the same text.
                        text = context.getString(R.string.flight_status_boardingsoon);
                        text2 = context.getString(R.string.flight_status_gate_now);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_boarding))) {
                        text = context.getString(R.string.flight_status_boarding);
                        text2 = context.getString(R.string.flight_status_gate_now);
                    } else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_finalcall))) {
                        text = context.getString(R.string.flight_status_finalcall);
                        text2 = context.getString(R.string.flight_status_gate_now);
                    }else if (data.statusAndLocation.status.contains(context.getString(R.string.flight_status_gateclosed))) {
                        text = context.getString(R.string.flight_status_gateclosed);
                    }
                    else if (data.statusAndLocation.status.contains(CoreData.FLIGHT_STATUS_NOSTATUS) || data.statusAndLocation.status.contains(CoreData.FLIGHT_STATUS_ESTAT)) {
                        // no status text to show
                    } else {
                        // In this last branch, text is set only when reclaimBelt is non-null and
                        // empty; otherwise both texts stay empty whatever isTime returns.
                        if(data.statusAndLocation.reclaimBelt==null||data.statusAndLocation.reclaimBelt.length()!=0) {
                            if (isTime(data.statusAndLocation.status.replace(" ", ""))) {

                            } else {

                            }
                        }else{
                            text = context.getString(R.string.flight_status_atgate_luggage_assigned);
                        }
                    }
                } else {
                    // For departures, an empty gate gives gate_new when lastGate is set and
                    // gate_assigned when it is not. A numeric gate strictly between 500 and 511,
                    // that is 501 to 510, gives gate_sufficient. Any other gate with a lastGate
                    // gives gate_changed, and without a lastGate the text stays empty.
                    if (!Boolean.parseBoolean(data.arrival)) {
                        if (data.statusAndLocation.gate.length() == 0) {
                            if (!TextUtils.isEmpty(data.statusAndLocation.lastGate)) {
                                text = context.getString(R.string.flight_status_boarding_gate_new);
                            } else {
                                text = context.getString(R.string.flight_status_boarding_gate_assigned);
                            }
                        } else if (Integer.parseInt(data.statusAndLocation.gate) > 500 && Integer.parseInt(data.statusAndLocation.gate) < 511) {
                            text = context.getString(R.string.flight_status_gate_sufficient);
                        } else if (data.statusAndLocation.gate.length() > 0 && !TextUtils.isEmpty(data.statusAndLocation.lastGate)) {
                            text = context.getString(R.string.flight_status_gate_changed);
                        }
                    } else {
                        // For arrivals, only an empty, non-null reclaimBelt sets text here.
                        if(data.statusAndLocation.reclaimBelt!=null&&data.statusAndLocation.reclaimBelt.length()==0) {
                            text = context.getString(R.string.flight_status_atgate_luggage_assigned);
                        }
                    }
                }
            }
        }
        return createStringArr(text, text2);
    }

    /**
     * Same decision chain as the overload above, reading the same fields from a FlightCardEntity.
     * The two give the same text for the same status data only while their branches stay in step.
     */
    public static String[] getDisplayStatus(Context context, FlightCardEntity flightCardEntity){
        String text = "";
        String text2 = "";
        Boolean isbaggage=false;
        if(Boolean.parseBoolean(flightCardEntity.arrival)&&!TextUtils.isEmpty(flightCardEntity.statusAndLocation.baggageStatusCode)){
            if(flightCardEntity.statusAndLocation.baggageStatusCode.equals(CoreData.FLIGHT_BAGGAGESTATUS_STARTED)){
                text=context.getString(R.string.flight_status_atgate);
                text2=context.getString(R.string.flight_status_atgate_luggage_start);
                isbaggage=true;
            }
            if(flightCardEntity.statusAndLocation.baggageStatusCode.equals(CoreData.FLIGHT_BAGGAGESTATUS_COMPLETED)){
                text=context.getString(R.string.flight_status_atgate);
                text2=context.getString(R.string.flight_status_atgate_luggage_complete);
                isbaggage=true;
            }
            if(flightCardEntity.statusAndLocation.baggageStatusCode.equals(CoreData.FLIGHT_BAGGAGESTATUS_DELAY)){
                text=context.getString(R.string.flight_status_baggage_delayed);
                text2=context.getString(R.string.flight_status_baggage_delayed_patience);
                isbaggage=true;
            }
        }
        if(!isbaggage) {
            if (flightCardEntity.statusAndLocation.status.contains(CoreData.FLIGHT_STATUS_REMOVALESTIMATED)) {
                text = Boolean.parseBoolean(flightCardEntity.arrival) ? context.getString(R.string.flight_status_schedule_arr) : context.getString(R.string.flight_status_schedule_dep);
            } else if (flightCardEntity.statusAndLocation.status.contains(CoreData.FLIGHT_STATUS_ONSCHEDULE)) {
                text = Boolean.parseBoolean(flightCardEntity.arrival) ? context.getString(R.string.flight_status_schedule_arr) : context.getString(R.string.flight_status_schedule_dep);
            } else {
                if (flightCardEntity.statusAndLocation.status.length() > 0 && !flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_expect))) {
                    if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_landed_in))) {
                        text = context.getString(R.string.flight_status_landed);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_atgate_simplify)) && !flightCardEntity.statusAndLocation.status.equals(context.getString(R.string.flight_status_gateclosed)) && !flightCardEntity.statusAndLocation.status.equals(context.getString(R.string.flight_status_gate_changed))) {
                        text = context.getString(R.string.flight_status_atgate);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_dly_to))) {

                        String[] words = flightCardEntity.statusAndLocation.status.split(" ");
                        String[] dayMonth = new String[2];
                        for (int i = 0; i < words.length; i++) {
                            if (words[i].contains("/")) {
                                dayMonth = words[i].split("/");
                            }
                        }
                        text = String.format(context.getString(R.string.flight_status_delayed_to_date), dayMonth[1], dayMonth[0]);
                        text2 = context.getResources().getString(R.string.flight_status_contact_information_more);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_dep))) {
                        text = context.getString(R.string.flight_status_departed);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_diverted_to))) {
                        text = flightCardEntity.statusAndLocation.status;
                        text2 = context.getResources().getString(R.string.flight_status_contact_information_more);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_diverted))) {
                        text = context.getString(R.string.flight_status_diverted);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_cancel))) {
                        text = context.getString(R.string.flight_status_cancel);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_delayed))) {
                        text = context.getString(R.string.flight_status_delayed);
                        text2 = context.getString(R.string.flight_status_contact_information_later);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_boardingsoon)) || flightCardEntity.statusAndLocation.status.contains("BoardingSoon")) {
                        text = context.getString(R.string.flight_status_boardingsoon);
                        text2 = context.getString(R.string.flight_status_gate_now);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_boarding))) {
                        text = context.getString(R.string.flight_status_boarding);
                        text2 = context.getString(R.string.flight_status_gate_now);
                    } else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_finalcall))) {
                        text = context.getString(R.string.flight_status_finalcall);
                        text2 = context.getString(R.string.flight_status_gate_now);
                    }else if (flightCardEntity.statusAndLocation.status.contains(context.getString(R.string.flight_status_gateclosed))) {
                        text = context.getString(R.string.flight_status_gateclosed);
                    }else if (flightCardEntity.statusAndLocation.status.contains(CoreData.FLIGHT_STATUS_NOSTATUS) || flightCardEntity.statusAndLocation.status.contains(CoreData.FLIGHT_STATUS_ESTAT)) {
                        // no status text to show
                    } else {
                        if(flightCardEntity.statusAndLocation.reclaimBelt==null||flightCardEntity.statusAndLocation.reclaimBelt.length()!=0) {
                            if (isTime(flightCardEntity.statusAndLocation.status.replace(" ", ""))) {
                            } else {
                            }
                        }else{
                            text = context.getString(R.string.flight_status_atgate_luggage_assigned);
                        }
                    }
                } else {
                    if (!Boolean.parseBoolean(flightCardEntity.arrival)) {
                        if (flightCardEntity.statusAndLocation.gate.length() == 0) {
                            if (!TextUtils.isEmpty(flightCardEntity.statusAndLocation.lastGate)) {
                                text = context.getString(R.string.flight_status_boarding_gate_new);
                            } else {
                                text = context.getString(R.string.flight_status_boarding_gate_assigned);
                            }
                        } else if (Integer.parseInt(flightCardEntity.statusAndLocation.gate) > 500 && Integer.parseInt(flightCardEntity.statusAndLocation.gate) < 511) {
                            text = context.getString(R.string.flight_status_gate_sufficient);
                        } else if (flightCardEntity.statusAndLocation.gate.length() > 0 && !TextUtils.isEmpty(flightCardEntity.statusAndLocation.lastGate)) {
                            text = context.getString(R.string.flight_status_gate_changed);
                        }
                    } else {
                        if(flightCardEntity.statusAndLocation.reclaimBelt!=null&&flightCardEntity.statusAndLocation.reclaimBelt.length()==0) {
                            text = context.getString(R.string.flight_status_atgate_luggage_assigned);
                        }
                    }
                }
            }
        }
        return createStringArr(text, text2);
    }

    /**
     * Index 0 holds the main status text and index 1 the extra line, and callers read them by
     * position.
     */
    public static String[] createStringArr(String mainStatusText, String extraText){
        return new String[] {mainStatusText, extraText};
    }

    /**
     * Whole-string match of exactly two digits, a colon and two digits, so "09:30" passes while
     * "9:30" or "09:30est" fail. Callers strip spaces first, so "09 : 30" also passes. An
     * exception, such as from a null input, is printed and gives false.
     */
    public static boolean isTime(String time) {
        try {
            Matcher matcher = Pattern.compile("\\d\\d:\\d\\d").matcher(time);
            return matcher.matches();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike isTime, this searches rather than matching the whole string, returning the first
     * hh:mm-shaped run anywhere. For example, "Est 14:30 05/06" gives "14:30". No match, or an
     * exception, gives "".
     */
    public static String getEstTime(String time) {
        try {
            Matcher matcher = Pattern.compile("\\d\\d:\\d\\d").matcher(time);
            if(matcher.find())
                return matcher.group(0);
            else
                return "";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Same search for a dd/dd-shaped run, so "Est 14:30 05/06" gives "05/06". Exceptions here are
     * swallowed without printing and return "".
     */
    public static String getDayInStatus(String status) {
        try {
            Matcher matcher = Pattern.compile("\\d\\d/\\d\\d").matcher(status);
            if(matcher.find())
                return matcher.group(0);
            else
                return "";
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * format is compiled as a regular expression and the first match in src is returned. It
     * returns "" when nothing matches or when the pattern or input makes compiling or matching
     * throw.
     */
    public static String getStrByFormat(String format, String src) {
        try {
            String res;
            Matcher matcher = Pattern.compile(format).matcher(src);
            if (matcher.find())
                res = matcher.group(0);
            else
                res = "";
            return res;
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Turns a string of gate letters into space-separated zone numbers, skipping letters not
     * listed; null or empty input gives "--".
     */
    public static String getDropOffZone(String st) {
        String ddz = "";
        if (st == null)
            ddz = "--";
        else if (TextUtils.isEmpty(st))
            ddz = "--";
        else {
            for (int i = 0; i < st.length(); i++) {
                String tmp = "";
                if (st.charAt(i) == 'A' || st.charAt(i) == 'B' || st.charAt(i) == 'C') {
                    // Zone 1 is added at most once: "ADA" gives "1 2" because the second A finds
                    // "1" already present. Other zones can repeat, so "DD" gives "2 2".
                    if (!ddz.contains("1"))
                        tmp = "1";
                } else if (st.charAt(i) == 'D' || st.charAt(i) == 'E') {
                    tmp = "2";
                } else if (st.charAt(i) == 'F' || st.charAt(i) == 'G') {
                    tmp = "3";
                } else if (st.charAt(i) == 'H' || st.charAt(i) == 'J' || st.charAt(i) == 'K') {
                    tmp = "4";
                } else if (st.charAt(i) == 'N') {
                    tmp = "5";
                } else if (st.charAt(i) == 'P') {
                    tmp = "6";
                } else if (st.charAt(i) == 'Q') {
                    tmp = "7";
                }
                // Unlisted letters leave tmp empty, so no extra space is added and "XB" gives "1".
                // A non-empty string with no listed letters returns "" rather than "--".
                if (tmp.length() == 0) {
                    continue;
                }
                if (ddz.length() == 0) {
                    ddz = tmp;
                } else {
                    ddz += " " + tmp;
                }
            }
        }
        return ddz;
    }

    /**
     * True only for exact, case-sensitive equality with the final-call resource string, not the
     * substring match getDisplayStatus uses.
     */
    public static boolean viewBeedFlash(Context context, String des){
        return des.equals(context.getString(R.string.flight_status_finalcall));
    }

    /**
     * Each call returns a new animation that fades alpha from 0 to 1 over 500 ms after a 20 ms
     * start offset. REVERSE mode with INFINITE repeats makes it fade in and out until the view's
     * animation is cleared.
     */
    public static Animation setTextBlinkingAnimation() {

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setStartOffset(20);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);

        return animation;
    }

    /**
     * Returns true if the result code is not a success, or if the current epoch time is more than
     * FLIGHT_EXPIRE_TIME_IN_MS milliseconds past the flight's time.
     */
    public static boolean checkFlightExpired(FlightDetailResponseObject responseObject) {
        // A null result or resultCode throws inside this try and is ignored, so the time check
        // below still runs.
        try {
            String resultCode = responseObject.result.resultCode;
            // 100 is success; any other result code counts as expired
            if(!resultCode.equals("100")) {
                return true;
            }

        } catch (Exception ignored) {}

        // The date text is built in one of four ways. With no time and no day, it uses data.date
        // plus the scheduled time. With a day but no time, it prefers lastEstDate with brackets
        // removed and slashes turned to dashes, and otherwise uses the day plus the current year.
        // With both a time and a day, it uses that day and the current year. With a time alone, it
        // uses data.date. For example, status "14:30 05/06" passes "05-06-" plus the current year
        // to convertFromMMToMMM and appends " 14:30".
        try {
            final String status =  responseObject.data.statusAndLocation.status;
            String est_time = getEstTime(status);
            String est_day = getDayInStatus(status);
            String date = "";
            if(TextUtils.isEmpty(est_time)){
                if(TextUtils.isEmpty(est_day))
                    date= responseObject.data.date + " " + responseObject.data.scheduledInfo.time;
                else{
                    String lastest_day = responseObject.data.statusAndLocation.lastEstDate;//check if it got lastEstDate
                    if(!StringUtils.isBlank(lastest_day))
                        date= DateUtils.convertFromMMToMMM(lastest_day.replace("(","").replace(")","").replaceAll("/", "-")) + " " + responseObject.data.scheduledInfo.time;
                    else
                        date= DateUtils.convertFromMMToMMM(est_day.replace("/", "-") + "-" + Calendar.getInstance().get(Calendar.YEAR)) + " " + responseObject.data.scheduledInfo.time;}
            }else{
                if(!TextUtils.isEmpty(est_day)){
                    Calendar cal = Calendar.getInstance();
                    date= DateUtils.convertFromMMToMMM(est_day.replaceAll("/", "-") + "-" + cal.get(Calendar.YEAR)) + " " + est_time;
                }else{
                    date=responseObject.data.date + " " + est_time;
                }
            }
            // CoreData.epoch_time is multiplied by 1000 before subtracting. The flight counts as
            // expired only when the gap exceeds three hours, and a flight time still ahead gives a
            // negative gap and false.
            long time = DateUtils.getEpochFromDateTime(date);
            long difference = CoreData.epoch_time * 1000L - time;
            if(difference > FLIGHT_EXPIRE_TIME_IN_MS)
                return true;
            else
                return false;
        } catch (Exception ignored) {}

        // Reached only when building or parsing the date threw, so unparseable data is reported as
        // not expired.
        return false;
    }

}
