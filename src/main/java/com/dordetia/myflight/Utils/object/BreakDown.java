/*
 * The four fields are only read through getters and travel between components as a Parcelable.
 * writeToParcel writes them in a fixed order: description, unit price, quantity, amount. The
 * Parcel constructor must read them back in that same order and with the same types.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One charge line of an instant parking order: what it is for, the unit price, the quantity and
 * the line's amount.
 */
public class BreakDown implements Parcelable {
    private String unitDescription;
    private double unitPrice;
    private int quantity;
    private double unitAmount;

    public String getUnitDescription() {
        return unitDescription;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getUnitAmount() {
        return unitAmount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitDescription);
        // Writing order is string, double, int, double; the constructor below reads in exactly
        // this sequence.
        dest.writeDouble(this.unitPrice);
        dest.writeInt(this.quantity);
        dest.writeDouble(this.unitAmount);
    }

    /**
     * Reordering or retyping a read here without changing writeToParcel would shift every later
     * value, for example reading the quantity's bytes as part of a double.
     */
    protected BreakDown(Parcel in) {
        this.unitDescription = in.readString();
        this.unitPrice = in.readDouble();
        this.quantity = in.readInt();
        this.unitAmount = in.readDouble();
    }

    /**
     * Android uses CREATOR to rebuild BreakDown objects, and arrays of them, from a Parcel.
     */
    public static final Creator<BreakDown> CREATOR = new Creator<BreakDown>() {
        @Override
        public BreakDown createFromParcel(Parcel source) {
            return new BreakDown(source);
        }

        @Override
        public BreakDown[] newArray(int size) {
            return new BreakDown[size];
        }
    };
}
