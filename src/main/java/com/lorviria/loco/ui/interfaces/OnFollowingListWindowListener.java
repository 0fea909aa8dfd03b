/*
 * Callback reporting the user that a list window selected for preview.
 */
package com.lorviria.loco.ui.interfaces;

import com.lorviria.loco.api.datas.User;

public interface OnFollowingListWindowListener {
    void onSelectPreview(User otherUser);
}
