/*
 * Ties each payment method to a string key and resolves a key back to its constant.
 */
package com.lorviria.loco.inapp.enums;

public enum EInAppPurchaseMethod {
    SECURION_PAY("securion"), GOOGLE("google");

    private String method;
    EInAppPurchaseMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Matching is exact and case-sensitive. Null or an unknown key, such as "Google", gives null.
     */
    public static EInAppPurchaseMethod valueTo(String value) {
        if (value == null)
            return null;
        for (EInAppPurchaseMethod method : EInAppPurchaseMethod.values()) {
            if (method.getMethod().equals(value)) {
                return method;
            }
        }
        return null;
    }
}
