/*
 * Holds the values carried by one push notification, such as title, text, a type, links, flight
 * and gate details, plus a flag telling whether the app was running. Every field is read and set
 * through plain getters and setters that do no checks. Implementing Serializable lets the whole
 * object travel as one value through Java serialization.
 */
package com.dordetia.myflight.Utils.object;

import java.io.Serializable;

public class AppPushForward implements Serializable {

    /**
     * Fields have package access, so classes in the same package can read or change them without
     * going through the setters.
     */
    String title;
    String content;
    String type;
    String url;
    String flightRecID;
    String flightID;
    /**
     * An array, so one notification can carry several gate values; it stays null until set.
     */
    String[] gate;
    String flightGID;
    String flightDepArr;
    String flightDescription, cpActionUrl;
    /**
     * Defaults to false until setAppRunning is called.
     */
    boolean isAppRunning;

    public boolean isAppRunning() {
        return isAppRunning;
    }

    public void setAppRunning(boolean appRunning) {
        isAppRunning = appRunning;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * object.
     */
    public String[] getGate() {
        return gate;
    }

    /**
     * Keeps the passed array without copying it, so later edits to that array by the caller change
     * this object's gates too.
     */
    public void setGate(String[] gate) {
        this.gate = gate;
    }

    public String getFlightRecID() {
        return flightRecID;
    }

    public void setFlightRecID(String flightRecID) {
        this.flightRecID = flightRecID;
    }

    public String getFlightID() {
        return flightID;
    }

    public void setFlightID(String flightID) {
        this.flightID = flightID;
    }

    public String getFlightGID() {
        return flightGID;
    }

    public void setFlightGID(String flightGID) {
        this.flightGID = flightGID;
    }

    public String getFlightDepArr() {
        return flightDepArr;
    }

    public void setFlightDepArr(String flightDepArr) {
        this.flightDepArr = flightDepArr;
    }

    public String getFlightDescription() {
        return flightDescription;
    }

    public void setFlightDescription(String flightDescription) {
        this.flightDescription = flightDescription;
    }

    public String getCpActionUrl() {
        return cpActionUrl;
    }

    public void setCpActionUrl(String cpActionUrl) {
        this.cpActionUrl = cpActionUrl;
    }
}
