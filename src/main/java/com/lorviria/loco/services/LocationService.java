package com.lorviria.loco.services;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.custom.InAppNotification;
import com.lorviria.loco.utils.Log;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;
import io.nlopez.smartlocation.location.providers.LocationManagerProvider;
import io.nlopez.smartlocation.location.providers.MultiFallbackProvider;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sticky service that polls every 10 seconds until the user is logged in and location permission
 * is granted, then switches to continuous location updates sent to the server.
 */
public class LocationService extends Service
{
    private SmartLocation smartLocation;
    private Timer timer;

    private Handler handler;

    private BroadcastReceiver gpsReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Must run before anything else on O and later, because the service may have been started
        // with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            Notification notification = InAppNotification.createNotification(this);
            if(notification != null)
                startForeground(100, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start command makes a new Timer and Handler, so repeated starts replace the
        // previous references.
        startTimer();

        // Created on the main thread here, so initialize() posted from the timer thread runs on
        // the main looper.
        handler = new Handler();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * When GPS is turned off or on, tells the server once (/alert/locationOff, /alert/locationOn)
     * and removes or shows the location sharing notification.
     */
    private void setGPSOnOffListener()
    {
        gpsReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                final boolean isOn = ((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (isOn)
                    InAppNotification.showNotification(getBaseContext());
                else
                    InAppNotification.removeNotification(getBaseContext());

                if (LocoAppManager.getInstance().getLocationAlertStatus() != (isOn ? 1 : 0))
                {
                    LocoApiManager.getInstance().sendLocationAlert(LocoAppManager.getInstance().getToken(), isOn, new LocoServiceCallback<Boolean>()
                    {
                        @Override
                        public void onDone(Boolean obj, LocoException e)
                        {
                            if (e == null && obj)
                                LocoAppManager.getInstance().setLocationAlertStatus(isOn ? 1 : 0);
                        }
                    });
                }
            }
        };
        registerReceiver(gpsReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private boolean hasPermission()
    {
        // Below Android M permissions are granted at install time, so only newer versions need the
        // runtime check for both fine and coarse location.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    private void initialize()
    {
        if(hasPermission())
        {
            setGPSOnOffListener();
            setLocationUpdate();
        }
    }

    /**
     * True only for a non-empty token on a verified account.
     */
    private boolean needToGetLocation()
    {
        return LocoAppManager.getInstance().getToken() != null && LocoAppManager.getInstance().getToken().getToken() != null && !LocoAppManager.getInstance().getToken().getToken().isEmpty() && LocoAppManager.getInstance().isVerified();
    }

    private void setLocationUpdate()
    {
        LocationGooglePlayServicesProvider googleProvider = new LocationGooglePlayServicesProvider();
        googleProvider.setCheckLocationSettings(true);
        LocationManagerProvider locationProvider = new LocationManagerProvider();

        // Providers are tried in order, falling back to the next one when the previous one is
        // unavailable.
        MultiFallbackProvider provider = new MultiFallbackProvider.Builder()
                .withGooglePlayServicesProvider()
                .withProvider(locationProvider)
                .withServiceProvider(googleProvider)
                .build();

        smartLocation = new SmartLocation.Builder(this).logging(true).build();

        LocationParams.Builder builder = new LocationParams.Builder();

        int locationAccuracy = LocoAppManager.getInstance().getLocationAccuracy();
        // Values 1, 2 and 3 select LOW, MEDIUM and HIGH; any other stored value falls back to LOW.
        switch (locationAccuracy)
        {
            case 1:
                builder.setAccuracy(LocationAccuracy.LOW);
                break;
            case 2:
                builder.setAccuracy(LocationAccuracy.MEDIUM);
                break;
            case 3:
                builder.setAccuracy(LocationAccuracy.HIGH);
                break;
            default:
                builder.setAccuracy(LocationAccuracy.LOW);
        }

        long distance = LocoAppManager.getInstance().getLocationDistance();
        builder.setDistance(distance);
        builder.setInterval(LocoAppManager.getInstance().getLocationInterval());

        LocationParams params = builder.build();

        smartLocation.location(provider).config(params)
        .start(new OnLocationUpdatedListener()
        {
            @Override
            public void onLocationUpdated(Location location)
            {
                // Updates that arrive after the token has been cleared are dropped instead of
                // being sent.
                if(location != null && LocoAppManager.getInstance().getToken() != null && LocoAppManager.getInstance().getToken().getToken() != null)
                {
                    //save location to server
                    LocoApiManager.getInstance().saveLocation(LocoAppManager.getInstance().getToken(), location, LocoAppManager.getBatteryPercentage(getApplicationContext()), new LocoServiceCallback<Boolean>()
                    {
                        @Override
                        public void onDone(Boolean isSaved, LocoException e)
                        {
                            if(e != null)
                            {
                                Log.w(e);
                            }
                            else
                            {
                                Log.e("Saved");
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.e("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
        Log.e("reRebind");
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        Log.e("onTimLevel: " + level);
    }

    @Override
    public void onDestroy()
    {
        Log.e("onDestroy()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);

        try
        {
            // This broadcast is sent on every destroy, including a deliberate stop.
            sendBroadcast(new Intent("uk.ac.shef.oak.ActivityRecognition.RestartSensor"));
        }
        catch (Exception e)
        {
            Log.w(e);
        }

        try
        {
            // smartLocation is null until initialize() has run, so this can throw; the catch lets
            // the rest of the cleanup continue.
            smartLocation.location().stop();
        }
        catch (Exception e)
        {
            Log.w(e);
        }

        stopTimerTask();

        try
        {
            unregisterReceiver(gpsReceiver);
        }
        catch (Exception e)
        {
            Log.w(e);
        }

        handler = null;

        super.onDestroy();
    }

    private void startTimer()
    {
        //set a new Timer
        timer = new Timer();

        //schedule the timer, after the first 1000ms the TimerTask will run every 10000ms
        int timeInterval = 1000 * 10;
        // Runs on the Timer's background thread, not the main thread.
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    Log.e("Timer.. +");
                    if (needToGetLocation())
                    {
                        if (hasPermission())
                        {
                            // Polling stops at the first tick where both login and permission
                            // hold; later changes in permission are no longer checked.
                            stopTimerTask();

                            // init to setLocationUpdate
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        initialize();
                                    }
                                    catch (Exception e)
                                    {
                                        Log.w(e);
                                    }
                                }
                            });

                            InAppNotification.showNotification(getBaseContext());

                            // Alert status 0 means the server was last told that location is off;
                            // it is set to 1 only after the server confirms.
                            if (LocoAppManager.getInstance().getLocationAlertStatus() == 0) // false
                            {
                                LocoApiManager.getInstance().sendLocationAlert(LocoAppManager.getInstance().getToken(), true, new LocoServiceCallback<Boolean>()
                                {
                                    @Override
                                    public void onDone(Boolean obj, LocoException e)
                                    {
                                        try
                                        {
                                            if (e == null && obj)
                                            {
                                                LocoAppManager.getInstance().setLocationAlertStatus(1); // true
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            Log.w(ex);
                                        }
                                    }
                                });
                            }
                        }
                        else
                        {
                            InAppNotification.removeNotification(getBaseContext());

                            int status = LocoAppManager.getInstance().getLocationAlertStatus();

                            // Status -1 as well as 1 triggers the off report, so an unreported
                            // state is also sent once; a confirmed reply stores 0 to avoid
                            // resending.
                            if (status == -1 || status == 1)
                            {
                                LocoApiManager.getInstance().sendLocationAlert(LocoAppManager.getInstance().getToken(), false, new LocoServiceCallback<Boolean>()
                                {
                                    @Override
                                    public void onDone(Boolean obj, LocoException e)
                                    {
                                        try
                                        {
                                            if (e == null && obj)
                                            {
                                                LocoAppManager.getInstance().setLocationAlertStatus(0); // false
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            Log.w(ex);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.w(e);
                }
            }
        };
        // First run after 1 second, then every 10 seconds.
        timer.schedule(task, 1000, timeInterval);
    }

    /**
     * Safe to call more than once; a cancelled Timer cannot be reused, so it is dropped and
     * startTimer must make a new one.
     */
    public void stopTimerTask()
    {
        //stop the timer, if it's not already null
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
