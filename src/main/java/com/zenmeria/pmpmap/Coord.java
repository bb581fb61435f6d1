package com.zenmeria.pmpmap;

/**
 * The map camera: zoom scale and rotation in degrees. The native map scene fills and reads it.
 */
public class Coord {
    public float scale;
    public float rotation;
}
