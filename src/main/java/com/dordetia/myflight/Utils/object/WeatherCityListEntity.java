package com.dordetia.myflight.Utils.object;

/**
 * The place found for a city name (api/weather/GetLocationByCity): its coordinates and, for a city
 * with an airport, the airport's IATA code.
 */
public class WeatherCityListEntity {

    private CityLocation result;

    public CityLocation getResult() {
        return result;
    }

    public static class CityLocation {
        private String iata;
        private double latitude;
        private double longitude;

        public String getIata() {
            return iata;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
