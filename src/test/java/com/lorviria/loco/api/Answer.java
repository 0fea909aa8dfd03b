package com.lorviria.loco.api;

import static org.junit.Assert.assertTrue;

import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Holds the one answer of an app call; await() runs the main looper until it came (10 s at most). */
final class Answer<T> implements LocoServiceCallback<T> {
    T data;
    LocoException error;
    /**
     * Volatile, and written after data and error, so once await sees it true those two fields are
     * visible too, even from another thread.
     */
    private volatile boolean done;

    @Override
    public void onDone(T object, LocoException locoException) {
        data = object;
        error = locoException;
        done = true;
    }

    Answer<T> await() {
        until(() -> done);
        return this;
    }

    /** The answer of a call that must succeed. */
    T ok() {
        await();
        // Puts the server's message into the failure text.
        assertTrue("failed: " + (error == null ? "" : error.getMessage()), error == null);
        return data;
    }

    /**
     * Works like Screens.until, but sleeps 20 ms between rounds and does no final idle.
     */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The user of this token acts on another through LocoUserManager, as the app's screens do. */
    static void interact(String token, String userId, EInteractionType type) {
        // Replaces the app-wide token, so later calls in the same test act as this user until it
        // is set again.
        LocoAppManager.getInstance().setToken(new Token(token));
        Answer<Boolean> done = new Answer<>();
        LocoUserManager.getInstance().interact(userId, type, done);
        // done.ok() returns a Boolean that is unboxed here, so a null answer throws instead of
        // failing the assertion.
        assertTrue(done.ok());
    }
}
