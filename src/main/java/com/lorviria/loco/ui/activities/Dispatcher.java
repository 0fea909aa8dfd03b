/*
 * Routes the user at startup to the first screen their stored state calls for, with a
 * hide-all-and-decide pass in control(). It records the screen size, asks for fine location when
 * this is not the first open, then walks an ordered chain of checks over the LocoAppManager and
 * LocoUserManager singletons. The chain covers token, phone verification, how-to-track, first
 * open, current user, profile completeness, follower and following lists, settings, new brand,
 * minimum version and premium. Missing data is fetched, stored on those singletons, and control()
 * is called again. Once every check passes, MainPage opens as a new task; the notice button
 * handles the update and new-brand prompts.
 */
package com.lorviria.loco.ui.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorviria.loco.R;
import com.lorviria.loco.api.ErrorHandle;
import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.LocoUserManager;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.Settings;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.utils.Log;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.HashMap;
import java.util.List;

public class Dispatcher extends AppCompatActivity implements View.OnClickListener {

    /**
     * The one action button of the notice area. Its text and tag are always set together, so the
     * tag switch in onClick runs the action that matches the message on screen.
     */
    private Button btnNotification;
    private TextView tvNotification;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatcher);
        //ActionBar Hide
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        tvNotification= findViewById(R.id.tv_dispatcher_notification);
        btnNotification= findViewById(R.id.btn_dispatcher_notification);
        progressBar= findViewById(R.id.progress_bar_dispatcher);
        progressBar.setVisibility(View.INVISIBLE);
        btnNotification.setOnClickListener(this);

        //ekran Boyutlarını alıyoruz
        Display mDisplay = this.getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        mDisplay.getMetrics(dm);
        // The display size in pixels is stored on the LocoAppManager singleton before any routing
        // below can start another activity.
        LocoAppManager.getInstance().setScreenHeight(dm.heightPixels);
        LocoAppManager.getInstance().setScreenWidth(dm.widthPixels);

        //Daha önce İzin isteği yapılmışsa izin istemediğimiz için direkt aşağıya erişiyoruz
        if(!LocoAppManager.getInstance().isFirstOpen()){
            // Granted and denied both continue into control(), so routing never depends on the
            // answer and location may still be off afterwards.
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {
                        @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                            control();
                        }
                        @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                            control();
                        }
                        @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                            // Continuing the token lets the system permission dialog appear
                            // without any custom explanation step in between.
                            token.continuePermissionRequest();
                        }
                    })
                    .check();
        }else{
            // On first open no permission request is made and the checks run at once.
            control();
        }




    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Applies the fade pair as this activity goes to the background.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    //Kontrol merkezimiz,sıralı işleri hep buraya bağlıyoruz.
    private void control() {
        // Each branch below either starts another activity, shows the notice, or starts one fetch
        // whose callback stores its result and calls control() again. The chain therefore advances
        // one step per service reply. Order matters: the profile branch reads the current user
        // only after the null check above it, and the new-brand and update branches read settings
        // only after the settings null check.
        Log.d("dispatcher_dbg","control");
        //Burada tüm şartlarda yapılacaklar yapılıyor.
        tvNotification.setVisibility(View.INVISIBLE);
        // Both notice views are hidden on every pass, so a notice from an earlier pass disappears
        // unless a branch shows it again.
        btnNotification.setVisibility(View.INVISIBLE);
        // Any missing token, whether the token object is null, its string is null or its string is
        // empty, sends the user to Login before any other check runs.
        if (LocoAppManager.getInstance().getToken() == null || LocoAppManager.getInstance().getToken().getToken() == null || LocoAppManager.getInstance().getToken().getToken().isEmpty()) {
            //Hemen Login Kontrolü yapıyoruz gerekiyorsa girişte gerekmiyorsa detayında gireceğiz.
            goLogin();
        } else if (!LocoAppManager.getInstance().isVerified()) {
            //Kod son iki dakika içinde oluşturulduysa SMS ekranına, değilse numara doğrulamaya gidiyoruz.
            long diff = System.currentTimeMillis() - LocoAppManager.getInstance().getVerificationCodeCreatedAt();
            // For example, a code created 90,000 ms ago gives diff 90000, inside (0, 120000), so
            // the SMS route is taken. 150,000 ms, or a negative diff from a creation time in the
            // future, goes to number verification.
            if (diff > 0 && diff < 120000) {
                goVerificationSMS();
            } else {
                goVerifyNumber();
            }
        } else if (LocoAppManager.getInstance().showHowToTrack()) {
            showHowToTrack();
        }else if (LocoAppManager.getInstance().isFirstOpen()) {
            goAccessContacts();
        } else if (LocoUserManager.getInstance().getCurrentUser() == null) {
            fetchCurrentUser();
        } else if (
                LocoUserManager.getInstance().getCurrentUser().getProfilePhoto().isEmpty() ||
                LocoUserManager.getInstance().getCurrentUser().getProfilePhoto().endsWith("noPhoto.png") ||
                LocoUserManager.getInstance().getCurrentUser().getName().equals(LocoUserManager.getInstance().getCurrentUser().getPhoneNumber())) {
                // A profile counts as incomplete when the photo string is empty, ends with
                // noPhoto.png, or the name equals the phone number.
                goAddPhoto();
        }else if (!LocoUserManager.getInstance().isFollowerListFetched()) {
            // Each list is fetched once; its fetch sets the flag that lets the next pass move on
            // to the following list.
            fetchFollowerList();
        } else if (!LocoUserManager.getInstance().isFollowingListFetched()) {
            fetchFollowingList();
        } else if(LocoAppManager.getInstance().getSettings()==null){
            //Burada Servisten Veriler geliyor
            fetchSettings();
        } else if(LocoAppManager.getInstance().getSettings().isNewBrand()){
            //Yeni Brand'i reklam ediyoruz.
           showNewBrandMessage();
        } else if(needUpdate()){
            //Uygulama güncel değil
           showUpdateMessage();
        } else if(LocoAppManager.getInstance().getPremium()==null){
            // once premium control
            // default free
            // if service sends premium, he is premium
            LocoApiManager.getInstance().getPremium(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<Premium>() {
                @Override
                public void onDone(Premium premium, LocoException exception) {
                    try {
                        if (exception == null) {
                            if(premium==null){
                                // A reply without premium data is stored as a free Premium built
                                // from -1, empty and null values. The next pass then sees a
                                // non-null premium and moves on instead of asking the service
                                // again.
                                premium=new Premium(false,-1,"",null,-1,null);
                            }

                            LocoAppManager.getInstance().setPremium(premium);
                            control();

                        } else {
                            Log.w(exception);
                            // On error control() is not re-entered, so the user stays here while
                            // ErrorHandle deals with it.
                            new ErrorHandle(Dispatcher.this, exception).handle();
                        }
                    } catch (Exception exc) {
                        Log.w(exc);
                    }
                }
            });
        }else {
            // Reached only when every earlier check passes; MainPage becomes the root of a new
            // task.
            goTab2Following();
        }

    }


    @Override
    public void onClick(View view) {
        //Buton tıklanması durumunda
        try {
            if (view.getId() == R.id.btn_dispatcher_notification) {
                // A button with no tag, or a tag not listed below, does nothing.
                String btnTag=(String) view.getTag();
                if(btnTag!=null){
                    switch (btnTag){
                        case "update":
                            // Opens the store page for this app's own package id.
                            openUpdatePage("com.lorviria.loco");
                            break;
                        case "location_settings":
                            Log.e("Location ile ilgili zımbırtı");
                            // If location permission is already held, this re-runs the checks.
                            // Otherwise it opens system settings.
                            openLocationSettings();
                            break;
                        case "gps_settings":
                            Log.e("GPS ile ilgili zımbırtı");
                            controlGPS();
                            break;
                        case "new_brand":
                            // The new-brand path from settings is passed to openUpdatePage and
                            // used there as the store id.
                            openUpdatePage(LocoAppManager.getInstance().getSettings().getNewBrandPath());
                            break;
                    }
                }

            }
        } catch (Exception e) {
            // Any exception here, such as a tag that is not a String, is logged and swallowed.
            Log.w(e);
        }
    }

    /**
     * Below API 23 location permissions are granted at install, so the answer is true. On 23 and
     * above, fine and coarse must both be granted.
     */
    private boolean hasLocationPermission(){
        //Gerekli İzinlerin yanıtını kontrol ediyoruz.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(Dispatcher.this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Dispatcher.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                return true;
            }
        }else{
            return true;
        }

        return false;
    }

    /**
     * True only when a LocationManager exists and its GPS provider is enabled; network-only
     * location counts as off.
     */
    private boolean isGPSOpen(){
        //GPS'in açık olduğundan emin oluyoruz.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                return true;
            }
        }
        return false;
    }
    //AŞAĞIDAKİ FONKSİYONLAR YÖNLENDİRME YAPIYOR//

    private void goLogin() {
        // The three flags start Login as the root of a fresh task, so Back cannot return to this
        // dispatcher.
        Intent intent = new Intent(this, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    private void goVerificationSMS() {
        Log.d("dispatcher_dbg","SMS Ekranı");
        // Starts the same Login screen as goLogin with no extras; only the debug log tells the two
        // apart.
        Intent intent = new Intent(this, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    private void goVerifyNumber() {
        Log.d("dispatcher_dbg","Receive Code");
        // Also starts Login with no extras; only the log line differs from goVerificationSMS.
        Intent intent = new Intent(this, Login.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
    private void goHome() {
        // Opens MainPage as a new root task, without the fade transition the Login routes use.
        Intent intent = new Intent(this, MainPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    private void goTab2Following() {
        Intent intent = new Intent(this, MainPage.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    private void goAccessContacts() {
        Intent intent = new Intent(this, AccessContacts.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The launch carries the boolean extra from_dispatcher set to true.
        intent.putExtra("from_dispatcher", true);
        startActivity(intent);
    }
    private void goAddPhoto() {
        Intent intent = new Intent(this, AddProfilePhoto.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    private void showHowToTrack() {
        Intent intent = new Intent(this, HowToTrack.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    private void openLocationSettings(){
        //Eğer Location İzni verilmişse kontrole gidiyor ondan sonra
        // Verilmemişse kullanıcıyı ayarlar kısmına yönlendiriliyor.
        if(hasLocationPermission()){
            control();
        }else{
            // Opens the general system settings screen with request code 0.
            Intent myIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            startActivityForResult(myIntent, 0);
        }
    }

    private void controlGPS(){
        //Eğer gps açıksa kontrole gidiyor değilse Ayara yönlendiriliyor
        if(isGPSOpen()){
            control();
        }else{
            // Opens the location source settings screen, where GPS can be turned on, with request
            // code 0.
            Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(myIntent, 0);
        }
    }

    private void fetchCurrentUser() {
        // Loads the profile for the stored token. On success it stores it as the current user and
        // re-runs the checks, which moves past the null-user branch.
        LocoApiManager.getInstance().getUserInfo(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<User>() {
            @Override
            public void onDone(User user, LocoException exception) {
                try {
                    if (exception == null) {
                        LocoUserManager.getInstance().setCurrentUser(user);
                        control();
                    } else {
                        // The exception is logged only when ErrorHandle reports that it did not
                        // handle it.
                        if(!new ErrorHandle(Dispatcher.this, exception).handle()){
                            Log.w(exception);
                        }
                    }
                } catch (Exception exc) {
                    Log.w(exc);
                }
            }
        });
    }

    private void fetchFollowingList(){
        LocoApiManager.getInstance().getFollowingFromService(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<HashMap<String, List<User>>>() {
            @Override
            public void onDone(HashMap<String, List<User>> userHashMap, LocoException exception) {
                if (exception == null) {
                    //Sadece Following set Ediliyor
                    LocoUserManager.getInstance().setFollowingList(userHashMap.get("following"));
                    LocoUserManager.getInstance().setFollowingRequestList(userHashMap.get("requested"));
                    // The flag must be set before control() runs, or the next pass would request
                    // the same list again.
                    LocoUserManager.getInstance().setFollowingListFetched(true);
                    control();
                } else {
                    Log.w(exception);
                    new ErrorHandle(Dispatcher.this, exception).handle();
                }
            }
        });
    }
    private void fetchFollowerList(){
        LocoApiManager.getInstance().getFollowersFromService(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<HashMap<String, List<User>>>() {
            @Override
            public void onDone(HashMap<String, List<User>> userHashMap, LocoException exception) {
                if (exception == null) {
                    //Sadece Follower Set Ediliyor
                    LocoUserManager.getInstance().setFollowerList(userHashMap.get("followers"));
                    LocoUserManager.getInstance().setFollowerRequestList(userHashMap.get("requested"));
                    LocoUserManager.getInstance().setFollowerListFetched(true);
                    control();
                } else {
                    Log.w(exception);
                    new ErrorHandle(Dispatcher.this, exception).handle();
                }
            }
        });
    }
    private void fetchSettings(){
        LocoApiManager.getInstance().getSettingsFromService(LocoAppManager.getInstance().getToken(), new LocoServiceCallback<Settings>() {
            @Override
            public void onDone(Settings settings, LocoException exception) {
                if (exception == null) {
                    // Besides the settings object, distance, interval and accuracy are copied onto
                    // the app manager as separate values.
                    LocoAppManager.getInstance().setSettings(settings);
                    LocoAppManager.getInstance().setLocationDistance(settings.getLocationDistance());
                    LocoAppManager.getInstance().setLocationInterval(settings.getLocationInterval());
                    LocoAppManager.getInstance().setLocationAccuracy(settings.getLocationAccuracy());
                    control();
                } else {
                    Log.w(exception);
                    new ErrorHandle(Dispatcher.this, exception).handle();
                }
            }
        });
    }

    private boolean needUpdate(){
         // True when the minimum allowed Android version from settings is above 17; for example 18
         // gives true and 17 gives false.
         if (LocoAppManager.getInstance().getSettings().getAndroidMinimumAllowedVersion()>17)
             return true;
        return false;
    }

    private void showUpdateMessage(){
        tvNotification.setVisibility(View.VISIBLE);
        btnNotification.setVisibility(View.VISIBLE);
        btnNotification.setText(R.string.update);
        // The "update" tag pairs with the update case in onClick.
        btnNotification.setTag("update");
        tvNotification.setText(R.string.update_your_app_text);
    }
    private void showNewBrandMessage(){
        tvNotification.setVisibility(View.VISIBLE);
        btnNotification.setVisibility(View.VISIBLE);
        btnNotification.setText(R.string.new_brand_button_text);
        // The "new_brand" tag pairs with the case in onClick that opens the new-brand store page.
        btnNotification.setTag("new_brand");
        tvNotification.setText(R.string.new_brand_info_text);
    }
    public void openUpdatePage(String packageName){
        try {
            // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
            // falls through to the web store URL.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The dispatcher closes after either store launch.
        finish();
    }
}
