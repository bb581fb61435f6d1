/*
 * Wraps one current observation: time strings, a weather text, temperatures in both scales and an
 * icon.
 */
package com.dordetia.myflight.Utils.object;

public class WeatherObject {

    public Current_observation current_observation;

    public static class Current_observation {

        public String observation_time_rfc822;
        public String local_epoch;
        public String weather;
        public String temp_c;
        public String temp_f;
        public String icon;


    }
}
