/*
 * Holds a coach search response, a status plus a result listing routes, and makes all three levels
 * Parcelable so search results can be passed between Android components. The outer object writes
 * status and then its result; the result writes its routes as a typed list; each route writes its
 * 25 string fields one by one. Each level has a CREATOR that calls a protected constructor, which
 * reads the fields back in the order they were written.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CoachSearchResponseObject implements Parcelable {

    public Result result;
    public String status;

    /**
     * Static, so Android can build it through CREATOR without an outer instance.
     */
    public static class Result implements android.os.Parcelable{

        public static final Parcelable.Creator<Result> CREATOR = new Parcelable.Creator<Result>() {
            @Override
            public Result createFromParcel(Parcel source) {
                return new Result(source);
            }

            @Override
            public Result[] newArray(int size) {
                return new Result[size];
            }
        };
        /**
         * Null unless set; a null list is written as -1 and comes back as null, while an empty
         * list comes back empty.
         */
        public ArrayList<Routes> routes;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the size and then each route through Routes.writeToParcel.
            dest.writeTypedList(this.routes);
        }

        public Result() {
        }

        protected Result(Parcel in) {
            // Uses Routes.CREATOR to rebuild each element, so Routes must keep a public static
            // CREATOR.
            this.routes = in.createTypedArrayList(Routes.CREATOR);
        }
    }

    /**
     * One route whose names come in five language variants; every field is a string, so times and
     * counters stay as text.
     */
    public static class Routes implements android.os.Parcelable {

        public static final Parcelable.Creator<Routes> CREATOR = new Parcelable.Creator<Routes>() {
            @Override
            public Routes createFromParcel(Parcel source) {
                return new Routes(source);
            }

            @Override
            public Routes[] newArray(int size) {
                return new Routes[size];
            }
        };
        public String id;
        public String type;
        public String counter;
        public String time;
        /**
         * City, point, district and operator names each come in en, tc, sc, kr and jp variants.
         * These twenty fields must be listed in the same order in the write and read methods.
         */
        public String city_name_en;
        public String city_name_tc;
        public String city_name_sc;
        public String city_name_kr;
        public String city_name_jp;

        public String point_name_en;
        public String point_name_tc;
        public String point_name_sc;
        public String point_name_kr;
        public String point_name_jp;

        public String district_name_en;
        public String district_name_tc;
        public String district_name_sc;
        public String district_name_kr;
        public String district_name_jp;

        public String operator_name_en;
        public String operator_name_tc;
        public String operator_name_sc;
        public String operator_name_kr;
        public String operator_name_jp;

        public String image;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes every field in declaration order, and the Parcel constructor below must read
            // them in this exact sequence. A Parcel holds no field names, so a swapped pair would
            // silently swap values.
            dest.writeString(this.id);
            dest.writeString(this.type);
            dest.writeString(this.counter);
            dest.writeString(this.time);
            dest.writeString(this.city_name_en);
            dest.writeString(this.city_name_tc);
            dest.writeString(this.city_name_sc);
            dest.writeString(this.city_name_kr);
            dest.writeString(this.city_name_jp);
            dest.writeString(this.point_name_en);
            dest.writeString(this.point_name_tc);
            dest.writeString(this.point_name_sc);
            dest.writeString(this.point_name_kr);
            dest.writeString(this.point_name_jp);
            dest.writeString(this.district_name_en);
            dest.writeString(this.district_name_tc);
            dest.writeString(this.district_name_sc);
            dest.writeString(this.district_name_kr);
            dest.writeString(this.district_name_jp);
            dest.writeString(this.operator_name_en);
            dest.writeString(this.operator_name_tc);
            dest.writeString(this.operator_name_sc);
            dest.writeString(this.operator_name_kr);
            dest.writeString(this.operator_name_jp);
            dest.writeString(this.image);
        }

        public Routes() {
        }

        /**
         * Mirrors writeToParcel with one read per field; a new field must be added to both methods
         * at the same position.
         */
        protected Routes(Parcel in) {
            this.id = in.readString();
            this.type = in.readString();
            this.counter = in.readString();
            this.time = in.readString();
            this.city_name_en = in.readString();
            this.city_name_tc = in.readString();
            this.city_name_sc = in.readString();
            this.city_name_kr = in.readString();
            this.city_name_jp = in.readString();
            this.point_name_en = in.readString();
            this.point_name_tc = in.readString();
            this.point_name_sc = in.readString();
            this.point_name_kr = in.readString();
            this.point_name_jp = in.readString();
            this.district_name_en = in.readString();
            this.district_name_tc = in.readString();
            this.district_name_sc = in.readString();
            this.district_name_kr = in.readString();
            this.district_name_jp = in.readString();
            this.operator_name_en = in.readString();
            this.operator_name_tc = in.readString();
            this.operator_name_sc = in.readString();
            this.operator_name_kr = in.readString();
            this.operator_name_jp = in.readString();
            this.image = in.readString();
        }
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        // Writes Result's class name and then its own data; a null result is written as a null
        // marker and read back as null.
        dest.writeParcelable(this.result, flags);
    }

    public CoachSearchResponseObject() {
    }

    protected CoachSearchResponseObject(Parcel in) {
        this.status = in.readString();
        // Result's class loader lets the Parcel find the Result class by the name written above.
        this.result = in.readParcelable(Result.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR to rebuild the outer object; it calls the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<CoachSearchResponseObject> CREATOR = new Parcelable.Creator<CoachSearchResponseObject>() {
        @Override
        public CoachSearchResponseObject createFromParcel(Parcel source) {
            return new CoachSearchResponseObject(source);
        }

        @Override
        public CoachSearchResponseObject[] newArray(int size) {
            return new CoachSearchResponseObject[size];
        }
    };
}
