package com.lorviria.loco.core.interfaces;

public interface OnLocoAppManagerListener {

    void thisIsAPremiumBidisiPozisyonAl();

    /**
     * Receives the position of the MainPage tab that was selected (1 = FOLLOWING, 2 = FOLLOWERS).
     */
    void refresh(int tabPosition);

}
