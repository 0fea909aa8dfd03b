/*
 * Keeps app-wide state in one lazily created singleton: persisted flags, location settings and the
 * auth token in a private SharedPreferences file, in-memory screen size, premium and settings
 * objects, and a list of listeners for refresh and premium events. initialize(Context) must run
 * before any preference getter or setter, because each of them goes through the pref field, which
 * stays null until then. Static helpers alongside cover distance math and formatting, phone number
 * normalization, permission and service checks, keyboard control, battery level and a map zoom
 * estimate. releaseApp clears the per-user state when a session ends.
 */
package com.lorviria.loco.core;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.Settings;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.core.interfaces.OnLocoAppManagerListener;
import com.lorviria.loco.utils.Log;
import com.google.android.gms.maps.model.LatLng;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil.PhoneNumberFormat;
import io.michaelrocks.libphonenumber.android.Phonenumber.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocoAppManager {
    private static LocoAppManager instance = null;

    //Fonts
    private Typeface condensedFont = null;

    /**
     * Screen size is held only in memory; both values read 0 until a caller sets them.
     */
    private int screenWidth = 0, screenHeight = 0;

    private SharedPreferences pref;
    /**
     * Created lazily by the first add, remove or send call; listeners in it are compared by
     * identity, not by equals.
     */
    private List<OnLocoAppManagerListener> listenerList;

    /**
     * Held only in memory, not in preferences; releaseApp sets it back to null.
     */
    private Premium premium;

    /**
     * Held only in memory; releaseApp leaves it as it is.
     */
    private Settings settings;

    private LocoAppManager() {}

    public static LocoAppManager getInstance() {
        if (instance == null) {
            instance = new LocoAppManager();
        }
        return instance;
    }

    /**
     * Opens the private preferences file that every persisted getter and setter below reads and
     * writes; calling any of them before this throws NullPointerException on the null field.
     */
    public void initialize( Context ctx ) {
        pref = ctx.getSharedPreferences( "loco_app_manager", Context.MODE_PRIVATE );
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth( int w ) {
        screenWidth = w;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight( int h ) {
        screenHeight = h;
    }

    public void setToken( Token t ) {
        String token = null;
        if( t != null ) {
            token = t.getToken();
        }
        // Passing null to putString removes the key, so setToken(null) makes getToken return null
        // afterwards; apply writes to disk asynchronously.
        pref.edit().putString( "token", token ).apply();
    }
    public Token getToken() {
        // Only the token string is persisted, and a new Token is built from it on each call.
        String t = pref.getString( "token", null );
        if( t != null ) {
            return new Token( t );
        }
        return null;
    }

    public void setHaveFollowers( boolean set ) {
        pref.edit().putBoolean( "have_followers", set ).apply();
    }
    /**
     * Defaults to true when never stored, as do push notifications, the how-to-track hint and
     * first open.
     */
    public boolean isHaveFollowers() {
        return pref.getBoolean( "have_followers", true );
    }

    public void setPushNotificationActive( boolean status ) {
        pref.edit().putBoolean( "push_notification_active", status ).apply();
    }
    public boolean isPushNotificationActive() {
        return pref.getBoolean( "push_notification_active", true );
    }

    public void setShowHowToTrack( boolean status ) {
        pref.edit().putBoolean( "show_how_to_track", status ).apply();
    }
    public boolean showHowToTrack() {
        return pref.getBoolean( "show_how_to_track", true );
    }

    public void setVerified( boolean verified ) {
        pref.edit().putBoolean( "is_verified", verified ).apply();
    }
    public boolean isVerified() {
        // Defaults to false, so a fresh install or a releaseApp counts as not verified.
        return pref.getBoolean( "is_verified", false );
    }

    public boolean isFirstOpen() {
        return pref.getBoolean( "is_first_open", true );
    }
    public void setFirstOpen( boolean open ) {
        pref.edit().putBoolean( "is_first_open", open ).apply();
    }

    public void setVerificationCodeCreatedAt( long tstamp ) {
        pref.edit().putLong( "verification_code_created_at", tstamp ).apply();
    }
    public long getVerificationCodeCreatedAt() {
        // -1 means no verification code time has been stored yet.
        return pref.getLong( "verification_code_created_at", -1 );
    }

    public void setLocationAccuracy( int accuracy ) {
        pref.edit().putInt( "location_accuracy", accuracy ).apply();
    }
    public int getLocationAccuracy() {
        // Unset defaults: accuracy 3, interval 500, distance 10; they apply only until a value is
        // stored.
        return pref.getInt( "location_accuracy", 3 );
    }

    public void setLocationInterval( long interval ) {
        pref.edit().putLong( "location_interval", interval ).apply();
    }
    public long getLocationInterval() {
        return pref.getLong( "location_interval", 500 );
    }

    public void setLocationDistance( long distance ) {
        pref.edit().putLong( "location_distance", distance ).apply();
    }
    public long getLocationDistance() {
        return pref.getLong( "location_distance", 10 );
    }

    public void setLocationAlertStatus( int status ) {
        pref.edit().putInt( "location_alert_status", status ).apply();
    }
    public int getLocationAlertStatus() {
        // -1 when no alert status has been stored.
        return pref.getInt( "location_alert_status", -1 );
    }

    public void setCountryCode( String code ){
        pref.edit().putString( "country_code", code ).apply();
    }
    public String getCountryCode() {
        // Returns an empty string, not null, when no country code is stored.
        return pref.getString( "country_code", "" );
    }

    public Premium getPremium() {
        return premium;
    }

    public void setPremium(Premium premium) {
        this.premium = premium;
    }

    /**
     * Location.distanceBetween writes the distance in metres to results[0] and the initial bearing
     * to results[1], so the array needs two slots; only the distance is returned.
     */
    public static float getBetweenTwoLocation( LatLng p1, LatLng p2 ){
        float results[] = new float[2];
        Location.distanceBetween(
                p1.latitude,
                p1.longitude,
                p2.latitude,
                p2.longitude,
                results
        );

        return results[0];
    }

    /**
     * Formats a distance in metres: 2500 gives "2.5 km", 50 gives "50.0 m", and anything at or
     * below 1, negatives included, stays "0 m". From 100 upward it switches to kilometres;
     * Locale.UK keeps the decimal separator a dot on every device locale.
     */
    public static String getDistanceStr( double distance ){
        String distanceStr = "0 m";

        if( distance >= 100 ){
            distanceStr = String.format( Locale.UK, "%.1f km", distance/1000.0 );
        }else if( distance > 1 ){
            distanceStr = String.format( Locale.UK, "%.1f m", distance );
        }

        return distanceStr;
    }

    /**
     * Matches the fully qualified class name against the ActivityManager's running service list; a
     * missing manager or any exception yields false.
     */
    public static boolean isServiceRunning( Context ctx, Class<?> serviceClass ) {
        try {
            ActivityManager manager = (ActivityManager) ctx.getSystemService( Context.ACTIVITY_SERVICE );
            if( manager != null ) {
                for ( ActivityManager.RunningServiceInfo service : manager.getRunningServices( Integer.MAX_VALUE ) ) {
                    if ( serviceClass.getName().equals( service.service.getClassName() ) ) {
                        return true;
                    }
                }
            }
        }catch (Exception e){ Log.w( e ); }
        return false;
    }

    public static void showKeyboard( View view ){
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
            if( imm != null ) {
                imm.showSoftInput( view, InputMethodManager.SHOW_IMPLICIT );
            }
        }catch( Exception ex ){ Log.w( ex ); }
    }
    /**
     * Hides the soft keyboard for the window the view belongs to, found through its window token;
     * failures are only logged.
     */
    public static void hideKeyboard( View view ){
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
            if( imm != null ) {
                imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
            }
        }catch( Exception ex ){ Log.w( ex ); }
    }

    /**
     * Ends the user session: clears the current user and both fetched flags in LocoUserManager,
     * drops premium, removes the stored token and resets verification. Other preferences such as
     * first open and the location settings are kept.
     */
    public void releaseApp() {
        LocoUserManager.getInstance().setCurrentUser( null );
        LocoUserManager.getInstance().setFollowerListFetched( false );
        LocoUserManager.getInstance().setFollowingListFetched( false );
        setPremium( null );
        setToken( null );
        setVerified( false );
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    /**
     * Parses phoneNo, using the two-letter region iso when the number carries no country code, and
     * returns it in E.164 form: a plus sign, country code and digits with no spacing. A parse
     * failure returns an empty string rather than null; a new PhoneNumberUtil is created on every
     * call.
     */
    public static String getE164Number( Context ctx, String phoneNo, String iso ) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance( ctx );
        PhoneNumber phone;
        String sPhone = null;
        try {
            Log.e( phoneNo );
            phone = phoneUtil.parse( phoneNo, iso );
            sPhone = phoneUtil.format( phone, PhoneNumberFormat.E164 );
        }catch ( Exception ex ) {
            Log.w( ex );
            sPhone = "";
        }
        return sPhone;
    }

    /**
     * Adds a listener once; adding the same instance again returns with no change.
     */
    public void addOnLocoAppManagerListener( OnLocoAppManagerListener onLocoAppManagerListener ) {
        if( listenerList == null ) {
            listenerList = new ArrayList<>();
        }
        synchronized ( listenerList ) {
            for( OnLocoAppManagerListener tempListener : listenerList ) {
                if( tempListener == onLocoAppManagerListener ) {
                    return;
                }
            }
            listenerList.add( onLocoAppManagerListener );
        }
    }

    /**
     * Returning right after the remove stops the for-each loop before its iterator touches the
     * changed list.
     */
    public void removeOnLocoAppManagerListener( OnLocoAppManagerListener onLocoAppManagerListener ) {
        if( listenerList == null ) {
            listenerList = new ArrayList<>();
        }
        synchronized ( listenerList ) {
            for( OnLocoAppManagerListener tempListener : listenerList ) {
                if( tempListener == onLocoAppManagerListener ) {
                    try {
                        listenerList.remove( onLocoAppManagerListener );
                        return;
                    } catch( Exception e ) { Log.w( e ); }
                }
            }
        }
    }

    /**
     * Calls refresh on each listener in order while holding the list lock; an exception from one
     * listener is logged and the rest are still called.
     */
    public void sendRefreshToListeners( int tabPosition ) {
        if( listenerList == null ) {
            listenerList = new ArrayList<>();
        }
        synchronized ( listenerList ) {
            for( OnLocoAppManagerListener tempListener : listenerList ) {
                try {
                    tempListener.refresh( tabPosition );
                } catch( Exception e ) { Log.w( e ); }
            }
        }
    }

    /**
     * Same delivery rules as sendRefreshToListeners, for the listener's
     * thisIsAPremiumBidisiPozisyonAl callback.
     */
    public void sendThisIsAPremiumBidisiPozisyonAl() {
        if( listenerList == null ) {
            listenerList = new ArrayList<>();
        }
        synchronized ( listenerList ) {
            for( OnLocoAppManagerListener tempListener : listenerList ) {
                try {
                    tempListener.thisIsAPremiumBidisiPozisyonAl();
                } catch( Exception e ) { Log.w( e ); }
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the check short-circuits to true;
     * from API 23 both fine and coarse location must be granted.
     */
    public static boolean hasLocationPermission( Context ctx ) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ( ContextCompat.checkSelfPermission( ctx, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( ctx, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED );
    }

    /**
     * The short-circuit also keeps Context.checkSelfPermission, which exists only from API 23,
     * from being called on older versions.
     */
    public static boolean hasAccessContactPermission( Context ctx ) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ctx.checkSelfPermission( Manifest.permission.READ_CONTACTS ) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getBatteryPercentage( Context ctx ) {
        int level;
        int scale;
        try {
            IntentFilter iFilter = new IntentFilter( Intent.ACTION_BATTERY_CHANGED );
            // A null receiver registers nothing; the call only returns the last sticky battery
            // broadcast, or null.
            Intent batteryStatus = ctx.registerReceiver(null, iFilter);

            level = batteryStatus != null ? batteryStatus.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 ) : -1;
            scale = batteryStatus != null ? batteryStatus.getIntExtra( BatteryManager.EXTRA_SCALE, -1 ) : -1;
        }catch (Exception e){
            Log.w( e );
            return -1;
        }

        // The percentage is level over scale, truncated: level 45 of scale 100 gives 45, and level
        // 3 of scale 4 gives 75.
        float batteryPct = level / (float) scale;

        return (int) ( batteryPct * 100 );
    }

    public static int getZoomLevel( float radius ){
        // Zoom drops by one for each doubling of the padded radius: radius 375 pads by a third to
        // 500, log2(500/500) = 0, zoom 16; radius 1500 pads to 2000, log2(4) = 2, zoom 14.
        return (int) (16 - Math.log((radius + (radius / 3)) / 500) / Math.log(2));
    }
}
