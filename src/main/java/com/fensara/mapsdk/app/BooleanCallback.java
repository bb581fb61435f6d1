/*
 * Serializable callback that receives a single boolean value whenever the watched state changes.
 */
package com.fensara.mapsdk.app;

import java.io.Serializable;

public interface BooleanCallback extends Serializable {

    void onChanged(boolean watched);
}
