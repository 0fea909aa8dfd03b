/*
 * Replacement for SmartLocation (io.nlopez.smartlocation 3.x). The served 3.2.4 is tied to the real
 * Play services location client, which cannot sit on the classpath beside the Play services
 * stand-ins; this one takes its updates from Android's LocationManager.
 */
package io.nlopez.smartlocation.location.providers;

import android.content.Context;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.location.LocationProvider;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the first of its providers, in the order they were added, that can run.
 */
public class MultiFallbackProvider implements LocationProvider {

    private final List<LocationProvider> providers;
    private LocationProvider current;

    private MultiFallbackProvider(List<LocationProvider> providers) {
        this.providers = providers;
    }

    @Override
    public void start(Context context, OnLocationUpdatedListener listener, LocationParams params) {
        for (LocationProvider provider : providers) {
            try {
                provider.start(context, listener, params);
                current = provider;
                return;
            } catch (IllegalStateException e) {
                android.util.Log.w("SmartLocation", provider.getClass().getSimpleName() + ": " + e.getMessage());
            }
        }
    }

    @Override
    public void stop() {
        if (current != null) {
            current.stop();
            current = null;
        }
    }

    public static class Builder {
        private final List<LocationProvider> providers = new ArrayList<>();

        public Builder withGooglePlayServicesProvider() {
            return withProvider(new LocationGooglePlayServicesProvider());
        }

        public Builder withProvider(LocationProvider provider) {
            providers.add(provider);
            return this;
        }

        public Builder withServiceProvider(LocationProvider provider) {
            return withProvider(provider);
        }

        public MultiFallbackProvider build() {
            return new MultiFallbackProvider(providers);
        }
    }
}
