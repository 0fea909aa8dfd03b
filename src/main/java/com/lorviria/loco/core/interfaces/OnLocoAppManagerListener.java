package com.lorviria.loco.core.interfaces;

public interface OnLocoAppManagerListener {

    void thisIsAPremiumBidisiPozisyonAl();

    /**
     * Receives the period value given by the caller.
     */
    void refresh(int period);

}
