package com.lorviria.loco.inapp.data;

/**
 * The card details typed into the payment form.
 */
public class Card {

    /**
     * Every field is kept as typed text; for example month "12" and year "30" stay strings.
     * Nothing is checked here.
     */
    private String cardNumber;
    private String email;
    private String month;
    private String year;
    private String cvc;
    private String holderName;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getCvc() {
        return cvc;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }
}
