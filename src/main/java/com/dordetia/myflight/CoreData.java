/*
 * Global SHAPE string plus the shape constants layout code compares against it.
 */
package com.dordetia.myflight;

public class CoreData {
    public static String SHAPE = "";
    public static String RECTANGLE = "RECTANGLE";
    public static String ROUND = "ROUND";
    public static String ROUNDMOTO = "ROUND-MOTO";
}
