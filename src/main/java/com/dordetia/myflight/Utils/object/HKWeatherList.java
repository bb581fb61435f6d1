/*
 * Models a weather reply. HKWeatherList holds an int status and one HKWeatherResult, which holds
 * today's reading as an HKWeatherToday and a list of HKWeather entries under day4. Fields are
 * private and reached only through getters and setters, which store and return references without
 * copying, so the list from getDay4 is the same list the result holds. Each toString nests its
 * children's toString, so printing the top object prints the whole reply. All classes are
 * Serializable, so the nested objects must stay Serializable for the outer one to serialise.
 */
package com.dordetia.myflight.Utils.object;

import java.io.Serializable;
import java.util.List;

public class HKWeatherList implements Serializable {

    /**
     * status is a primitive int, so it reads 0 when nothing sets it, which cannot be told apart
     * from a real status of 0.
     */
    private int status;
    private HKWeatherResult result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public HKWeatherResult getResult() {
        return result;
    }

    public void setResult(HKWeatherResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // status is numeric and written without quotes. Status 0 with no result yields
        // {"status":0,"result":null}.
        return "{" +
                "\"status\":" + status +
                ",\"result\":" + result +
                '}';
    }

    public static class HKWeatherResult implements Serializable {

        private HKWeatherToday today;
        /**
         * Null until setDay4 runs, and toString then prints null. Once set, the list prints as [a,
         * b], using each HKWeather's own toString.
         */
        private List<HKWeather> day4;

        public HKWeatherToday getToday() {
            return today;
        }

        public void setToday(HKWeatherToday today) {
            this.today = today;
        }

        public List<HKWeather> getDay4() {
            return day4;
        }

        public void setDay4(List<HKWeather> day4) {
            this.day4 = day4;
        }

        @Override
        public String toString() {
            return "{\"today\":" +
                    today +
                    ",\"day4\":" +
                    day4 +
                    '}';
        }
    }

    /**
     * Today's reading. Its field names match HKWeather, but several types differ: starttime is a
     * long here and a String there, and pi, pi_n and pi_x are Strings here and ints there. Values
     * therefore cannot be copied across with plain assignment.
     */
    public static class HKWeatherToday implements Serializable {

        private String code;
        private String type;
        private String weatherdescription;
        /**
         * A long, so it defaults to 0 when unset, and toString prints it without quotes.
         */
        private long starttime;
        private String starttimeweekday;
        /**
         * cel, cel_n and cel_x are doubles, so they default to 0.0 and always print with a decimal
         * point; a value of 25 prints as 25.0.
         */
        private double cel;
        private String pi;
        private double cel_n;
        private double cel_x;
        private String pi_n;
        private String pi_x;

        public String getPi_n() {
            return pi_n;
        }

        public void setPi_n(String pi_n) {
            this.pi_n = pi_n;
        }

        public String getPi_x() {
            return pi_x;
        }

        public void setPi_x(String pi_x) {
            this.pi_x = pi_x;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getWeatherdescription() {
            return weatherdescription;
        }

        public void setWeatherdescription(String weatherdescription) {
            this.weatherdescription = weatherdescription;
        }

        public long getStarttime() {
            return starttime;
        }

        public void setStarttime(long starttime) {
            this.starttime = starttime;
        }

        public String getStarttimeweekday() {
            return starttimeweekday;
        }

        public void setStarttimeweekday(String starttimeweekday) {
            this.starttimeweekday = starttimeweekday;
        }

        public double getCel() {
            return cel;
        }

        public void setCel(double cel) {
            this.cel = cel;
        }

        public String getPi() {
            return pi;
        }

        public void setPi(String pi) {
            this.pi = pi;
        }

        public double getCel_n() {
            return cel_n;
        }

        public void setCel_n(double cel_n) {
            this.cel_n = cel_n;
        }

        public double getCel_x() {
            return cel_x;
        }

        public void setCel_x(double cel_x) {
            this.cel_x = cel_x;
        }

        @Override
        public String toString() {
            // The doubles are wrapped in quotes, so cel 25 becomes "cel":"25.0". starttime, pi_n
            // and pi_x are written bare, so a null pi_n comes out as "pi_n":null.
            return "{" +
                    "\"code\":\"" + code + '\"' +
                    ",\"type\":\"" + type + '\"' +
                    ",\"weatherdescription\":\"" + weatherdescription + '\"' +
                    ",\"starttime\":" + starttime +
                    ",\"starttimeweekday\":\"" + starttimeweekday + '\"' +
                    ",\"cel\":\"" + cel + '\"' +
                    ",\"pi\":\"" + pi + '\"' +
                ",\"cel_n\":\"" + cel_n + '\"' +
                ",\"cel_x\":\"" + cel_x + '\"' +
                ",\"pi_n\":" + pi_n +
                ",\"pi_x\":" + pi_x +
                '}';
        }
    }

    /**
     * One forecast entry in day4. The pi fields are ints here, so unlike HKWeatherToday they
     * default to 0 rather than null when nothing sets them.
     */
    public static class HKWeather implements Serializable{

        private String code;
        private String type;
        private String weatherdescription;
        /**
         * Text here, unlike the long in HKWeatherToday, so it is stored exactly as received and
         * never parsed by this class.
         */
        private String starttime;
        private String starttimeweekday;
        private double cel_n;
        private double cel_x;
        private int pi_n;
        private int pi_x;
        private double cel;
        private int pi;

        public int getPi_n() {
            return pi_n;
        }

        public void setPi_n(int pi_n) {
            this.pi_n = pi_n;
        }

        public int getPi_x() {
            return pi_x;
        }

        public void setPi_x(int pi_x) {
            this.pi_x = pi_x;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getWeatherdescription() {
            return weatherdescription;
        }

        public void setWeatherdescription(String weatherdescription) {
            this.weatherdescription = weatherdescription;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getStarttimeweekday() {
            return starttimeweekday;
        }

        public void setStarttimeweekday(String starttimeweekday) {
            this.starttimeweekday = starttimeweekday;
        }

        public double getCel() {
            return cel;
        }

        public void setCel(double cel) {
            this.cel = cel;
        }

        public int getPi() {
            return pi;
        }

        public void setPi(int pi) {
            this.pi = pi;
        }

        public double getCel_n() {
            return cel_n;
        }

        public void setCel_n(double cel_n) {
            this.cel_n = cel_n;
        }

        public double getCel_x() {
            return cel_x;
        }

        public void setCel_x(double cel_x) {
            this.cel_x = cel_x;
        }

        @Override
        public String toString() {
            // Every field is quoted here, including the ints and doubles, so pi 3 prints as
            // "pi":"3" and cel 18 as "cel":"18.0". The field order also differs from
            // HKWeatherToday, with pi_n and pi_x placed before cel_n and cel_x.
            return "{" +
                    "\"code\":\"" + code + '\"' +
                    ",\"type\":\"" + type + '\"' +
                    ",\"weatherdescription\":\"" + weatherdescription + '\"' +
                    ",\"starttime\":\"" + starttime + '\"' +
                    ",\"starttimeweekday\":\"" + starttimeweekday + '\"' +
                    ",\"cel\":\"" + cel + '\"' +
                    ",\"pi\":\"" + pi + '\"' +
                    ",\"pi_n\":\"" + pi_n + '\"' +
                    ",\"pi_x\":\"" + pi_x + '\"' +
                    ",\"cel_n\":\"" + cel_n + '\"' +
                    ",\"cel_x\":\"" + cel_x + '\"' +
                '}';
        }
    }
}
