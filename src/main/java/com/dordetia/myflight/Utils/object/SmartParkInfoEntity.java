/*
 * Carries one parking record between Android components as a Parcelable: booker details, flight
 * numbers, entry and exit times, car park name, location and map, payment reference, amounts and
 * payment method. The form constructor fills the fields the user enters, and setters fill the
 * rest. writeToParcel flattens every field except reserveTime in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. toString renders most
 * fields as JSON-style text.
 */
package com.dordetia.myflight.Utils.object;

import android.os.Parcel;
import android.os.Parcelable;

public class SmartParkInfoEntity implements  Parcelable{

    private String bookRefNo;
    private String currency;
    private String firstName;
    private String lastName;
    private String departureFlightNo;
    private String arrivalFlightNo;
    private String entryMethod;
    private String cardNo;
    private String entryDateTime;
    private String exitDateTime;
    private String status;
    private String parkingLocation;
    private String parkingName;
    private String parkingMap;
    private String carPlateNo;
    private String paymentRefNo;
    private String contactNo;
    private String emailAddress;
    /**
     * amt, change and cancellationFee are ints, so they default to 0 when never set and are
     * parcelled with writeInt, unlike the string fields around them.
     */
    private int amt;
    private int change;
    private String departureDate;
    private String arrivalDate;
    private int cancellationFee;

    /**
     * payMethod is set by the form constructor and is the last value written to and read from the
     * parcel.
     */
    private String payMethod;
    /**
     * When the server took the hold on the space. Not carried in the parcel.
     */
    private String reserveTime;

    /**
     * Sets the one field that both toString and the parcel leave out, so the value lives only in
     * this instance.
     */
    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public int getCancellationFee() {
        return cancellationFee;
    }

    @Override
    public String toString() {
        // Concatenates the fields in parcel order but leaves out payMethod and reserveTime. String
        // fields are quoted and ints are not, so a null string prints as "bookRefNo":"null" while
        // an amt of 150 prints as "amt":150.
        return "{" +
                "\"bookRefNo\":\"" + bookRefNo + '\"' +
                ",\"currency\":\"" + currency + '\"' +
                ",\"firstName\":\"" + firstName + '\"' +
                ",\"lastName\":\"" + lastName + '\"' +
                ",\"departureFlightNo\":\"" + departureFlightNo + '\"' +
                ",\"arrivalFlightNo\":\"" + arrivalFlightNo + '\"' +
                ",\"entryMethod\":\"" + entryMethod + '\"' +
                ",\"cardNo\":\"" + cardNo + '\"' +
                ",\"entryDateTime\":\"" + entryDateTime + '\"' +
                ",\"exitDateTime\":\"" + exitDateTime + '\"' +
                ",\"status\":\"" + status + '\"' +
                ",\"parkingLocation\":\"" + parkingLocation + '\"' +
                ",\"parkingName\":\"" + parkingName + '\"' +
                ",\"parkingMap\":\"" + parkingMap + '\"' +
                ",\"carPlateNo\":\"" + carPlateNo + '\"' +
                ",\"paymentRefNo\":\"" + paymentRefNo + '\"' +
                ",\"contactNo\":\"" + contactNo + '\"' +
                ",\"emailAddress\":\"" + emailAddress + '\"' +
                ",\"amt\":" + amt +
                ",\"change\":" + change +
                ",\"departureDate\":\"" + departureDate + '\"' +
                ",\"arrivalDate\":\"" + arrivalDate + '\"' +
                ",\"cancellationFee\":" + cancellationFee +
                '}';
    }

