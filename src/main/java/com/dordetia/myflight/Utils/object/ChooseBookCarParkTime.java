/*
 * Keeps the state of picking entry and exit times for a car park booking: the chosen entry day,
 * entry and exit times as strings, which picker is active, a list of calendar days and a flag for
 * a change beyond 72 hours. It implements Parcelable so the whole state can be passed between
 * Android components. writeToParcel and the Parcel constructor write and read the same fields in
 * the same order.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.List;

public class ChooseBookCarParkTime implements android.os.Parcelable{

    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel; it calls the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<ChooseBookCarParkTime> CREATOR = new Parcelable.Creator<ChooseBookCarParkTime>() {
        @Override
        public ChooseBookCarParkTime createFromParcel(Parcel source) {
            return new ChooseBookCarParkTime(source);
        }

        @Override
        public ChooseBookCarParkTime[] newArray(int size) {
            return new ChooseBookCarParkTime[size];
        }
    };
    /**
     * Values for chooseType; the setter accepts any int and does not check it against these.
     */
    public static final int CHOOSE_ENTRY_DATE_TYPE = 1;
    public static final int CHOOSE_EXIT_DATE_TYPE = 2;
    // 第二次選擇入場時間
    public static final int RECHOOSE_ENTRY_DATE_TYPE = 3;
    // 第二次選擇離場時間
    public static final int RECHOOSE_EXIT_DATE_TYPE = 4;

    private String entryHourAndMin; //紀錄entry時間是多少
    private String exitHourAndMin;  //紀錄exit時間是多少
    /**
     * Only stored and returned here; nothing in this class computes it.
     */
    private boolean changedValueThan72Hours;
    private int chooseType; // 現在點擊的是入場還離場
    /**
     * Starts as an empty list, but setList or unparceling a null list can make it null.
     */
    private List<CalendarDay> list = new ArrayList<>();
    private CalendarDay selectEntryDate;//儲存入場的日子是多少

    /**
     * Leaves every field at its default: null strings and entry date, false, 0 and the empty list.
     */
    public ChooseBookCarParkTime() {

    }

    public CalendarDay getSelectEntryDate() {
        return selectEntryDate;
    }

    public void setSelectEntryDate(CalendarDay selectEntryDate) {
        this.selectEntryDate = selectEntryDate;
    }

    public String getEntryHourAndMin() {
        return entryHourAndMin;
    }

    public void setEntryHourAndMin(String entryHourAndMin) {
        this.entryHourAndMin = entryHourAndMin;
    }

    public boolean isChangedValueThan72Hours() {
        return changedValueThan72Hours;
    }

    public void setChangedValueThan72Hours(boolean changedValueThan72Hours) {
        this.changedValueThan72Hours = changedValueThan72Hours;
    }

    /**
     * Builds a JSON-like string by concatenation: with entry "09:30" it emits
     * "entryHourAndMin":"09:30", and a null time appears as null inside quotes. The list and
     * selectEntryDate are inserted through their own toString, so the result is only as
     * JSON-shaped as those outputs.
     */
    @Override
    public String toString() {
        return "{" +
                "\"entryHourAndMin\":\"" + entryHourAndMin + "\"" +
                ",\"exitHourAndMin\":\"" + exitHourAndMin + "\"" +
                ",\"changedValueThan72Hours\":" + changedValueThan72Hours +
                ",\"chooseType\":" + chooseType +
                ",\"list\":" + list +
                ",\"selectEntryDate\":" + selectEntryDate +
                "}";
    }

    public String getExitHourAndMin() {
        return exitHourAndMin;
    }

    public void setExitHourAndMin(String exitHourAndMin) {
        this.exitHourAndMin = exitHourAndMin;
    }


    public List<CalendarDay> getList() {
        return list;
    }

    public void setList(List<CalendarDay> list) {
        this.list = list;
    }

    public int getChooseType() {
        return chooseType;
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
    }

    /**
     * Zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must stay the same as the read order in the Parcel constructor; adding
     * or moving a field in one place without the other shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.entryHourAndMin);
        dest.writeString(this.exitHourAndMin);
        // The boolean is written as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.changedValueThan72Hours ? (byte) 1 : (byte) 0);
        dest.writeInt(this.chooseType);
        // Writes the count and then each day; a null list is written as -1 and read back as null.
        dest.writeTypedList(this.list);
        // Writes the class name before the data, so the reader needs a class loader that can find
        // CalendarDay.
        dest.writeParcelable(this.selectEntryDate, flags);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    protected ChooseBookCarParkTime(Parcel in) {
        this.entryHourAndMin = in.readString();
        this.exitHourAndMin = in.readString();
        this.changedValueThan72Hours = in.readByte() != 0;
        this.chooseType = in.readInt();
        this.list = in.createTypedArrayList(CalendarDay.CREATOR);
        this.selectEntryDate = in.readParcelable(CalendarDay.class.getClassLoader());
    }
}
