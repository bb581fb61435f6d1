/*
 * Callbacks for flight-detail requests and for leaving or rejoining a route.
 */
package com.zenmeria.pmpmap;

public interface PMPAugmentedRealityCallback {
            
	public void onRequestShowFlightDetails(String flightNumber, String iataCode);
    public void onAwayFromRoute();
    public void onReturnToRoute();
    
}
