/*
 * Holds a flight's identifier, gate and scheduled time, and orders flights by that time with
 * undated entries last.
 */
package com.zenmeria.flight;

import java.util.Date;

public class FlightEntry implements Comparable{
    public FlightEntry(String id,String gate,Date scheduledDateTime){
        this.globalObjectId = id;
        this.gate = gate;
        this.scheduledDateTime = scheduledDateTime;
    }

    public int compareDate(FlightEntry p2)
    {
        // An entry without a scheduled time sorts after those with one.
        if (this.scheduledDateTime == null || p2.scheduledDateTime == null)
            return Boolean.compare(this.scheduledDateTime == null, p2.scheduledDateTime == null);
        return this.scheduledDateTime.compareTo(p2.scheduledDateTime);
    }

    private String globalObjectId;
    private String gate;
    private Date scheduledDateTime;
    public Date getScheduledDateTime(){return scheduledDateTime;}

    @Override
    public int compareTo(Object another) {
        // Comparable is raw, so the argument is cast, and anything other than a FlightEntry throws
        // ClassCastException.
        return this.compareDate((FlightEntry)another);
    }
}
