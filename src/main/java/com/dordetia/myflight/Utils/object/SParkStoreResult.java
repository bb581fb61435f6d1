/*
 * Holds a store result as five private strings behind getters and setters, plus four string
 * constants for status values.
 */
package com.dordetia.myflight.Utils.object;

public class SParkStoreResult {
    /**
     * The constants are plain strings, so a status is matched with equals, for example
     * CHANGE_OK.equals(result.getStatus()), which gives false rather than throwing when status is
     * null.
     */
    public static final String CHANGE_OK="CHANGE_OK";
    public static final String CHANGE_REFUND="CHANGE_REFUND";
    public static final String CHANGE_EXTRA="CHANGE_EXTRA";
    public static final String SUCCESS  = "SUCCESS";
    private String bookRefNo;
    /**
     * amount is kept as received text, so it must be converted before any arithmetic.
     */
    private String amount;
    private String payUrl;
    private String refNoForPay;
    private String status;
    public SParkStoreResult() {
    }

    public String getBookRefNo() {
        return bookRefNo;
    }

    public void setBookRefNo(String bookRefNo) {
        this.bookRefNo = bookRefNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getRefNoForPay() {
        return refNoForPay;
    }

    public void setRefNoForPay(String refNoForPay) {
        this.refNoForPay = refNoForPay;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
