/*
 * Collects four lists for the home cards: flights as FlightCardEntity, parking as
 * SmartParkInfoEntity, reminders as InboxMessageEntity and bubbles as BubbleEntity. Each getter
 * returns the stored list itself and each setter keeps the caller's list, so a change made through
 * either reference shows in both. All four lists are null until set.
 */
package com.dordetia.myflight.Utils.object;

import com.dordetia.myflight.Utils.FlightCardEntity;

import java.util.List;

public class HomeCardEntity {

    private List<FlightCardEntity> FLIGHTS;
    private List<SmartParkInfoEntity> PARKING;
    private List<InboxMessageEntity> REMIND;
    private List<BubbleEntity> BUBBLES;

    public List<FlightCardEntity> getFLIGHTS() {
        return FLIGHTS;
    }

    public void setFLIGHTS(List<FlightCardEntity> FLIGHTS) {
        this.FLIGHTS = FLIGHTS;
    }

    public List<SmartParkInfoEntity> getPARKING() {
        return PARKING;
    }

    public void setPARKING(List<SmartParkInfoEntity> PARKING) {
        this.PARKING = PARKING;
    }

    public List<InboxMessageEntity> getREMIND() {
        return REMIND;
    }

    public void setREMIND(List<InboxMessageEntity> REMIND) {
        this.REMIND = REMIND;
    }

    public List<BubbleEntity> getBUBBLES() {
        return BUBBLES;
    }

    public void setBUBBLES(List<BubbleEntity> BUBBLES) {
        this.BUBBLES = BUBBLES;
    }
}
