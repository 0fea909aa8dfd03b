/*
 * Replacement for SmartLocation (io.nlopez.smartlocation 3.x). The served 3.2.4 is tied to the real
 * Play services location client, which cannot sit on the classpath beside the Play services
 * stand-ins; this one takes its updates from Android's LocationManager.
 */
package io.nlopez.smartlocation;

import android.content.Context;

import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationManagerProvider;

public class SmartLocation {

    private final Context context;
    private final boolean logging;
    private LocationControl control;

    private SmartLocation(Context context, boolean logging) {
        this.context = context;
        this.logging = logging;
    }

    /**
     * The control of the provider last asked for (so that stop() stops it), or a LocationManager one.
     */
    public LocationControl location() {
        if (control == null) {
            // Defaults to LocationManager alone, unlike the library, whose default provider is
            // Play services with a LocationManager fallback.
            control = new LocationControl(new LocationManagerProvider());
        }
        return control;
    }

    public LocationControl location(LocationProvider provider) {
        control = new LocationControl(provider);
        return control;
    }

    public static class Builder {
        private final Context context;
        private boolean logging;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder logging(boolean logging) {
            this.logging = logging;
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context, logging);
        }
    }

    public class LocationControl {
        private final LocationProvider provider;
        private LocationParams params = new LocationParams.Builder().build();

        LocationControl(LocationProvider provider) {
            this.provider = provider;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public void start(OnLocationUpdatedListener listener) {
            if (logging) {
                android.util.Log.d("SmartLocation", "start " + provider.getClass().getSimpleName());
            }
            provider.start(context, listener, params);
        }

        public void stop() {
            provider.stop();
        }
    }
}
