/*
 * Holds three package-visible coordinates and supplies Euclidean distance and a step from one
 * point toward another.
 */
package com.fensara.mapsdk.location;

public class Point3D {
    double x;
    double y;

    public Point3D(double x, double y, double z){
        this.x =x;
        this.y =y;
        this.z =z;
    }

    public static final Point3D ORIGIN = new Point3D(0, 0, 0);

    double z;

    /**
     * Scale is the wanted distance over the length of AB, so A=(0,0,0), B=(3,4,0) and distance 2
     * give scale 2/5=0.4 and the point (1.2,1.6,0); squaring drops the distance's sign, and equal
     * A and B give NaN coordinates.
     */
    static Point3D interpolate(Point3D A, Point3D B, double distanceKilometers) {
        Point3D origin = ORIGIN;

        double floatAfrL = (Math.pow(B.x - A.x, 2) + Math.pow(B.y - A.y, 2) + Math.pow(B.z - A.z, 2));
        double scale = Math.sqrt (Math.pow(distanceKilometers, 2) / floatAfrL);
        return new Point3D(A.x + (B.x - A.x) * scale, A.y + (B.y - A.y) * scale, A.z + (B.z - A.z) * scale);
    }

    public double getX() {

        return x;
    }

    double distanceTo(Point3D B) {

        return Math.sqrt(Math.pow(B.x - this.x, 2) + Math.pow(B.y - this.y, 2) + Math.pow(B.z - this.z, 2));
    }

    public double getY() {

        return y;
    }
}
