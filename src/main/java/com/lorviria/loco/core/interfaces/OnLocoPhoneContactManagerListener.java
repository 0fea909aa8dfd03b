/*
 * Callback that LocoPhoneContactManager calls with each load's success flag and error.
 */
package com.lorviria.loco.core.interfaces;

public interface OnLocoPhoneContactManagerListener {

    void onReady(boolean isValid, Exception e);

}
