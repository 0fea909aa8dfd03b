/*
 * Lets the payment form's owner charge the entered card and learn when the form closes without a
 * payment.
 */
package com.lorviria.loco.inapp.interfaces;

import com.lorviria.loco.inapp.data.Card;
import com.lorviria.loco.inapp.ui.SecurionPaymentForm;

public interface SecurionPaymentFormCallback {

    void onPressBuy(SecurionPaymentForm securionPaymentForm, Card card);

    void onCancel();
}
