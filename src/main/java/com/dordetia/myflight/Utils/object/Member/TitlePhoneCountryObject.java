/*
 * Holds the four choice lists inside the common HttpResult envelope. All four entry types share
 * Choice's label and value, so one piece of form code can fill any picker from getLabel and send
 * back getValue of the entry picked.
 */
package com.dordetia.myflight.Utils.object.Member;

import com.dordetia.myflight.Utils.object.HttpResult;

import java.io.Serializable;
import java.util.List;

/**
 * The member server's choice lists for the registration and profile forms: titles, phone codes,
 * countries and companies, each entry a label to show and a value to send.
 */
public class TitlePhoneCountryObject extends HttpResult<TitlePhoneCountryObject.DataBean> {

    public static class DataBean implements Serializable {
        private List<TitleBean> title;
        private List<PhoneCodeBean> phoneCode;
        private List<CountryBean> country;
        private List<CompanyBean> company;

        public List<TitleBean> getTitle() {
            return title;
        }

        public List<PhoneCodeBean> getPhoneCode() {
            return phoneCode;
        }

        public List<CountryBean> getCountry() {
            return country;
        }

        public List<CompanyBean> getCompany() {
            return company;
        }

        /**
         * Label and value have no setters and are only filled from the reply. Serializable lets a
         * whole DataBean be put into an Intent or Bundle.
         */
        public static class Choice implements Serializable {
            private String label;
            private String value;

            public String getLabel() {
                return label;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * The four subclasses add nothing; they only give each list its own element type.
         */
        public static class TitleBean extends Choice {
        }

        public static class PhoneCodeBean extends Choice {
        }

        public static class CountryBean extends Choice {
        }

        public static class CompanyBean extends Choice {
        }
    }
}
