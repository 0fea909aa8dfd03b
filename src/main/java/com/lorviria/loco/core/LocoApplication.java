/*
 * Runs one-time setup when the process starts and ties the live socket to app visibility. onCreate
 * initializes logging, phone contacts, Facebook, the preference store, OneSignal, Firebase
 * Analytics and image loading, then registers itself with Foreground, so that background()
 * disconnects LocoLive and foreground() reconnects it on a new thread. sendPushId reports the
 * OneSignal ids along with the stored token, and getKeyHash digests the app's signing certificate.
 */
package com.lorviria.loco.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.multidex.MultiDex;
import android.util.Base64;

import com.facebook.FacebookSdk;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.utils.LoadImage;
import com.lorviria.loco.utils.Log;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.khirr.library.foreground.Foreground;

public class LocoApplication extends Application implements Foreground.Listener {
    @Override
    protected void attachBaseContext( Context base ) {
        super.attachBaseContext( base );
        // MultiDex has to be installed here, before onCreate, so that classes in secondary dex
        // files can load.
        MultiDex.install( this );
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.init( false, "LOCO" );

        //Phone
        LocoPhoneContactManager.getInstance().initialize( this );

        FacebookSdk.sdkInitialize( this );

        //Loco App Manager
        LocoAppManager.getInstance().initialize( this );

        // Notifications that arrive while the app is open are shown as system notifications, the
        // subscription is dropped when the user disables notifications, and no location prompt is
        // shown.
        OneSignal.startInit(this)
                .inFocusDisplaying( OneSignal.OSInFocusDisplayOption.Notification )
                .unsubscribeWhenNotificationsAreDisabled( true )
                .autoPromptLocation( false )
                .init();

        FirebaseAnalytics.getInstance( this );

        LoadImage.initialize( this );

        // Registered last, so visibility callbacks begin only after every service above is set up.
        Foreground.Companion.init( this );
        Foreground.Companion.addListener( this );
    }

    @Override
    public void background() {
        try {
            // Any failure while closing the socket is logged and ignored.
            LocoLive.getInstance().disconnect();
        }catch (Exception e) { Log.w( e ); }
    }

    @Override
    public void foreground() {
        // Clears the OneSignal notifications already shown once the app becomes visible.
        OneSignal.clearOneSignalNotifications();

        // Connecting happens on a fresh thread rather than the main thread; connect does nothing
        // unless a socket exists and is not yet connected.
        new Thread(){
            @Override public void run() {
                try {
                    LocoLive.getInstance().connect();
                }catch (Exception e) { Log.w( e ); }
            }
        }.start();
    }

    public void sendPushId() {
        try {
            {
                // Sends the stored auth token together with the OneSignal user id and push token;
                // the callback only logs the outcome.
                LocoApiManager.getInstance().saveNotificationToken(
                        LocoAppManager.getInstance().getToken(),
                        OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId(),
                        OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getPushToken(),
                        new LocoServiceCallback<Boolean>() {
                            @Override  public void onDone( Boolean response, LocoException e) {
                                try {
                                    if (e != null) {
                                        Log.w(e);
                                    } else {
                                        Log.e("Save");
                                    }
                                }catch( Exception ex ){ Log.w( ex ); }
                            }
                        }
                );
            }
        }catch ( Exception ex ){ Log.w( ex ); }
    }

    public String getKeyHash(String algorithm) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.lorviria.loco", PackageManager.GET_SIGNATURES);
            
            // hash of the first signing certificate, Base64 encoded
            for (Signature signature : info.signatures) {
                // The method returns on the first pass of the loop; trim removes the line break
                // that Base64.DEFAULT appends. No signatures or any exception leads to null.
                MessageDigest md = MessageDigest.getInstance(algorithm);
                md.update(signature.toByteArray());
                return new String(Base64.encode(md.digest(), Base64.DEFAULT)).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return null;
    }
}
