/*
 * Reads the FAQ reply as result, then list, then the booking, parking and payment lists; any level
 * is null if the reply lacks it. The only setter is setFlg, so each screen flips a row through it
 * and everything else is as received.
 */
package com.dordetia.myflight.Utils.object;

import java.util.List;

/**
 * The smart parking FAQ from the CMS (api/content/faq): questions in three sections.
 */
public class SmartParkFaq {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private Sections list;

        public Sections getList() {
            return list;
        }
    }

    public static class Sections {
        private List<FAQ> booking;
        private List<FAQ> parking;
        private List<FAQ> payment;

        public List<FAQ> getBooking() {
            return booking;
        }

        public List<FAQ> getParking() {
            return parking;
        }

        public List<FAQ> getPayment() {
            return payment;
        }
    }

    /**
     * One question. flg is the row's expanded state in the list, kept on the item.
     */
    public static class FAQ {
        private String faq_type_name;
        /**
         * The lists are kept in reply order; nothing here sorts by sequence, so a caller that
         * wants that order must sort.
         */
        private int sequence;
        private String question;
        private String answer;
        /**
         * Starts false, so every question shows collapsed until it is set.
         */
        private boolean flg;

        public String getFaq_type_name() {
            return faq_type_name;
        }

        public int getSequence() {
            return sequence;
        }

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }

        public boolean isFlg() {
            return flg;
        }

        public void setFlg(boolean flg) {
            this.flg = flg;
        }
    }
}
