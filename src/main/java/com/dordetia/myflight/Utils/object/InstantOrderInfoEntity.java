/*
 * Carries a payment request (a reference number, a second reference string, a hash string, an int
 * amount and a currency) as a Parcelable with plain getters and setters. writeToParcel and the
 * protected Parcel constructor share one field order, which the CREATOR relies on to rebuild the
 * object.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

public class InstantOrderInfoEntity implements Parcelable {

    private String paymentRefNo;
    private String refNoForPay;
    private String secureHash;
    /**
     * Primitive int, so 0 until set; it is the fourth parcel slot and the only one written with
     * writeInt.
     */
    private int paymentAmt;
    private String paymentCurrency;

    public String getPaymentRefNo() {
        return paymentRefNo;
    }

    public void setPaymentRefNo(String paymentRefNo) {
        this.paymentRefNo = paymentRefNo;
    }

    public String getRefNoForPay() {
        return refNoForPay;
    }

    public void setRefNoForPay(String refNoForPay) {
        this.refNoForPay = refNoForPay;
    }

    public String getSecureHash() {
        return secureHash;
    }

    public void setSecureHash(String secureHash) {
        this.secureHash = secureHash;
    }

    public int getPaymentAmt() {
        return paymentAmt;
    }

    public void setPaymentAmt(int paymentAmt) {
        this.paymentAmt = paymentAmt;
    }

    public String getPaymentCurrency() {
        return paymentCurrency;
    }

    public void setPaymentCurrency(String paymentCurrency) {
        this.paymentCurrency = paymentCurrency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is String, String, String, int, String; the constructor below reads in that exact
        // order, so changing one side alone misreads every field after the change.
        dest.writeString(this.paymentRefNo);
        dest.writeString(this.refNoForPay);
        dest.writeString(this.secureHash);
        dest.writeInt(this.paymentAmt);
        dest.writeString(this.paymentCurrency);
    }

    /**
     * Leaves all four Strings null and paymentAmt 0.
     */
    public InstantOrderInfoEntity() {
    }

    protected InstantOrderInfoEntity(Parcel in) {
        this.paymentRefNo = in.readString();
        this.refNoForPay = in.readString();
        this.secureHash = in.readString();
        this.paymentAmt = in.readInt();
        this.paymentCurrency = in.readString();
    }

    /**
     * Public static field required by Parcelable; createFromParcel calls the protected constructor
     * and newArray returns an array of nulls.
     */
    public static final Creator<InstantOrderInfoEntity> CREATOR = new Creator<InstantOrderInfoEntity>() {
        @Override
        public InstantOrderInfoEntity createFromParcel(Parcel source) {
            return new InstantOrderInfoEntity(source);
        }

        @Override
        public InstantOrderInfoEntity[] newArray(int size) {
            return new InstantOrderInfoEntity[size];
        }
    };
}
