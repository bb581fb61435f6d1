package com.fensara.mapsdk.external;

import java.util.Set;

/**
 * Receives the flight status results gathered by a background retrieval job.
 */
public interface RetrieveFlightStatusBackgroundJobCallback {

    /**
     * Called with the retrieved flight status
     * @param resultSet result set of the flight status
     */
    void onRetrieveFlightStatus(Set<String> resultSet);

}
