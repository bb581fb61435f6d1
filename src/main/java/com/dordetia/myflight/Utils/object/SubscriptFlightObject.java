/*
 * Bundles five public identifier strings, all given through one constructor, to be sent together
 * as a single object.
 */
package com.dordetia.myflight.Utils.object;

public class SubscriptFlightObject {

    public String token;
    public String GOID;
    public String LocalId;
    public String externalUserId;
    public String deviceId;

    public SubscriptFlightObject(String token, String GOID, String localId, String externalUserId, String deviceId) {
        this.token = token;
        this.GOID = GOID;
        // The parameter is named localId, so the capitalised field LocalId is not shadowed and
        // needs no this.
        LocalId = localId;
        this.externalUserId = externalUserId;
        this.deviceId = deviceId;
    }
}
