/*
 * Holds one direction's ferry timetable as a status string and a Result whose list holds the
 * sailings, and lets it be carried across a Bundle by parcelling. Each class's writeToParcel
 * writes its fields in a fixed order, and its protected Parcel constructor reads them back in that
 * same order. The outer object writes status and then the nested Result, Result writes its list of
 * Routes, and each Routes writes ten strings. Each CREATOR is what Parcel calls to rebuild its
 * class, so the writes, the constructors and the creators must stay in step.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The ferry timetable of one direction (api/getFerrySearch). Parcelable like CoachSearchResponseObject,
 * as the search screen hands it to FerryCoachListFragment through its arguments.
 */
public class FerrySearchResponseObject implements Parcelable {

    /**
     * May be null; writeParcelable and readParcelable both handle a null value, so it comes back
     * as null after a round trip.
     */
    public Result result;
    public String status;

    public static class Result implements Parcelable {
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
         * A null list is written as a marker that createTypedArrayList turns back into null, so an
         * empty timetable and a missing one stay distinct.
         */
        public ArrayList<Routes> routes;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the list's size and then each sailing through Routes.writeToParcel; the
            // constructor below rebuilds them with Routes.CREATOR.
            dest.writeTypedList(this.routes);
        }

        public Result() {
        }

        protected Result(Parcel in) {
            this.routes = in.createTypedArrayList(Routes.CREATOR);
        }
    }

    /**
     * One sailing: time is "HHmm", the port name comes in the five languages.
     */
    public static class Routes implements Parcelable {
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

        /**
         * All ten fields are strings, so each travels with writeString, which keeps nulls.
         */
        public String id;
        public String type;
        public String route_number;
        public String time;
        public String port_name_en;
        public String port_name_tc;
        public String port_name_sc;
        public String port_name_kr;
        public String port_name_jp;
        public String image;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the contract with Routes(Parcel). A new field must be written and read
            // at the same position in both, or every field after it is read from the wrong slot.
            dest.writeString(this.id);
            dest.writeString(this.type);
            dest.writeString(this.route_number);
            dest.writeString(this.time);
            dest.writeString(this.port_name_en);
            dest.writeString(this.port_name_tc);
            dest.writeString(this.port_name_sc);
            dest.writeString(this.port_name_kr);
            dest.writeString(this.port_name_jp);
            dest.writeString(this.image);
        }

        public Routes() {
        }

        /**
         * Mirrors writeToParcel exactly: id first, image tenth.
         */
        protected Routes(Parcel in) {
            this.id = in.readString();
            this.type = in.readString();
            this.route_number = in.readString();
            this.time = in.readString();
            this.port_name_en = in.readString();
            this.port_name_tc = in.readString();
            this.port_name_sc = in.readString();
            this.port_name_kr = in.readString();
            this.port_name_jp = in.readString();
            this.image = in.readString();
        }
    }

    /**
     * No file descriptors are parcelled, hence 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes status before result, so the constructor must read the string first.
        dest.writeString(this.status);
        dest.writeParcelable(this.result, flags);
    }

    public FerrySearchResponseObject() {
    }

    protected FerrySearchResponseObject(Parcel in) {
        this.status = in.readString();
        // Result's class loader lets readParcelable find Result.CREATOR from the class name that
        // writeParcelable stored.
        this.result = in.readParcelable(Result.class.getClassLoader());
    }

    public static final Parcelable.Creator<FerrySearchResponseObject> CREATOR = new Parcelable.Creator<FerrySearchResponseObject>() {
        @Override
        public FerrySearchResponseObject createFromParcel(Parcel source) {
            return new FerrySearchResponseObject(source);
        }

        @Override
        public FerrySearchResponseObject[] newArray(int size) {
            return new FerrySearchResponseObject[size];
        }
    };
}
