/*
 * Callback through which list rows report an interaction type chosen for another user.
 */
package com.lorviria.loco.ui.interfaces;

import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;

public interface OnExpandListActionListener {
    void onExpandAction(User otherUser, EInteractionType type);
}
