/*
 * Plain data holder for one flight, read by DetailsFragment to fill its views and build its click
 * message.
 */
package com.dordetia.myflight;

import java.util.ArrayList;

public class FlightObject {
    public String Type;
    public String Location;
    public String Status;
    public String Time;
    public String Date;
    public ArrayList<String> Number_List;
    public String Gate;
    public String Id;
}
