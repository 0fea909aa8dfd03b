package com.lorviria.loco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.inapp.data.Card;
import com.lorviria.loco.server.LocoServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** What the screen tests share: waiting on the main looper, a signed-in session, the next screen. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier condition) {
        // 10 s deadline. The condition is checked once more afterwards, so it still passes if it
        // became true in the last round.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper for about this long, so that replies of the server arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs the looper at least once, even for 0 ms.
        do {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, and the loop carries on until its
                // end time.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // Runs any tasks posted during the last sleep.
        ShadowLooper.idleMainLooper();
    }

    /**
     * A session as the app keeps it after login and onboarding, for the user of this token, with
     * nothing fetched yet (the app's singletons outlive a test in Robolectric).
     */
    public static void signIn(String token) {
        // Every flag is set each time because the singletons keep earlier tests' state.
        LocoAppManager app = LocoAppManager.getInstance();
        app.setToken(new Token(token));
        app.setVerified(true);
        app.setShowHowToTrack(false);
        app.setFirstOpen(false);
        // Null settings and premium make the screens fetch them from the server again.
        app.setSettings(null);
        app.setPremium(null);
        LocoUserManager users = LocoUserManager.getInstance();
        // Clearing the user and the fetched flags makes the follower and following lists load
        // anew.
        users.setCurrentUser(null);
        users.setFollowerListFetched(false);
        users.setFollowingListFetched(false);
    }

    /** Runs one call of the app's LocoApiManager and returns its answer; it must succeed. */
    public static <T> T call(Consumer<LocoServiceCallback<T>> request) {
        AtomicReference<Object[]> answer = new AtomicReference<>();
        // Data and error are stored in one array set in a single step, so the wait sees both
        // together.
        request.accept((data, error) -> answer.set(new Object[]{data, error}));
        until(() -> answer.get() != null);
        // Asserting on the message shows the server's text when a call fails. It is null when
        // there was no error.
        assertNull("failed", answer.get()[1] == null ? null : ((LocoException) answer.get()[1]).getMessage());
        @SuppressWarnings("unchecked") T data = (T) answer.get()[0];
        return data;
    }

    /** The server's user id of this token. */
    public static String userId(String token) {
        // Reads the server's own record, not the app's copy.
        return (String) LocoServer.shared().user(token).get("user_id");
    }

    /** The fragment of this type that the manager holds; it must be there. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A tab (or other fragment) of this type on the screen. */
    public static <T extends Fragment> T tab(FragmentActivity screen, Class<T> type) {
        return fragment(screen.getSupportFragmentManager(), type);
    }

    /** Premium as only a test can make it: the server approves this one card purchase of the app's. */
    public static void premium(String token, String plan) {
        Card card = new Card();
        card.setEmail("buyer@example.com");
        card.setCardNumber("4242 4242 4242 4242");
        card.setMonth("12");
        card.setYear("30");
        card.setCvc("123");
        // An empty holder name. The other fields form a complete card entry.
        card.setHolderName("");
        boolean[] done = {false};
        // Switched off in finally, so later purchases in the same run are declined even if this
        // wait times out.
        LocoServer.shared().setPurchaseApproval(true);
        try {
            // done becomes true only on success with premium set. The e == null check runs first,
            // so isPremium is never called on a failed answer, and a failure ends in the timeout.
            LocoApiManager.getInstance().subscribe(new Token(token), plan, card, (premium, e) -> done[0] = e == null && premium.isPremium());
            until(() -> done[0]);
        } finally {
            LocoServer.shared().setPurchaseApproval(false);
        }
    }

    /** The next activity the app started, created and resumed; it must be of this class. */
    public static <T extends Activity> T next(Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls check the
        // started activities in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        // The intent must name its component. An implicit intent has a null component and throws
        // here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
