/*
 * Holds a coupon-list response as a tree of Android Parcelable objects: the outer object carries a
 * return code, an error flag, a message and one DataBean, which holds an email, a user id string
 * and a list of OffersBean entries, each wrapping one OfferBean with an optional CouponNatureBean.
 * Every level writes its fields to a Parcel in a fixed order and rebuilds itself in a
 * Parcel-reading constructor that reads them back in that same order, reached through its static
 * CREATOR. Parceling the outer object cascades downward through writeParcelable and
 * writeTypedList, so the whole tree is written and rebuilt together.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Top-level envelope. Its getters and setters only store and return references, so a caller that
 * mutates the DataBean returned by getData also changes this object.
 */
public class CouponListEntity implements Parcelable {

    private String returnCode;
    private boolean hasError;
    private String message;
    private DataBean data;


    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Payload of the response. The offers list is parceled element by element through OffersBean's
     * own writeToParcel.
     */
    public static class DataBean implements Parcelable {

        private String email;
        private String magentoUserId;
        private List<OffersBean> offers;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getMagentoUserId() {
            return magentoUserId;
        }

        public void setMagentoUserId(String magentoUserId) {
            this.magentoUserId = magentoUserId;
        }

        public List<OffersBean> getOffers() {
            return offers;
        }

        public void setOffers(List<OffersBean> offers) {
            this.offers = offers;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.email);
            dest.writeString(this.magentoUserId);
            // writeTypedList records the list size, or a null marker for a null list, then writes
            // each element; createTypedArrayList on the reading side consumes exactly that layout
            // and builds a new ArrayList, so the list read back is a different instance from the
            // one written.
            dest.writeTypedList(this.offers);
        }

        public DataBean() {
        }

        /**
         * Reads in exactly the order writeToParcel wrote: email, magentoUserId, offers. Adding or
         * reordering a field on one side but not the other shifts every later read and corrupts
         * the rebuilt object.
         */
        protected DataBean(Parcel in) {
            this.email = in.readString();
            this.magentoUserId = in.readString();
            this.offers = in.createTypedArrayList(OffersBean.CREATOR);
        }

        /**
         * Entry point the Parcel framework uses: createFromParcel delegates to the Parcel
         * constructor, and newArray only allocates an empty array of the requested size.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }

    /**
     * One coupon entry. It combines fields describing the coupon (id, status, dates, order ids,
     * the wrapped OfferBean) with grouping and selection fields (hadSameCoupon through
     * selectUsed). Both groups take part in parceling and cloning.
     */
    public static class OffersBean implements Parcelable,Cloneable {

        private long id;
        private String status;
        private long assignedDate;//认领日期
        private String claimedDate;//领取日期
        private long expireDate;//失效日期
        private OfferBean offer;
        private String assetId;//认领
        private String earnOrderId;//认领
        private long redeemedDate;
        private String burnOrderId;//使用
        private long lockedDate;

        /**
         * These grouping and selection fields are parceled like the rest, so their values survive
         * a write and read round trip.
         */
        private boolean hadSameCoupon;
        /**
         * A nested list of the same type. writeToParcel recurses into each entry, so the nesting
         * must end: an entry that led back to its holder would make the recursion never stop.
         */
        private List<OffersBean> sameCouponList;
        private boolean isChecked;//是否选中
        private int selectCount;
        private int useCount;
        private boolean selectUsed;

        public boolean isSelectUsed() {
            return selectUsed;
        }

        public void setSelectUsed(boolean selectUsed) {
            this.selectUsed = selectUsed;
        }

        public int getSelectCount() {
            return selectCount;
        }

