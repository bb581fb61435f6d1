/*
 * Receives a filter's outcome: the matching list, the result count, an update time, or a request
 * to clear the text.
 */
package com.dordetia.myflight.FlightSearch;

import java.util.List;

public interface FilterResultCallback<T> {
    void afterFilter(List<T> list);

    void onUpdateTime(long time);

    void afterFilter(int size);

    void clearText();
}
