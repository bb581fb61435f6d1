/*
 * Maps the four-day forecast into fixed fields day1 to day4 rather than a list, so code picks a
 * day by its getter. Each WeatherDay holds strings for the low, the high and the icon code, plus a
 * daypart that stays null when the reply omits it. Each WeatherAllDay holds four WeatherDayPart
 * entries, any of which may be null. All readings are strings, so callers must parse temperatures
 * before any arithmetic.
 */
package com.dordetia.myflight.Utils.object;

/**
 * The four-day forecast for one place (api/weather/GetDataByLocation): day1 is today. Each day has
 * its range and icon code and, when asked for with isShowDaypart, its night, morning, afternoon and
 * evening parts (today keeps only the parts still to come).
 */
public class ThirdWeatherListEntity {

    private WeatherResult result;

    public WeatherResult getResult() {
        return result;
    }

    public static class WeatherResult {
        private WeatherDay day1;
        private WeatherDay day2;
        private WeatherDay day3;
        private WeatherDay day4;

        public WeatherDay getDay1() {
            return day1;
        }

        public WeatherDay getDay2() {
            return day2;
        }

        public WeatherDay getDay3() {
            return day3;
        }

        public WeatherDay getDay4() {
            return day4;
        }
    }

    public static class WeatherDay {
        /**
         * Strings as received, for example "21"; parse them before comparing the low with the
         * high.
         */
        private String temperature_min;
        private String temperature_max;
        private String icon_code;
        private WeatherAllDay daypart;

        public String getTemperature_min() {
            return temperature_min;
        }

        public String getTemperature_max() {
            return temperature_max;
        }

        public String getIcon_code() {
            return icon_code;
        }

        public WeatherAllDay getDaypart() {
            return daypart;
        }
    }

    public static class WeatherAllDay {
        /**
         * For day1, parts that have already passed may be null, so each getter's result needs a
         * null check.
         */
        private WeatherDayPart night;
        private WeatherDayPart morning;
        private WeatherDayPart afternoon;
        private WeatherDayPart evening;

        public WeatherDayPart getNight() {
            return night;
        }

        public WeatherDayPart getMorning() {
            return morning;
        }

        public WeatherDayPart getAfternoon() {
            return afternoon;
        }

        public WeatherDayPart getEvening() {
            return evening;
        }
    }

    public static class WeatherDayPart {
        private String description;
        private String temperature;
        private String humidity;
        private String icon_code;

        public String getDescription() {
            return description;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getHumidity() {
            return humidity;
        }

        /**
         * Spelled with a capital C, unlike WeatherDay's getIcon_code; both return a field named
         * icon_code.
         */
        public String getIcon_Code() {
            return icon_code;
        }
    }
}
