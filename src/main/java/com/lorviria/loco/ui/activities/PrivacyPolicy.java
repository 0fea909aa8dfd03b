package com.lorviria.loco.ui.activities;

import com.lorviria.loco.R;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;

/**
 * Shows the privacy policy text that the server serves.
 */
public class PrivacyPolicy extends TermsOfService {

    /**
     * Replaces only the title and the call. The layout and the handling of the result come from
     * TermsOfService.onCreate.
     */
    @Override
    protected void fetchText(LocoServiceCallback<String> callback) {
        setTitle(R.string.privacy_policy);
        LocoApiManager.getInstance().getPrivacyFromService(callback);
    }
}
