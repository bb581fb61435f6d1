/*
 * Same nested shape as CarParkResponseObject, a status plus a result of charges and spaces, but
 * built from separate types, so values cannot be passed between the two classes. Every nested type
 * here except ChargeCarPark is a non-static inner class, and the motorcycle and private car groups
 * stop at carpark5.
 */
package com.dordetia.myflight.Utils.object;

import java.util.List;

public class CarParkResponseObject_backup {

    public int status;
    public Result result;

    /**
     * Non-static, like Charge, Space and the other types below it, so each one needs an enclosing
     * instance when built with new.
     */
    public class Result {

        public Charge charge;
        public Space space;
    }

    public class Charge {
        public List<ChargeContent> contents;
        public Motorcycles motorcycles;
        public PrivateCar private_cars;
        public LightGoodsVehicle light_goods_vehicle;


    }

    public class ChargeContent {
        public String title;
        public String detail;
        public int id;
    }

    /**
     * Lists five car parks and has no carpark6 field.
     */
    public class Motorcycles {
        public ChargeCarPark carpark1;
        public ChargeCarPark carpark2;
        public ChargeCarPark carpark4_indoor;
        public ChargeCarPark carpark4_outdoor;
        public ChargeCarPark carpark5;
    }

    public class PrivateCar {
        public ChargeCarPark carpark1;
        public ChargeCarPark carpark2;
        public ChargeCarPark carpark4_indoor;
        public ChargeCarPark carpark4_outdoor;
        public ChargeCarPark carpark5;
    }

    /**
     * Only carpark3, matching the light goods group in CarParkResponseObject.
     */
    public class LightGoodsVehicle {
        public ChargeCarPark carpark3;

    }

    /**
     * The only static nested type here, so it can be built on its own through its constructor.
     */
    public static class ChargeCarPark{
        public String charge_hourly;
        public String charge_daily;
        public String charge_monthly;
        public String charge_longterm;
        public String name;

        /**
         * Arguments in order: hourly, daily, monthly and long-term prices, then the name.
         */
        public ChargeCarPark(String charge_hourly, String charge_daily, String charge_monthly, String charge_longterm,String name) {
            this.charge_hourly = charge_hourly;
            this.charge_daily = charge_daily;
            this.charge_monthly = charge_monthly;
            this.charge_longterm = charge_longterm;
            this.name = name;
        }
    }

    public class Space {
        public List<SpaceContent> contents;
        public long lastUpdatedTime;

        public String message;
        public boolean showMessage;

        /**
         * The same five car parks as the charge groups above.
         */
        public SpaceCarPark carpark1;
        public SpaceCarPark carpark2;
        public SpaceCarPark carpark4_outdoor;
        public SpaceCarPark carpark4_indoor;
        public SpaceCarPark carpark5;

    }

    public class SpaceCarPark {
        public String hourly;
        public String daily;
    }

    public class SpaceContent {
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
