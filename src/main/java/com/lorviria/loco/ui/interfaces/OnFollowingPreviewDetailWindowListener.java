/*
 * Callback passing a user and an integer action id to its implementer.
 */
package com.lorviria.loco.ui.interfaces;

import com.lorviria.loco.api.datas.User;

public interface OnFollowingPreviewDetailWindowListener {
    void onActionFPDW(User otherUser, int actionId);
}
