package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The loyalty gateway's burn status for the coupons of a QR code: no order until a shop scans it,
 * then the order, "New" while it waits for the member, "Invalid" when some coupons can't be used
 * (their ids in errorCouponIds, comma separated).
 */
public class CouponOrderEntity {
    private String message;
    private OrderBean data;

    public String getMessage() {
        return message;
    }

    public OrderBean getData() {
        return data;
    }

    public static class OrderBean implements Parcelable {
        private String transactionId;
        private String status;
        private List<String> couponIds;
        private String errorCouponIds;

        public String getTransactionId() {
            return transactionId;
        }

        public String getStatus() {
            return status;
        }

        public List<String> getCouponIds() {
            return couponIds;
        }

        public String getErrorCouponIds() {
            return errorCouponIds;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(transactionId);
            dest.writeString(status);
            dest.writeStringList(couponIds);
            dest.writeString(errorCouponIds);
        }

        public static final Creator<OrderBean> CREATOR = new Creator<OrderBean>() {
            @Override
            public OrderBean createFromParcel(Parcel source) {
                OrderBean bean = new OrderBean();
                bean.transactionId = source.readString();
                bean.status = source.readString();
                bean.couponIds = source.createStringArrayList();
                bean.errorCouponIds = source.readString();
                return bean;
            }

            @Override
            public OrderBean[] newArray(int size) {
                return new OrderBean[size];
            }
        };
    }
}
