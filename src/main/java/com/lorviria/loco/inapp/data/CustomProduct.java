package com.lorviria.loco.inapp.data;

import com.lorviria.loco.inapp.enums.EProductType;

/**
 * A product as the purchase flow sees it: its id, type, length in days and price text.
 */
public class CustomProduct {

    private EProductType productType;
    private String productId;
    /**
     * Stays 0 until setDay is called.
     */
    private int day;
    /**
     * Kept as text as given, not as a number.
     */
    private String price;

    public void setProductType(EProductType productType) {
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
