package com.dordetia.myflight.Weather;

/**
 * One row of the forecast list: a place with its icon and its low and high temperatures.
 */
public class WeatherItem {

    private String name;
    private String icon;
    private String lowTemp;
    private String hightTemp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(String lowTemp) {
        this.lowTemp = lowTemp;
    }

    public String getHightTemp() {
        return hightTemp;
    }

    public void setHightTemp(String hightTemp) {
        this.hightTemp = hightTemp;
    }
}
