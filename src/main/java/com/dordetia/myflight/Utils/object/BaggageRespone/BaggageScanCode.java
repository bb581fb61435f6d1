/*
 * Holds one package-private code string; the class declares no methods to read or set it.
 */
package com.dordetia.myflight.Utils.object.BaggageRespone;

public class BaggageScanCode {

    String code;
}