        public void setSelectCount(int selectCount) {
            this.selectCount = selectCount;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public int getUseCount() {
            return useCount;
        }

        public List<OffersBean> getSameCouponList() {
            return sameCouponList;
        }

        public void setSameCouponList(List<OffersBean> sameCouponList) {
            this.sameCouponList = sameCouponList;
        }

        public void setUseCount(int useCount) {
            this.useCount = useCount;
        }

        public boolean isHadSameCoupon() {
            return hadSameCoupon;
        }

        public void setHadSameCoupon(boolean hadSameCoupon) {
            this.hadSameCoupon = hadSameCoupon;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public long getAssignedDate() {
            return assignedDate;
        }

        public void setAssignedDate(long assignedDate) {
            this.assignedDate = assignedDate;
        }

        public String getClaimedDate() {
            return claimedDate;
        }

        public void setClaimedDate(String claimedDate) {
            this.claimedDate = claimedDate;
        }

        public long getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(long expireDate) {
            this.expireDate = expireDate;
        }

        public OfferBean getOffer() {
            return offer;
        }

        public void setOffer(OfferBean offer) {
            this.offer = offer;
        }

        public String getAssetId() {
            return assetId;
        }

        public void setAssetId(String assetId) {
            this.assetId = assetId;
        }

        public String getEarnOrderId() {
            return earnOrderId;
        }

        public void setEarnOrderId(String earnOrderId) {
            this.earnOrderId = earnOrderId;
        }

        public long getRedeemedDate() {
            return redeemedDate;
        }

        public void setRedeemedDate(long redeemedDate) {
            this.redeemedDate = redeemedDate;
        }

        public String getBurnOrderId() {
            return burnOrderId;
        }

        public void setBurnOrderId(String burnOrderId) {
            this.burnOrderId = burnOrderId;
        }

        public long getLockedDate() {
            return lockedDate;
        }

        public void setLockedDate(long lockedDate) {
            this.lockedDate = lockedDate;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.status);
            dest.writeLong(this.assignedDate);
            dest.writeString(this.claimedDate);
            dest.writeLong(this.expireDate);
            // flags are forwarded so the nested OfferBean is written in the same mode as its
            // holder; a null offer is written as a null marker and read back as null.
            dest.writeParcelable(this.offer, flags);
            dest.writeString(this.assetId);
            dest.writeString(this.earnOrderId);
            dest.writeLong(this.redeemedDate);
            dest.writeString(this.burnOrderId);
            dest.writeLong(this.lockedDate);
            dest.writeByte(this.hadSameCoupon ? (byte) 1 : (byte) 0);
            dest.writeTypedList(this.sameCouponList);
            dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
            dest.writeInt(this.selectCount);
            dest.writeInt(this.useCount);
            dest.writeByte(this.selectUsed ? (byte) 1 : (byte) 0);
        }

        public OffersBean() {
        }

        /**
         * Mirrors writeToParcel step for step; each read must match both the type and the position
         * of the corresponding write.
         */
        protected OffersBean(Parcel in) {
            this.id = in.readLong();
            this.status = in.readString();
            this.assignedDate = in.readLong();
            this.claimedDate = in.readString();
            this.expireDate = in.readLong();
            // readParcelable needs a class loader that can resolve the written class name to find
            // its CREATOR, so the loader of OfferBean itself is passed.
            this.offer = in.readParcelable(OfferBean.class.getClassLoader());
            this.assetId = in.readString();
            this.earnOrderId = in.readString();
            this.redeemedDate = in.readLong();
            this.burnOrderId = in.readString();
            this.lockedDate = in.readLong();
            // Any nonzero byte reads as true, matching the 1 or 0 written for each boolean.
            this.hadSameCoupon = in.readByte() != 0;
            // Rebuilds the nested list through this same class's CREATOR, recursing once per
            // nesting level.
            this.sameCouponList = in.createTypedArrayList(OffersBean.CREATOR);
            this.isChecked = in.readByte() != 0;
            this.selectCount = in.readInt();
            this.useCount = in.readInt();
            this.selectUsed = in.readByte() != 0;
        }

        public static final Creator<OffersBean> CREATOR = new Creator<OffersBean>() {
            @Override
            public OffersBean createFromParcel(Parcel source) {
                return new OffersBean(source);
            }

            @Override
            public OffersBean[] newArray(int size) {
                return new OffersBean[size];
            }
        };

        /**
         * Object.clone makes a shallow field copy. Primitives are copied, but the copy shares the
         * same OfferBean, the same sameCouponList and the same String references, so mutating
         * offer or the list through either object shows in both. Because the class implements
         * Cloneable, super.clone does not throw here.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Description of the offer itself. name, description and tc each come in three suffixed
     * variants, faceValue is a double, and couponNature is an optional nested flag holder.
     */
    public static class OfferBean implements Parcelable, Cloneable {

        private int id;
        private String name;
        private String name_tc;
        private String name_sc;
        private String description;
        private String description_tc;
        private String description_sc;
        private CouponNatureBean couponNature;
        private double faceValue;
        private String tc_en;
        private String tc_tc;
        private String tc_sc;

        /**
         * Protected, unlike OffersBean.clone, so it can only be called from this package or from
         * subclasses. The copy is shallow and shares the same couponNature instance.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription_tc() {
            return description_tc;
        }

        public void setDescription_tc(String description_tc) {
            this.description_tc = description_tc;
        }

        public String getDescription_sc() {
            return description_sc;
        }

        public void setDescription_sc(String description_sc) {
            this.description_sc = description_sc;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName_tc() {
            return name_tc;
        }

        public void setName_tc(String name_tc) {
            this.name_tc = name_tc;
        }

        public String getName_sc() {
            return name_sc;
        }

        public void setName_sc(String name_sc) {
            this.name_sc = name_sc;
        }

        public CouponNatureBean getCouponNature() {
            return couponNature;
        }

        public void setCouponNature(CouponNatureBean couponNature) {
            this.couponNature = couponNature;
        }

        public double getFaceValue() {
            return faceValue;
        }

        public void setFaceValue(double faceValue) {
            this.faceValue = faceValue;
        }

        public String getTc_en() {
            return tc_en;
        }

        public void setTc_en(String tc_en) {
            this.tc_en = tc_en;
        }

        public String getTc_tc() {
            return tc_tc;
        }

        public void setTc_tc(String tc_tc) {
            this.tc_tc = tc_tc;
        }

        public String getTc_sc() {
            return tc_sc;
        }

        public void setTc_sc(String tc_sc) {
            this.tc_sc = tc_sc;
        }

        /**
         * Wraps a single boolean, which it parcels as one byte.
         */
        public static class CouponNatureBean implements Parcelable {

            private boolean conditionalOffer;

            public boolean isConditionalOffer() {
                return conditionalOffer;
            }

            public void setConditionalOffer(boolean conditionalOffer) {
                this.conditionalOffer = conditionalOffer;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeByte(this.conditionalOffer ? (byte) 1 : (byte) 0);
            }

            public CouponNatureBean() {
            }

            protected CouponNatureBean(Parcel in) {
                this.conditionalOffer = in.readByte() != 0;
            }

            public static final Creator<CouponNatureBean> CREATOR = new Creator<CouponNatureBean>() {
                @Override
                public CouponNatureBean createFromParcel(Parcel source) {
                    return new CouponNatureBean(source);
                }

                @Override
                public CouponNatureBean[] newArray(int size) {
                    return new CouponNatureBean[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.name_tc);
            dest.writeString(this.name_sc);
            dest.writeString(this.description);
            dest.writeString(this.description_tc);
            dest.writeString(this.description_sc);
            dest.writeParcelable(this.couponNature, flags);
            dest.writeDouble(this.faceValue);
            dest.writeString(this.tc_en);
            dest.writeString(this.tc_tc);
            dest.writeString(this.tc_sc);
        }

        public OfferBean() {
        }

        protected OfferBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.name_tc = in.readString();
            this.name_sc = in.readString();
            this.description = in.readString();
            this.description_tc = in.readString();
            this.description_sc = in.readString();
            // A null couponNature written by writeParcelable comes back here as null.
            this.couponNature = in.readParcelable(CouponNatureBean.class.getClassLoader());
            this.faceValue = in.readDouble();
            this.tc_en = in.readString();
            this.tc_tc = in.readString();
            this.tc_sc = in.readString();
        }

        public static final Creator<OfferBean> CREATOR = new Creator<OfferBean>() {
            @Override
            public OfferBean createFromParcel(Parcel source) {
                return new OfferBean(source);
            }

            @Override
            public OfferBean[] newArray(int size) {
                return new OfferBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.returnCode);
        dest.writeByte(this.hasError ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeParcelable(this.data, flags);
    }

    public CouponListEntity() {
    }

    /**
     * Must read the same four values in the same order as writeToParcel above.
     */
    protected CouponListEntity(Parcel in) {
        this.returnCode = in.readString();
        this.hasError = in.readByte() != 0;
        this.message = in.readString();
        // A null data written above comes back as null.
        this.data = in.readParcelable(DataBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<CouponListEntity> CREATOR = new Parcelable.Creator<CouponListEntity>() {
        @Override
        public CouponListEntity createFromParcel(Parcel source) {
            return new CouponListEntity(source);
        }

        @Override
        public CouponListEntity[] newArray(int size) {
            return new CouponListEntity[size];
        }
    };

    /**
     * Compile-time String constants. Callers inline their values, so changing one requires
     * recompiling those callers.
     */
    public static final String ACTIVE="Active";//可领取
    public static final String USED="Used";//已使用
    public static final String EXPIRED="Expired";//已失效
}
