package com.lorviria.loco.api.interfaces;

import com.lorviria.loco.api.exceptions.LocoException;

/**
 * Implementations should check locoException before using object.
 */
public interface LocoServiceCallback<T> {

    /**
     * callback method called when a request completes
     *
     * @param object       response object
     * @param locoException in case error occurred
     */
    void onDone(T object, LocoException locoException);
}
