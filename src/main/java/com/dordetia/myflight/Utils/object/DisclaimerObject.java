/*
 * Holds two public string fields, result and succcess, with no logic.
 */
package com.dordetia.myflight.Utils.object;

public class DisclaimerObject {
    public String result;
    public String succcess;
}
