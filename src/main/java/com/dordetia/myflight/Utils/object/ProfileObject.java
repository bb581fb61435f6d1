/*
 * Carries the member's details as the data of the common HttpResult envelope, read through
 * isSuccess and getData. DataBean is Serializable, so the whole profile can be handed between
 * screens. The server fields have only getters, while the two select flags also have setters
 * because they hold screen state rather than server data. The value and label fields come in
 * pairs: titleValue with titleLable, countryValue with countryLable, and companyNameValue with
 * companyNameLabel.
 */
package com.dordetia.myflight.Utils.object;

import java.io.Serializable;

/**
 * Reply of the member server's profile read: the member's details. Values are the lists' codes
 * (title, country, company, phone code) with their labels in the chosen language.
 */
public class ProfileObject extends HttpResult<ProfileObject.DataBean> {

    public static class DataBean implements Serializable {
        private String magentoId;
        private String loginType;
        /** 0 before the member's first login on any device, then 1. */
        private int hasLogin;
        private String email;
        /**
         * Its getter keeps the same spelling, isEmailComfirmed(); the same holds for
         * isPhoneComfirmed.
         */
        private boolean isEmailComfirmed;
        private String phoneCodeValue;
        private String mobilePhone;
        private boolean isPhoneComfirmed;
        private String password;
        private String titleValue;
        private String titleLable;
        private String firstName;
        private String lastName;
        private String countryValue;
        private String countryLable;
        /**
         * The birthday is only a year and a month, each held as a string; no day is kept.
         */
        private String birthdayYear;
        private String birthdayMonth;
        /** "1" when the member signed in with Facebook. */
        private String facebookStatus;
        /** "1" for an airport staff member, with the pass application's status code. */
        private String isHaveAirportPass;
        private String pass_app_status;
        private String companyNameValue;
        private String companyNameLabel;
        private String otherCompany;
        private String permitNumber;
        private String permitExpiryDate;
        /**
         * A string, not a boolean, so callers compare its text.
         */
        private String isConsent;
        /** Set on this device only, when the edit screen opens from a tick. */
        private boolean selectStaff;
        private boolean selectSubscription;

        public String getMagentoId() {
            return magentoId;
        }

        public String getLoginType() {
            return loginType;
        }

        /**
         * Returns the int itself despite the is prefix, so callers compare it with 0 or 1 rather
         * than testing it as a boolean.
         */
        public int isHasLogin() {
            return hasLogin;
        }

        public String getEmail() {
            return email;
        }

        public boolean isEmailComfirmed() {
            return isEmailComfirmed;
        }

        public String getPhoneCodeValue() {
            return phoneCodeValue;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public boolean isPhoneComfirmed() {
            return isPhoneComfirmed;
        }

        public String getPassword() {
            return password;
        }

        public String getTitleValue() {
            return titleValue;
        }

        public String getTitleLable() {
            return titleLable;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getCountryValue() {
            return countryValue;
        }

        public String getCountryLable() {
            return countryLable;
        }

        public String getBirthdayYear() {
            return birthdayYear;
        }

        public String getBirthdayMonth() {
            return birthdayMonth;
        }

        /**
         * Returns the raw string, so a check must compare it with "1" by equals; a null value
         * fails that check.
         */
        public String getFacebookStatus() {
            return facebookStatus;
        }

        /**
         * Also returns the raw string despite the is prefix, so the same equals test against "1"
         * applies.
         */
        public String isHaveAirportPass() {
            return isHaveAirportPass;
        }

        public String getPass_app_status() {
            return pass_app_status;
        }

        public String getCompanyNameValue() {
            return companyNameValue;
        }

        public String getCompanyNameLabel() {
            return companyNameLabel;
        }

        public String getOtherCompany() {
            return otherCompany;
        }

        public String getPermitNumber() {
            return permitNumber;
        }

        public String getPermitExpiryDate() {
            return permitExpiryDate;
        }

        public String getIsConsent() {
            return isConsent;
        }

        /**
         * Both flags start false in a new DataBean and are plain fields, so they are serialized
         * along with the profile when it is passed on.
         */
        public boolean isSelectStaff() {
            return selectStaff;
        }

        public void setSelectStaff(boolean selectStaff) {
            this.selectStaff = selectStaff;
        }

        public boolean isSelectSubscription() {
            return selectSubscription;
        }

        public void setSelectSubscription(boolean selectSubscription) {
            this.selectSubscription = selectSubscription;
        }
    }
}
