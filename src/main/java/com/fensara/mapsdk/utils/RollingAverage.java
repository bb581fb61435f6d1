/*
 * Keeps the last N x/y samples in a circular buffer and averages them; the accuracy value is
 * stored alongside but never enters the averages.
 */
package com.fensara.mapsdk.utils;

import java.util.ArrayList;

public class RollingAverage {
    private ArrayList<Double> xValues = null;
    private ArrayList<Double> yValues = null;
    /**
     * Counts every add ever made; the slot written is cursor modulo capacity, and the divisor
     * becomes capacity once cursor reaches it.
     */
    private int cursor = 0;
    private int capacity = 0;
    private int accuracy = 0;

    public RollingAverage(int pNumberOfPoints) {
        xValues = new ArrayList<Double>(pNumberOfPoints);
        for( int i=0; i<pNumberOfPoints; i++) {
            xValues.add(0.0D);
        }
        yValues = new ArrayList<Double>(pNumberOfPoints);
        for( int i=0; i<pNumberOfPoints; i++) {
            yValues.add(0.0D);
        }
        cursor = 0;
        capacity = pNumberOfPoints;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void add(double x, double y) {
        // A capacity of 0 makes this modulo throw ArithmeticException; once the buffer is full,
        // the oldest sample is overwritten.
        int pos = (cursor++) % capacity; // find the insertion position
        xValues.set(pos, x);
        yValues.set(pos, y);
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public double averageX() {
        double total = 0.0D;
        for (double x : xValues) {
            total += x;
        }
        // Unfilled slots hold 0, so the sum stays correct: with capacity 3, adding 1 and 2 gives
        // 3/2=1.5, then adding 3 and 4 leaves [4,2,3] and 9/3=3. Before any add the divisor is 0
        // and the result is NaN.
        int count = cursor > (capacity - 1) ? capacity : cursor;
        return total / (count);
    }

    public double averageY() {
        double total = 0.0D;
        for (double y : yValues) {
            total += y;
        }
        int count = cursor > (capacity - 1) ? capacity : cursor;
        return total / (count);
    }

}
