/*
 * Stores one time reading with Celsius and Fahrenheit values as separate strings. Each field is
 * set on its own, and nothing converts one temperature into the other.
 */
package com.dordetia.myflight.Utils.object;

public class WeatherDBObject {
    private String time;
    private String centigrade;
    private String fahrenheit;

    public void setTime(String time) {
        this.time = time;
    }

    public void setCentigrade(String centigrade) {
        this.centigrade = centigrade;
    }

    public String getTime() {
        return time;
    }

    public String getCentigrade() {
        return centigrade;
    }

    public String getFahrenheit() {
        return fahrenheit;
    }

    public void setFahrenheit(String fahrenheit) {
        this.fahrenheit = fahrenheit;
    }
}
