/*
 * Holds one registration form as plain strings that travel between screens by Java serialization.
 * Each field has a setter that stores exactly what it is given, null included, with no checks or
 * conversion. The pass photos sit in two groups of three fields (name, type and Base64 text), one
 * group for the front and one for the back. Screens fill the object through the setters before
 * handing it on, and the receiving side reads the fields back through the getters.
 */
package com.dordetia.myflight.Utils;

import java.io.Serializable;

/**
 * A registration form on its way to the SMS verification screen: what the member entered, the
 * airport pass photos, and the Facebook token when signing up through Facebook.
 */
public class PhoneRegistrationObject implements Serializable {
    /**
     * Every one of the 23 fields is a String, so default serialization needs no custom code. With
     * no serialVersionUID declared, the JVM derives one from the class shape, so adding, removing
     * or retyping a field makes copies written by the earlier shape fail to read back.
     */
    private String title;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String phoneCode;
    private String mobilePhone;
    private String country;
    private String companyName;
    private String otherCompanyName;
    private String birthdayYear;
    private String birthdayMonth;
    /**
     * A yes/no answer kept as text. This class checks no value, so any string, or null, is stored
     * and sent on as given.
     */
    private String isHaveAirportPass;
    private String permitNumber;
    private String permitExpiryDate;
    private String imageName;
    private String imageType;
    /**
     * Base64 text runs about 4/3 the size of the image bytes, so a 300 KB photo becomes about 400
     * KB of string. With front and back both set, the object carries both and grows by that much
     * each time it is serialized.
     */
    private String base64EncodedData;
    private String imageNameBack;
    private String imageTypeBack;
    private String base64EncodedDataBack;
    /**
     * Consent is kept as text like isHaveAirportPass and has no default, so it stays null until
     * setIsConsent is called.
     */
    private String isConsent;
    /**
     * Null until setFacebookToken is called. Nothing here ties it to the email or password fields,
     * which are stored independently.
     */
    private String facebookToken;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getOtherCompanyName() {
        return otherCompanyName;
    }

    public void setOtherCompanyName(String otherCompanyName) {
        this.otherCompanyName = otherCompanyName;
    }

    public String getBirthdayYear() {
        return birthdayYear;
    }

    public void setBirthdayYear(String birthdayYear) {
        this.birthdayYear = birthdayYear;
    }

    public String getBirthdayMonth() {
        return birthdayMonth;
    }

    public void setBirthdayMonth(String birthdayMonth) {
        this.birthdayMonth = birthdayMonth;
    }

    public String getIsHaveAirportPass() {
        return isHaveAirportPass;
    }

    public void setIsHaveAirportPass(String isHaveAirportPass) {
        this.isHaveAirportPass = isHaveAirportPass;
    }

    public String getPermitNumber() {
        return permitNumber;
    }

    public void setPermitNumber(String permitNumber) {
        this.permitNumber = permitNumber;
    }

    public String getPermitExpiryDate() {
        return permitExpiryDate;
    }

    public void setPermitExpiryDate(String permitExpiryDate) {
        this.permitExpiryDate = permitExpiryDate;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setBase64EncodedData(String base64EncodedData) {
        this.base64EncodedData = base64EncodedData;
    }

    public String getImageNameBack() {
        return imageNameBack;
    }

    public void setImageNameBack(String imageNameBack) {
        this.imageNameBack = imageNameBack;
    }

    public String getImageTypeBack() {
        return imageTypeBack;
    }

    public void setImageTypeBack(String imageTypeBack) {
        this.imageTypeBack = imageTypeBack;
    }

    public void setBase64EncodedDataBack(String base64EncodedDataBack) {
        this.base64EncodedDataBack = base64EncodedDataBack;
    }

    public String getIsConsent() {
        return isConsent;
    }

    public void setIsConsent(String isConsent) {
        this.isConsent = isConsent;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
