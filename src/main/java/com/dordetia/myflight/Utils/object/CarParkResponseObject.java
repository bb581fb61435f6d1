/*
 * Models a car park response: a status and a result holding charges and free spaces. Charges come
 * as general text entries plus per-car-park prices for motorcycles, private cars and light goods
 * vehicles. Spaces come as text entries, an update time, an optional message, and hourly and daily
 * values per car park.
 */
package com.dordetia.myflight.Utils.object;

import java.util.List;

public class CarParkResponseObject {

    public int status;
    public Result result;

    /**
     * Unlike the other nested types it is non-static, so creating one with new needs an enclosing
     * CarParkResponseObject.
     */
    public class Result {
        public Charge charge;
        public Space space;
    }

    public static class Charge {
        public List<ChargeContent> contents;
        public Motorcycles motorcycles;
        public PrivateCar private_cars;
        /**
         * Only one car park, carpark3, is listed for light goods vehicles.
         */
        public LightGoodsVehicle light_goods_vehicle;

    }

    public static class ChargeContent {
        public String title;
        public String detail;
        public int id;
    }

    public static class Motorcycles {
        public ChargeCarPark carpark1;
        public ChargeCarPark carpark2;
        public ChargeCarPark carpark4_indoor;
        public ChargeCarPark carpark4_outdoor;
        public ChargeCarPark carpark5;
        public ChargeCarPark carpark6;
    }

    public static class PrivateCar {
        public ChargeCarPark carpark1;
        public ChargeCarPark carpark2;
        public ChargeCarPark carpark4_indoor;
        public ChargeCarPark carpark4_outdoor;
        public ChargeCarPark carpark5;
        public ChargeCarPark carpark6;
    }

    public static class LightGoodsVehicle {
        public ChargeCarPark carpark3;

    }

    public static class ChargeCarPark{
        public String charge_hourly;
        public String charge_daily;
        public String charge_monthly;
        public String charge_longterm;
        public String name;

        /**
         * Takes the four prices first and the name last, in that order; all are strings, so a
         * price can be text rather than a number.
         */
        public ChargeCarPark(String charge_hourly, String charge_daily, String charge_monthly, String charge_longterm,String name) {
            this.charge_hourly = charge_hourly;
            this.charge_daily = charge_daily;
            this.charge_monthly = charge_monthly;
            this.charge_longterm = charge_longterm;
            this.name = name;
        }
    }

    public static class Space {
        public List<SpaceContent> contents;
        public long lastUpdatedTime;

        public String message;
        public boolean showMessage;

        /**
         * Space figures cover five car parks; carpark3 and carpark6 appear only under charges.
         */
        public SpaceCarPark carpark1;
        public SpaceCarPark carpark2;
        public SpaceCarPark carpark4_outdoor;
        public SpaceCarPark carpark4_indoor;
        public SpaceCarPark carpark5;

    }

    /**
     * Both values are strings, so any number in them must be parsed before it is compared.
     */
    public static class SpaceCarPark {
        public String hourly;
        public String daily;
    }

    public static class SpaceContent {
        public int id;
        public String description;
        public String title;
        public String detail;
        public String image;
        public String url;
        public String thumbnail;
        public String bottom_link;
        public String is_link;

    }

}
