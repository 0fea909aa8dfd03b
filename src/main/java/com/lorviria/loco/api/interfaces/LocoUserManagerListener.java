/*
 * Notifies a listener that follower, following or current-user data changed.
 */
package com.lorviria.loco.api.interfaces;

public interface LocoUserManagerListener {

    enum EChangeType {
        FOLLOWER, FOLLOWING, CURRENT_USER
    }

    void onChangeAnyThing(EChangeType type);
}
