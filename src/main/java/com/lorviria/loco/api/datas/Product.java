package com.lorviria.loco.api.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Describes a purchasable product, with every value kept as text, including price and amounts.
 * Gson reads fields from the keys shown, or the constructor sets all ten in order. Only the price
 * and currency getters apply defaults; the others may return null.
 */
public class Product {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("platform")
    private String platform;
    @Expose
    @SerializedName("day")
    private String day;
    @Expose
    @SerializedName("month")
    private String month;
    @Expose
    @SerializedName("discountAmount")
    private String discountAmount;
    @Expose
    @SerializedName("productId")
    private String productId;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("price")
    private String price;
    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * Parameters must be given in field order; all are strings, so a swapped pair still compiles.
     */
    public Product(String id, String platform, String day, String month, String discountAmount, String productId, String createdAt, String updatedAt, String price, String currency) {
        this.id = id;
        this.platform = platform;
        this.day = day;
        this.month = month;
        this.discountAmount = discountAmount;
        this.productId = productId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.price = price;
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public String getPlatform() {
        return platform;
    }

    public String getDay() {
        return day;
    }

    public String getMonth() {
        return month;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Null or empty price becomes "0" and is kept, so later calls return the same value without
     * rechecking.
     */
    public String getPrice() {
        if(price==null || price.isEmpty())
            price = "0";
        return price;
    }

    /**
     * Null or empty currency becomes "EUR" and is kept, for example a JSON reply with no
     * "currency" key.
     */
    public String getCurrency() {
        if(currency==null || currency.isEmpty())
            currency = "EUR";
        return currency;
    }
}
