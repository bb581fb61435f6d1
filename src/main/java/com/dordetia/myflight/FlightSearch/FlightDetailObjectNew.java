package com.dordetia.myflight.FlightSearch;

/**
 * Element type of the filtered lists that FilterResultCallback.afterFilter(List) hands to the tab
 * list screen. The flight list pages report their filter results by count, so no list of these is
 * built.
 */
public class FlightDetailObjectNew {
}
