/*
 * Decides whether premium-gated features may be shown, using the premium and settings state held
 * by LocoAppManager. canShowFeature allows every feature not gated by isFeatureNeedPremium, and
 * allows gated ones when settings grant premium to all users or the account itself is premium.
 */
package com.lorviria.loco.core;

import com.lorviria.loco.core.enums.EFeature;

public class PremiumController {

    private static PremiumController instance;

    public static PremiumController getInstance() {
        if (instance == null) {
            instance = new PremiumController();
        }
        return instance;
    }

    public boolean isPremium() {
        return LocoAppManager.getInstance().getPremium() != null && LocoAppManager.getInstance().getPremium().isPremium();
    }

    public boolean isFreeAccount() {
        return (LocoAppManager.getInstance().getSettings() != null && LocoAppManager.getInstance().getSettings().isAllowAllUsersPremium());
    }

    public boolean canShowFeature(EFeature feature) {
        if (isFeatureNeedPremium(feature)) {
            if (isFreeAccount()) {
                return true;
            } else {
                if (isPremium()) {
                    return true;
                } else {
                    // No gated feature is exempt here, so non-premium accounts never see any of
                    // them.
                    switch (feature) {
                        default:
                            return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean isFeatureNeedPremium(EFeature feature) {
        switch (feature) {
            case LAST_24_HOURS:
                return true;
            case SPEED:
                return true;
            case ZONE:
                return true;
            default:
                // Any constant not listed above is shown to everyone.
                return false;
        }
    }
}