    public void setCancellationFee(int cancellationFee) {
        this.cancellationFee = cancellationFee;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public int getAmt() {
        return amt;
    }

    public void setAmt(int amt) {
        this.amt = amt;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }

    public String getDepartureFlightNo() {
        return departureFlightNo;
    }

    public void setDepartureFlightNo(String departureFlightNo) {
        this.departureFlightNo = departureFlightNo;
    }

    public String getArrivalFlightNo() {
        return arrivalFlightNo;
    }

    public void setArrivalFlightNo(String arrivalFlightNo) {
        this.arrivalFlightNo = arrivalFlightNo;
    }


    public String getPaymentRefNo() {
        return paymentRefNo;
    }

    public void setPaymentRefNo(String paymentRefNo) {
        this.paymentRefNo = paymentRefNo;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }


    public void setParkingLocation(String parkingLocation) {
        this.parkingLocation = parkingLocation;
    }

    public String getParkingName() {
        return parkingName;
    }

    public void setParkingName(String parkingName) {
        this.parkingName = parkingName;
    }



    public String getParkingMap() {
        return parkingMap;
    }

    public void setParkingMap(String parkingMap) {
        this.parkingMap = parkingMap;
    }

    public String getCarPlateNo() {
        return carPlateNo;
    }

    public void setCarPlateNo(String carPlateNo) {
        this.carPlateNo = carPlateNo;
    }



    public String getParkingLocation() {
        return parkingLocation;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBookRefNo() {
        return bookRefNo;
    }

    public void setBookRefNo(String bookRefNo) {
        this.bookRefNo = bookRefNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }



    public String getEntryMethod() {
        return entryMethod;
    }

    public void setEntryMethod(String entryMethod) {
        this.entryMethod = entryMethod;
    }



    public String getEntryDateTime() {
        return entryDateTime;
    }

    public void setEntryDateTime(String entryDateTime) {
        this.entryDateTime = entryDateTime;
    }

    public String getExitDateTime() {
        return exitDateTime;
    }

    public void setExitDateTime(String exitDateTime) {
        this.exitDateTime = exitDateTime;
    }


    /**
     * Leaves every String null and every int 0, for objects that are filled afterwards through
     * setters.
     */
    public SmartParkInfoEntity() {
    }

    /**
     * The booking form's values. parkingDesc and payType describe the car park, which the booking
     * does not keep.
     */
    public SmartParkInfoEntity(String carPlateNo, String emailAddress, String cardNo, String payMethod,
                               String entryDateTime, String exitDateTime, String departureFlightNo, String arrivalFlightNo,
                               String parkingName, String parkingLocation, String parkingMap, String parkingDesc, String payType) {
        // Copies eleven of the thirteen arguments. bookRefNo, currency, firstName, lastName,
        // entryMethod, status, paymentRefNo, contactNo, departureDate and arrivalDate stay null,
        // and amt, change and cancellationFee stay 0 until set separately.
        this.carPlateNo = carPlateNo;
        this.emailAddress = emailAddress;
        this.cardNo = cardNo;
        this.payMethod = payMethod;
        this.entryDateTime = entryDateTime;
        this.exitDateTime = exitDateTime;
        this.departureFlightNo = departureFlightNo;
        this.arrivalFlightNo = arrivalFlightNo;
        this.parkingName = parkingName;
        this.parkingLocation = parkingLocation;
        this.parkingMap = parkingMap;
    }

    /**
     * Android finds the unmarshalling factory through this public static field, which must be
     * named CREATOR. createFromParcel hands the parcel to the protected constructor, and newArray
     * sizes arrays for typed array reads.
     */
    public static final Creator<SmartParkInfoEntity> CREATOR = new Creator<SmartParkInfoEntity>() {
        @Override
        public SmartParkInfoEntity createFromParcel(Parcel in) {
            return new SmartParkInfoEntity(in);
        }

        @Override
        public SmartParkInfoEntity[] newArray(int size) {
            return new SmartParkInfoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors, which holds here because only strings and
        // ints are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 24 values in a fixed order: 18 strings, amt and change as ints, the two dates,
        // cancellationFee, then payMethod. The Parcel constructor must read in exactly this order,
        // because a parcel stores no field names.
        dest.writeString(bookRefNo);
        dest.writeString(currency);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(departureFlightNo);
        dest.writeString(arrivalFlightNo);
        dest.writeString(entryMethod);
        dest.writeString(cardNo);
        dest.writeString(entryDateTime);
        dest.writeString(exitDateTime);
        dest.writeString(status);
        dest.writeString(parkingLocation);
        dest.writeString(parkingName);
        dest.writeString(parkingMap);
        dest.writeString(carPlateNo);
        dest.writeString(paymentRefNo);
        dest.writeString(contactNo);
        dest.writeString(emailAddress);
        // The ints sit between strings, so moving one write without the matching read makes
        // readInt and readString consume each other's data and shifts every later field.
        dest.writeInt(amt);
        dest.writeInt(change);
        dest.writeString(departureDate);
        dest.writeString(arrivalDate);
        dest.writeInt(cancellationFee);
        // A new field must go at the same position here and in the Parcel constructor, for example
        // after payMethod in both.
        dest.writeString(payMethod);
    }
    /**
     * Restores the 24 values in the order writeToParcel wrote them, so reserveTime stays null on
     * the restored copy.
     */
    protected SmartParkInfoEntity(Parcel in){
        bookRefNo = in.readString();
        currency = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        departureFlightNo = in.readString();
        arrivalFlightNo = in.readString();
        entryMethod = in.readString();
        cardNo = in.readString();
        entryDateTime = in.readString();
        exitDateTime = in.readString();
        status = in.readString();
        parkingLocation = in.readString();
        parkingName = in.readString();
        parkingMap = in.readString();
        carPlateNo = in.readString();
        paymentRefNo = in.readString();
        contactNo = in.readString();
        emailAddress = in.readString();
        amt = in.readInt();
        change = in.readInt();
        departureDate = in.readString();
        arrivalDate = in.readString();
        cancellationFee = in.readInt();
        payMethod = in.readString();
    }
}
