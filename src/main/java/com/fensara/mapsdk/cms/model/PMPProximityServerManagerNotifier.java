/*
 * Callback for a proximity server request: one method reports failure, the other success with its
 * result.
 */
package com.fensara.mapsdk.cms.model;

public interface PMPProximityServerManagerNotifier {
    void didFailure();

    void didSuccess(Object object);
}
