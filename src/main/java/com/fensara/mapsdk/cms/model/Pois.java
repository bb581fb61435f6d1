/*
 * Holds one point of interest as Gson reads it from the CMS "pois" list, and carries it between
 * Android components as a Parcelable. A Parcel has no field names, so the Parcel constructor and
 * writeToParcel must handle the fields in the same order and with matching types. CREATOR is how
 * Android rebuilds the object on the receiving side. The getters hand out the stored lists
 * themselves. prepareCalling turns the free-form telephone text into a dialable string.
 */
package com.fensara.mapsdk.cms.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A point of interest from the CMS "pois" list. Localised fields are lists of {language_id,
 * content}. Parcelable, so a POI can travel in fragment arguments.
 */
public class Pois implements Parcelable {
    /**
     * Android finds this static field by name to rebuild a Pois from a Parcel. createFromParcel
     * delegates to the Parcel constructor, and newArray lets a typed Pois array be created.
     */
    public static final Creator<Pois> CREATOR = new Creator<Pois>() {
        @Override
        public Pois createFromParcel(Parcel in) {
            return new Pois(in);
        }

        @Override
        public Pois[] newArray(int size) {
            return new Pois[size];
        }
    };

    @SerializedName("id")
    private double id;
    @SerializedName("external_id")
    private String externalId;
    @SerializedName("name")
    private ArrayList<Name> name;
    @SerializedName("map_id")
    private double mapId;
    @SerializedName("area_id")
    private double areaId;
    @SerializedName("brand_id")
    private double brandId;
    /**
     * Category and node ids are kept as Integer lists and travel in the parcel through writeList
     * and readList rather than as typed lists.
     */
    @SerializedName("poi_category_ids")
    private ArrayList<Integer> poiCategoryIds;
    @SerializedName("node_ids")
    private ArrayList<Integer> nodeIds;
    @SerializedName("x")
    private double x;
    @SerializedName("y")
    private double y;
    @SerializedName("image")
    private String image;
    @SerializedName("url")
    private String url;
    @SerializedName("telephone")
    private String telephone;
    @SerializedName("restricted")
    private boolean restricted;
    @SerializedName("remark")
    private ArrayList<Remark> remark;
    @SerializedName("business_hours")
    private ArrayList<BusinessHours> businessHours;
    @SerializedName("location")
    private ArrayList<Location> location;
    @SerializedName("description")
    private ArrayList<Description> description;

    /**
     * Travel time in seconds from the current location, filled by the duration filter.
     */
    public float duration;

    /**
     * Leaves every field at zero, false or null until Gson fills it.
     */
    public Pois() {
    }

    /**
     * Must read in the order writeToParcel writes.
     */
    protected Pois(Parcel in) {
        // Adding a field means adding it at the same position here and in writeToParcel; otherwise
        // every later value is read from the wrong bytes.
        id = in.readDouble();
        externalId = in.readString();
        // createTypedArrayList reads the count that writeTypedList wrote and builds each element
        // with Name.CREATOR; a list written as null comes back as null.
        name = in.createTypedArrayList(Name.CREATOR);
        mapId = in.readDouble();
        areaId = in.readDouble();
        brandId = in.readDouble();
        // readList fills an existing list, so the list is created first. As a result, a null list
        // written by writeList comes back empty rather than null.
        poiCategoryIds = new ArrayList<Integer>();
        in.readList(poiCategoryIds, Integer.class.getClassLoader());
        nodeIds = new ArrayList<Integer>();
        in.readList(nodeIds, Integer.class.getClassLoader());
        x = in.readDouble();
        y = in.readDouble();
        image = in.readString();
        url = in.readString();
        telephone = in.readString();
        // The boolean travels as a byte: 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        restricted = in.readByte() != 0;
        remark = in.createTypedArrayList(Remark.CREATOR);
        businessHours = in.createTypedArrayList(BusinessHours.CREATOR);
        location = in.createTypedArrayList(Location.CREATOR);
        description = in.createTypedArrayList(Description.CREATOR);
        // duration is read last because writeToParcel writes it last. This lets the computed
        // travel time survive the trip even though it is not a CMS field.
        duration = in.readFloat();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // flags is not used; the write order below is the contract the Parcel constructor reads
        // against.
        parcel.writeDouble(id);
        parcel.writeString(externalId);
        parcel.writeTypedList(name);
        parcel.writeDouble(mapId);
        parcel.writeDouble(areaId);
        parcel.writeDouble(brandId);
        parcel.writeList(poiCategoryIds);
        parcel.writeList(nodeIds);
        parcel.writeDouble(x);
        parcel.writeDouble(y);
        parcel.writeString(image);
        parcel.writeString(url);
        parcel.writeString(telephone);
        parcel.writeByte((byte) (restricted ? 1 : 0));
        parcel.writeTypedList(remark);
        parcel.writeTypedList(businessHours);
        parcel.writeTypedList(location);
        parcel.writeTypedList(description);
        parcel.writeFloat(duration);
    }

    public double getId() {
        return id;
    }

    public String getExternalId() {
        return externalId;
    }

    public ArrayList<Name> getName() {
        return name;
    }

    public double getMapId() {
        return mapId;
    }

    public double getAreaId() {
        return areaId;
    }

    public double getBrandId() {
        return brandId;
    }

    public ArrayList<Integer> getPoiCategoryIds() {
        return poiCategoryIds;
    }

    public ArrayList<Integer> getNodeIds() {
        return nodeIds;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getTelephone() {
        return telephone;
    }

    public boolean getRestricted() {
        return restricted;
    }

    public ArrayList<Remark> getRemark() {
        return remark;
    }

    public ArrayList<BusinessHours> getBusinessHours() {
        return businessHours;
    }

    public ArrayList<Location> getLocation() {
        return location;
    }

    public ArrayList<Description> getDescription() {
        return description;
    }

    /**
     * The telephone number with everything but digits and a leading + removed, ready for a tel:
     * link. Empty when the POI has no number.
     */
    public String prepareCalling() {
        // A missing number gives an empty string. An empty telephone also ends up empty after the
        // steps below.
        if (telephone == null) {
            return "";
        }
        // Keeps only digits and plus signs. For example, "+852 (2) 123-4567" becomes
        // "+85221234567".
        String digits = telephone.replaceAll("[^0-9+]", "");
        // Only a leading plus survives. "+852+123" becomes "+" plus "852123", giving "+852123";
        // "12+34" has no leading plus and becomes "1234".
        return digits.startsWith("+") ? "+" + digits.replace("+", "") : digits.replace("+", "");
    }
}
