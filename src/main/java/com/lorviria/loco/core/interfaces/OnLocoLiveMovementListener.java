/*
 * Callback handed each LiveData update through onLiveMoving.
 */
package com.lorviria.loco.core.interfaces;

import com.lorviria.loco.api.datas.LiveData;

public interface OnLocoLiveMovementListener {

    void onLiveMoving(LiveData data);

}
