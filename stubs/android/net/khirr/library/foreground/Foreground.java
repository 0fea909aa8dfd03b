/*
 * Replacement for net.khirr.library.foreground.Foreground (Android-Foreground-Detector, served
 * only from a repository that cannot be reached here). It counts started activities: the first
 * start tells the listeners foreground(), the last stop tells them background(). The Kotlin
 * companion object is kept as the static field Companion, as the app calls it.
 */
package net.khirr.library.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class Foreground {

    public interface Listener {
        void foreground();

        void background();
    }

    public static final Companion Companion = new Companion();

    public static final class Companion implements Application.ActivityLifecycleCallbacks {

        private final List<Listener> listeners = new ArrayList<>();
        private Application application;
        private int started;

        private Companion() {
        }

        public void init(Application application) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(this);
            }
            this.application = application;
            started = 0;
            listeners.clear();
            application.registerActivityLifecycleCallbacks(this);
        }

        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        public boolean isBackground() {
            return started == 0;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.foreground();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started > 0 && --started == 0) {
                for (Listener listener : new ArrayList<>(listeners)) {
                    listener.background();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
