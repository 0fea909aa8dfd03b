/*
 * Holds a server response listing purchasable products. Gson fills each field from the JSON key in
 * its @SerializedName, and the status, code and message go up to LocoResponse. Two product lists
 * arrive, regular and discounted, along with integer discount figures and a long display value
 * that the getters return unchanged. The two filter methods each walk one list and build a new
 * list holding only the entries whose platform equals "android", so neither of them returns null.
 */
package com.lorviria.loco.api.datas;

import com.lorviria.loco.utils.Log;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProductList extends LocoResponse {

    @Expose
    @SerializedName("discountedProduct")
    private List<Product> discountedProduct;

    @Expose
    @SerializedName("product")
    private List<Product> product;

    @Expose
    @SerializedName("discount")
    private int discount;

    @Expose
    @SerializedName("discountAmount")
    private int discountAmount;

    @Expose
    @SerializedName("discountEndInSeconds")
    private int discountEndInSeconds;

    @Expose
    @SerializedName("discountDisplayChance")
    private long discountDisplayChance;

    public ProductList(boolean status, int statusCode, String message, List<Product> discountedProduct, List<Product> product, int discount, int discountAmount, int discountEndInSeconds, long discountDisplayChance) {
        super(status, statusCode, message);
        this.discountedProduct = discountedProduct;
        this.product = product;
        this.discount = discount;
        this.discountAmount = discountAmount;
        this.discountEndInSeconds = discountEndInSeconds;
        this.discountDisplayChance = discountDisplayChance;
    }

    public int getDiscount() {
        return discount;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public int getDiscountEndInSeconds() {
        return discountEndInSeconds;
    }

    public long getDiscountDisplayChance() {
        return discountDisplayChance;
    }

    /**
     * Builds a fresh list on each call and skips a null source list, null entries, and entries
     * with a null platform. The match is exact and case-sensitive, so "Android" is left out. For
     * example, entries with platforms "android", "ios" and null give a one-item list. Any
     * exception is handed to Log.w, and whatever was collected before it is returned.
     */
    public List<Product> getAndroidProductList() {
        List<Product> list = new ArrayList<>();
        try {
            if (this.product != null) {
                for (Product product : this.product) {
                    if (product != null) {
                        if (product.getPlatform() != null && product.getPlatform().equals("android")) {
                            list.add(product);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }

        return list;
    }

    /**
     * Applies the same filtering as getAndroidProductList to discountedProduct, so a null field
     * also gives an empty list rather than null.
     */
    public List<Product> getAndroidDiscountedProductList() {
        List<Product> list = new ArrayList<>();
        try {
            if (discountedProduct != null) {
                for (Product product : discountedProduct) {
                    if (product != null) {
                        if (product.getPlatform() != null && product.getPlatform().equals("android")) {
                            list.add(product);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }

        return list;
    }
}
