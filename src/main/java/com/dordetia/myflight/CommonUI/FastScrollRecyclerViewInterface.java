/*
 * Declares one method, getMapIndex, through which implementers hand out a map from String keys to
 * Integer values.
 */
package com.dordetia.myflight.CommonUI;

import java.util.HashMap;

public interface FastScrollRecyclerViewInterface {
    HashMap<String, Integer> getMapIndex();
}
