/*
 * Declares an empty smart parking class that has no fields or methods.
 */
package com.dordetia.myflight.SmartParking;

public class SmartParkPaymendActivity {
}
