/*
 * Wraps a Retrofit client for the Loco backend in a singleton that is built on first use, and
 * turns each HTTP endpoint into an asynchronous method that reports through a LocoServiceCallback.
 * Each public method takes the raw token string out of the Token, enqueues one call on the shared
 * LocoService, and on completion folds the outcome into a single onDone(result, exception) call. A
 * reply whose status flag is false becomes a LocoException built from the reply's message and
 * error code. A transport failure wraps the Throwable, and a reply that yields nothing usable
 * becomes a generic failure with code -1. Some boolean methods treat a 2xx reply with an empty
 * body as success, and the list methods turn a missing list into an empty one. Only getPremium and
 * saveLocation can answer without a network call: getPremium reads the app-wide settings held by
 * LocoAppManager, and saveLocation rejects a missing token.
 */
package com.lorviria.loco.api;

import android.location.Location;
import android.os.Build;
import android.support.annotation.NonNull;

import com.lorviria.loco.api.datas.CreateUser;
import com.lorviria.loco.api.datas.CurrentAddressResponse;
import com.lorviria.loco.api.datas.DeviceInfo;
import com.lorviria.loco.api.datas.FollowersRequest;
import com.lorviria.loco.api.datas.FollowingRequest;
import com.lorviria.loco.api.datas.History;
import com.lorviria.loco.api.datas.HistoryResponse;
import com.lorviria.loco.api.datas.LocationResponse;
import com.lorviria.loco.api.datas.LocoResponse;
import com.lorviria.loco.api.datas.Notification;
import com.lorviria.loco.api.datas.NotificationResponse;
import com.lorviria.loco.api.datas.PhoneNumber;
import com.lorviria.loco.api.datas.PhoneNumberStatus;
import com.lorviria.loco.api.datas.Photo;
import com.lorviria.loco.api.datas.Premium;
import com.lorviria.loco.api.datas.PreviewResponse;
import com.lorviria.loco.api.datas.ProductList;
import com.lorviria.loco.api.datas.ResponsePhoneNumberStatus;
import com.lorviria.loco.api.datas.Settings;
import com.lorviria.loco.api.datas.SettingsResponse;
import com.lorviria.loco.api.datas.Token;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.datas.UserResponse;
import com.lorviria.loco.api.datas.Verification;
import com.lorviria.loco.api.datas.Zone;
import com.lorviria.loco.api.datas.ZoneResponse;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoService;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.inapp.data.Card;
import com.lorviria.loco.utils.Log;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one LocoService proxy for the process and exposes one asynchronous method per endpoint.
 * Callers reach the shared object through getInstance. Every method accepts a null callback, in
 * which case the request still runs and its outcome is dropped.
 */
public class LocoApiManager {

    /**
     * Created by the first getInstance call and reused afterwards, so every caller shares the same
     * Retrofit client, converter and base URL.
     */
    private static LocoApiManager instance;
    /**
     * Retrofit proxy generated from the LocoService interface. It is assigned once in the
     * constructor and used by every request method below; each of its methods returns an unsent
     * Call.
     */
    private LocoService service;
    /**
     * Every endpoint path in LocoService is resolved against this base. Retrofit requires a base
     * URL that ends with a slash. The setting loco.api.url points it at another server.
     */
    private static final String BASE_URL = System.getProperty("loco.api.url", "https://api.service.example/");

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private LocoApiManager() {
        // The Gson converter maps the JSON replies onto the datas classes that each method reads,
        // such as Verification, LocoResponse or HistoryResponse. The raw ResponseBody calls for
        // the privacy and terms text bypass it.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // create builds a dynamic proxy over the interface. No request leaves the device until one
        // of the methods below calls enqueue on the Call it returns.
        service = retrofit.create(LocoService.class);
    }

    /**
     * Builds the manager on the first call and returns that same object on every later call.
     */
    public static LocoApiManager getInstance() {
        if (instance == null) {
            instance = new LocoApiManager();
        }
        return instance;
    }

    //================================================================================
    // Authentication
    //================================================================================

    public void sendVerificationCode(String phoneNumber, String countryCode, String verificationCode, final LocoServiceCallback<Token> callback) {
        // Sends the phone number and country code, the verification code, the literal 1 and a
        // freshly built DeviceInfo in one call. The reply's status flag then decides between
        // handing back a Token and reporting the server's error.
        service.verification(phoneNumber, countryCode, verificationCode, 1, new DeviceInfo()).enqueue(new Callback<Verification>() {
            @Override
            public void onResponse(Call<Verification> call, Response<Verification> response) {
                Token res = null;
                LocoException ex = null;
                // A non-2xx status or a null body leaves both locals null, and the check below
                // turns that into the generic failure. The server's error body is never read, so
                // its own message is lost in that case.
                if (response != null && response.isSuccessful()) {
                    Verification verification = response.body();
                    if (verification != null) {
                        if (verification.isStatus()) {
                            // The Token wraps whatever token string the reply carries. A
                            // status-true reply counts as success even when that string is null,
                            // because only the Token object, not its contents, is tested
                            // afterwards.
                            res = new Token(verification.getToken());
                        } else {
                            ex = new LocoException(verification.getMessage(), verification.getErrorCode());
                        }
                    }
                }
                // Example: an HTTP 500 reply makes isSuccessful false, so res and ex both stay
                // null and the caller receives null together with LocoException("Failed!", -1).
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                // Every completion path in this class guards the callback this way. Passing null
                // therefore fires the request only for its server-side effect.
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<Verification> call, Throwable t) {
                // Network errors, timeouts and Gson conversion failures all arrive here. Wrapping
                // the Throwable lets callers handle one exception type for transport and server
                // errors alike.
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Note the parameter order: phoneNumber comes first here, but the service call takes the key
     * first.
     */
    public void createUser(String phoneNumber, String key, final LocoServiceCallback<Token> callback) {
        service.createUser(key, phoneNumber).enqueue(new Callback<CreateUser>() {
            @Override
            public void onResponse(Call<CreateUser> call, Response<CreateUser> response) {
                // Follows the same three-way outcome as sendVerificationCode: a Token on status
                // true, the server's message and code on status false, and the generic -1 failure
                // for a non-2xx reply or a null body.
                Token res = null;
                LocoException ex = null;
                if (response != null && response.isSuccessful()) {
                    CreateUser createUser = response.body();
                    if (createUser != null) {
                        if (createUser.isStatus()) {
                            res = new Token(createUser.getToken());
                        } else {
                            ex = new LocoException(createUser.getMessage(), createUser.getErrorCode());
                        }
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<CreateUser> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }


    /**
     * Confirms a verification code against an existing token. The Boolean is true only when a
     * non-null 2xx body reports status true. Every other reply yields false plus an exception.
     */
    public void sendVerification(Token token, String verificationCode, final LocoServiceCallback<Boolean> callback) {
        service.verify(token.getToken(), verificationCode).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                boolean res = false;
                LocoException ex = null;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null) {
                        if (loco.isStatus()) {
                            res = true;
                        } else {
                            ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                        }
                    }
                }
                // A 2xx reply with a null body arrives here with res still false. Unlike the
                // follow methods further down, this call never treats an empty body as success.
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    // A transport failure hands null, not false, as the Boolean. A caller that
                    // unboxes the result must therefore test the exception first.
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Asks the server to invite phoneNumber, passing the invited person's name and the sender's
     * name through unchanged. Success needs a non-null 2xx body with status true, as in
     * sendVerification.
     */
    public void sendInvite(Token token, String phoneNumber, String invitedUserName, String fromName, final LocoServiceCallback<Boolean> callback) {
        service.invite(token.getToken(), phoneNumber, invitedUserName, fromName).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                boolean res = false;
                LocoException ex = null;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null) {
                        if (loco.isStatus()) {
                            res = true;
                        } else {
                            ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                        }
                    }
                }
                if (!res && ex == null) {
                    // Covers both non-2xx replies and empty 2xx bodies, which this method counts
                    // as failures.
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    // As in sendVerification, the transport-failure path reports null rather than
                    // false.
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Serializes the list of PhoneNumber objects to a JSON string with Gson and sends it as a
     * single parameter. It hands back the PhoneNumberStatus entries the server returns for them.
     */
    public void checkNumberStatus(Token token, List<PhoneNumber> phoneNumbers, final LocoServiceCallback<List<PhoneNumberStatus>> callback) {

        // Serializes the same list a first time here, for the error-level log, so the full payload
        // of numbers appears in log output on every call.
        Log.e(new Gson().toJson(phoneNumbers));

        // A second Gson instance produces the string that is actually sent. For an empty list that
        // string is the JSON text [], and the request is still made.
        service.checkNumbers(token.getToken(), new Gson().toJson(phoneNumbers)).enqueue(new Callback<ResponsePhoneNumberStatus>() {
            @Override
            public void onResponse(Call<ResponsePhoneNumberStatus> call, Response<ResponsePhoneNumberStatus> response) {
                // The result list starts empty and is passed on every path. Callers therefore
                // never receive null here, even when an exception comes with it.
                List<PhoneNumberStatus> res = new ArrayList<>();
                LocoException ex = null;
                // The null-body test sits inside the success condition, so a 2xx reply with no
                // body falls to the else branch and reports the generic failure.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ResponsePhoneNumberStatus loco = response.body();
                    if (loco.isStatus() == true) {
                        // A status-true reply with no result list still succeeds, with an empty
                        // list and a null exception. A false status leaves the list empty and sets
                        // the server's error.
                        if (loco.getResult() != null) {
                            res.addAll(loco.getResult());
                        }
                    } else ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                } else {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<ResponsePhoneNumberStatus> call, Throwable t) {
                if (callback != null) {
                    // Transport failures also deliver a new empty list rather than null, matching
                    // the response path.
                    callback.onDone(new ArrayList<PhoneNumberStatus>(), new LocoException(t));
                }
            }
        });
    }

    /**
     * Deletes the account behind the token. It is strict like sendVerification, so a null 2xx body
     * is a failure, but here a transport failure reports false rather than null.
     */
    public void selfDelete(Token token, final LocoServiceCallback<Boolean> callback) {
        service.selfDelete(token.getToken()).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                boolean res = false;
                LocoException ex = null;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null) {
                        if (loco.isStatus()) {
                            // Only a non-null body with status true reaches this assignment.
                            res = true;
                        } else {
                            ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                        }
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    //================================================================================
    // Profile
    //================================================================================

    public void getPremium(Token token, final LocoServiceCallback<Premium> callback) {
        // When the cached app settings allow premium for all users, no request is made. A
        // synthetic Premium goes to the callback synchronously, on the caller's thread, before
        // this method returns.
        if (LocoAppManager.getInstance().getSettings() != null && LocoAppManager.getInstance().getSettings().isAllowAllUsersPremium()) {
            // The synthetic object is assembled from the literal values below and never from
            // server data.
            Premium premium = null;
            // java.sql.Date extends java.util.Date and keeps the full millisecond time.
            // SimpleDateFormat below therefore prints the time of day as well as the date.
            Date date = new Date(System.currentTimeMillis());
            // Adds five days in milliseconds. 1000*60*60*24*5 is 432,000,000, which fits in an
            // int, so the product is computed without overflow and then added to the long time.
            date.setTime(date.getTime() + 1000 * 60 * 60 * 24 * 5);
            // The formatter has no time zone set, so it prints the expiry in the device's default
            // zone. The pattern yyyy-MM-dd HH:mm:ss with the UK locale gives Western digits and a
            // 24-hour clock.
            premium = new Premium(true, -1, "", "", 1, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(date));
            if (callback != null) {
                // The exception is null here, the same shape a successful server reply produces on
                // the network path.
                callback.onDone(premium, null);
            }
        } else {
            // Otherwise the token is sent and the server's own Premium object becomes the result.
            service.getPremium(token.getToken()).enqueue(new Callback<Premium>() {
                @Override
                public void onResponse(Call<Premium> call, Response<Premium> response) {
                    Premium res = null;
                    LocoException ex = null;
                    if (response != null && response.isSuccessful()) {
                        Premium premium = response.body();
                        if (premium != null) {
                            // The Premium body is both the status holder and the result, so
                            // callers get the whole reply object on success.
                            if (premium.isStatus()) {
                                res = premium;
                            } else {
                                ex = new LocoException(premium.getMessage(), premium.getErrorCode());
                            }
                        }
                    }
                    // A non-2xx reply or a null body leaves both unset and becomes the generic
                    // "Failed" exception.
                    if (ex == null && res == null) {
                        ex = new LocoException("Failed", -1);
                    }
                    if (callback != null) {
                        callback.onDone(res, ex);
                    }
                }

                @Override
                public void onFailure(Call<Premium> call, Throwable t) {
                    LocoException ex = new LocoException(t);
                    if (callback != null) {
                        callback.onDone(null, ex);
                    }
                }
            });
        }
    }


    /**
     * Sends the token and full name as multipart text parts, plus an optional file part.
     */
    public void loadPhoto(Token token, String fullname, File f, final LocoServiceCallback<Photo> callback) {
        // create RequestBody instance from token
        RequestBody token_request = RequestBody.create(MediaType.parse("multipart/form-data"), token.getToken());
        // create RequestBody instance from full name
        RequestBody fullname_request = RequestBody.create(MediaType.parse("multipart/form-data"), fullname);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = null;
        // When no file is given the file part stays null, and only the token and name parts are
        // sent.
        if (f != null) {
            // The whole file becomes the part body with the multipart/form-data media type. OkHttp
            // streams the file when the request is written, so the file must still exist and be
            // readable at that time.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), f);
            // The part is named file and carries the local file name as its filename, so the
            // server sees the name the file has on the device.
            body = MultipartBody.Part.createFormData("file", f.getName(), requestFile);
        }
        // The parts are passed in the order token, full name, file part. The file part may be
        // null, as set above.
        service.loadPhoto(token_request, fullname_request, body).enqueue(new Callback<Photo>() {
            @Override
            public void onResponse(Call<Photo> call, Response<Photo> response) {
                Photo res = null;
                LocoException ex = null;
                if (response != null && response.isSuccessful()) {
                    Photo photo = response.body();
                    if (photo != null) {
                        // The Photo reply object is handed back whole on status true. A false
                        // status carries the server's message and code instead.
                        if (photo.isStatus()) {
                            res = photo;
                        } else ex = new LocoException(photo.getMessage(), photo.getErrorCode());
                    }
                }
                // Covers a non-2xx reply or an empty body, which this method treats as failures.
                if (res == null && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<Photo> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Fetches the photo record for the token, with the same strict rules as loadPhoto: a result
     * only for a non-null 2xx body with status true.
     */
    public void getPhotoFromService(Token token, final LocoServiceCallback<Photo> callback) {
        service.getPhoto(token.getToken()).enqueue(new Callback<Photo>() {
            @Override
            public void onResponse(Call<Photo> call, Response<Photo> response) {
                Photo res = null;
                LocoException ex = null;
                if (response != null && response.isSuccessful()) {
                    Photo photo = response.body();
                    if (photo != null) {
                        if (photo.isStatus()) {
                            // The reply object itself is the result, as in loadPhoto.
                            res = photo;
                        } else ex = new LocoException(photo.getMessage(), photo.getErrorCode());
                    }
                }
                if (res == null && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<Photo> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Renames the user. This method uses the lenient boolean rule: any 2xx reply succeeds unless
     * its body is present and reports status false.
     */
    public void changeName(Token token, String name, final LocoServiceCallback<Boolean> callback) {
        service.changeName(token.getToken(), name).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    // Example: a 200 with an empty body gives a null body, skips this branch and
                    // sets res to true. A body whose status is false yields the server's message
                    // and code instead.
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                // Only non-2xx replies reach this with both values unset, since every 2xx reply
                // sets one of them above.
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    // Transport failures report false here, so in this method the Boolean is never
                    // null.
                    callback.onDone(false, ex);
                }
            }
        });
    }

    //================================================================================
    // Following
    //================================================================================

    public void getHistoryFromService(Token token, final LocoServiceCallback<List<History>> callback) {
        // Loads the history list for the token's own account. A status-true reply with no list
        // becomes an empty list, so callers can iterate without a null check.
        service.getHistory(token.getToken()).enqueue(new Callback<HistoryResponse>() {
            @Override
            public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                LocoException ex = null;
                List<History> res = null;
                if (response != null && response.isSuccessful()) {
                    HistoryResponse history = response.body();
                    if (history != null) {
                        if (history.isStatus()) {
                            res = history.getHistoryList();
                            // The reply's list is passed on as is whenever it is present; the
                            // substitution applies only when it is missing.
                            if (res == null) {
                                res = new ArrayList<>();
                            }
                        } else {
                            ex = new LocoException(history.getMessage(), history.getErrorCode());
                        }
                    }
                }
                // Because the empty-list substitution runs only on status true, a null result here
                // always means the reply was non-2xx or had no body.
                if (res == null && ex == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<HistoryResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Returns a map with the two fixed keys following and requested, each holding the list taken
     * from the reply.
     */
    public void getFollowingFromService(Token token, final LocoServiceCallback<HashMap<String, List<User>>> callback) {
        service.following(token.getToken()).enqueue(new Callback<FollowingRequest>() {
            @Override
            public void onResponse(Call<FollowingRequest> call, Response<FollowingRequest> response) {
                LocoException ex = null;
                HashMap<String, List<User>> res = null;
                if (response != null && response.isSuccessful()) {
                    FollowingRequest following = response.body();
                    // The reply's status flag chooses between building the map and reporting the
                    // server's message and code.
                    if (following.isStatus()) {
                        List<User> dataFollowing = following.getFollowing();
                        List<User> dataRequested = following.getRequested();

                        // A new map is built for each reply. Either value may be null when the
                        // reply omits that list, because, unlike getHistoryFromService, no
                        // empty-list substitution is done here.
                        res = new HashMap<>();
                        // The key strings are the contract with callers, who read the two lists
                        // back by exactly these names.
                        res.put("following", dataFollowing);
                        res.put("requested", dataRequested);

                    } else {
                        ex = new LocoException(following.getMessage(), following.getErrorCode());
                    }
                }
                // Reached with both unset only for a non-2xx reply, since a 2xx reply sets one or
                // the other above.
                if (res == null && ex == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<FollowingRequest> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * The user to follow is identified by user id. An empty 2xx body is treated as success.
     */
    public void sendFollowRequest(Token token, String userId, final LocoServiceCallback<Boolean> callback) {
        service.followRequest(token.getToken(), userId).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                // Lenient boolean rule as in changeName: a present body with status false is the
                // only 2xx outcome that fails.
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                // Transport failures report false with the wrapped Throwable, never null.
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    /**
     * This mirrors sendFollowRequest, but cancels a pending request to the given user id.
     */
    public void sendFollowingCancel(Token token, String userId, final LocoServiceCallback<Boolean> callback) {
        service.followingCancel(token.getToken(), userId).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                // Same decision order as sendFollowRequest, only against the followingCancel
                // endpoint.
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    /**
     * Calls the followingRemove endpoint for the given user id. It follows the lenient boolean
     * rules of sendFollowRequest, including success on an empty 2xx body.
     */
    public void sendFollowingRemove(Token token, String userId, final LocoServiceCallback<Boolean> callback) {
        service.followingRemove(token.getToken(), userId).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    //================================================================================
    // Followers
    //================================================================================

    public void getFollowersFromService(Token token, final LocoServiceCallback<HashMap<String, List<User>>> callback) {
        // Mirrors getFollowingFromService, with the keys followers and requested. Here the
        // requested list comes from the FollowersRequest reply, not from the following reply.
        service.followers(token.getToken()).enqueue(new Callback<FollowersRequest>() {
            @Override
            public void onResponse(Call<FollowersRequest> call, Response<FollowersRequest> response) {
                LocoException ex = null;
                HashMap<String, List<User>> res = null;
                if (response != null && response.isSuccessful()) {
                    FollowersRequest followers = response.body();
                    if (followers.isStatus()) {
                        List<User> dataFollowers = followers.getFollowers();
                        List<User> dataRequested = followers.getRequested();

                        res = new HashMap<>();
                        // The followers list is stored as returned and may be null if the reply
                        // omits it, exactly as the following map is in getFollowingFromService.
                        res.put("followers", dataFollowers);
                        res.put("requested", dataRequested);

                    } else {
                        ex = new LocoException(followers.getMessage(), followers.getErrorCode());
                    }
                }
                // The generic failure covers non-2xx replies, the only case that leaves both
                // values unset.
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<FollowersRequest> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Accepts an incoming follow request from the given user id.
     */
    public void sendFollowAccept(Token token, String userId, final LocoServiceCallback<Boolean> callback) {
        service.followAccept(token.getToken(), userId).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                // The accept and reject methods below share this lenient decision: an empty 2xx
                // body counts as success, and only a present body with status false fails.
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    /**
     * Rejects an incoming follow request from the given user id.
     */
    public void sendFollowReject(Token token, String userId, final LocoServiceCallback<Boolean> callback) {
        service.followReject(token.getToken(), userId).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                // Same flow as sendFollowAccept, only against the followReject endpoint.
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    /**
     * Calls the followersRemove endpoint, which is distinct from the followingRemove endpoint that
     * sendFollowingRemove uses. Despite the similar names, the two methods act on different
     * endpoints.
     */
    public void sendFollowRemove(Token token, String userId, final LocoServiceCallback<Boolean> callback) {
        service.followersRemove(token.getToken(), userId).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        // A null 2xx body succeeds here, as in every lenient boolean method.
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    //================================================================================
    // Location
    //================================================================================

    public void saveLocation(@NonNull Token token, @NonNull Location location, int battery, final LocoServiceCallback<Boolean> callback) {

        // The coordinates are boxed into Double and Float so they can be passed together with a
        // vertical accuracy that may stay null.
        Double latitude = location.getLatitude();
        Double longitude = location.getLongitude();
        // The location source is sent as the fixed value 3 on every call made through this method,
        // whatever provider produced the Location.
        Integer location_source = 3;
        Double altitude = location.getAltitude();
        Float locationAccuracy = location.getAccuracy();
        // Stays null on API 25 and below, and is then passed to the service as null.
        Float verticalAccuracyMeters = null;
        Float bearing;
        Float speed;
        // On newer SDKs the vertical accuracy is sent too
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // Build.VERSION_CODES.N_MR1 is API 25, so this branch runs on API 26 and up. The
            // vertical accuracy getter exists only from that level.
            verticalAccuracyMeters = location.getVerticalAccuracyMeters();
            // Bearing and speed are read the same way in both branches, so only the vertical
            // accuracy depends on the SDK level.
            bearing = location.getBearing();
            speed = location.getSpeed();
        } else {
            bearing = location.getBearing();
            speed = location.getSpeed();
        }

        // The token is checked only after the location values are read. A null Token, a null
        // string or an empty string skips the network and reports false synchronously, on the
        // caller's thread.
        if (token != null && token.getToken() != null && !token.getToken().isEmpty()) {
            // Argument order is token, latitude, longitude, source, vertical accuracy, accuracy,
            // altitude, bearing, speed, battery. The two accuracies are adjacent Floats, so
            // swapping them would still compile. battery is passed through unchanged.
            service.saveLocation(token.getToken(), latitude, longitude, location_source, verticalAccuracyMeters, locationAccuracy, altitude, bearing, speed, battery).enqueue(new Callback<LocoResponse>() {
                @Override
                public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                    LocoException ex = null;
                    boolean res = false;
                    if (response != null && response.isSuccessful()) {
                        LocoResponse loco = response.body();
                        // Lenient boolean rule: only a present body with status false fails, and
                        // an empty 2xx body is accepted as saved.
                        if (loco != null && !loco.isStatus()) {
                            ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                        } else {
                            res = true;
                        }
                    }
                    if (!res && ex == null) {
                        ex = new LocoException("Failed", -1);
                    }
                    if (callback != null) {
                        callback.onDone(res, ex);
                    }
                }

                @Override
                public void onFailure(Call<LocoResponse> call, Throwable t) {
                    LocoException ex = new LocoException(t);
                    if (callback != null) {
                        callback.onDone(false, ex);
                    }
                }
            });
        } else {
            if (callback != null) {
                // This exception is built from the message alone, with no error code argument,
                // unlike the server-error exceptions above.
                callback.onDone(false, new LocoException("undefined token"));
            }
        }
    }

    /**
     * Fetches the locations of the user with the given user id. A successful status with no list
     * yields an empty list.
     */
    public void getLocationListFromService(Token token, String userId, final LocoServiceCallback<List<com.lorviria.loco.api.datas.Location>> callback) {
        service.getLocationList(token.getToken(), userId).enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                LocoException ex = null;
                // The list type is the API's own Location data class, not
                // android.location.Location, which is why the full package name appears in the
                // declaration.
                List<com.lorviria.loco.api.datas.Location> res = null;
                if (response != null && response.isSuccessful()) {
                    LocationResponse location = response.body();
                    if (location != null) {
                        if (location.isStatus()) {
                            // A status-true reply with no locations becomes an empty list. A false
                            // status gives the server's message and code.
                            res = location.getLocations();
                            if (res == null) {
                                res = new ArrayList<>();
                            }
                        } else {
                            ex = new LocoException(location.getMessage(), location.getErrorCode());
                        }
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Same flow as getLocationListFromService, but for the token's own account, so no user id is
     * sent.
     */
    public void getMyLocationListFromService(Token token, final LocoServiceCallback<List<com.lorviria.loco.api.datas.Location>> callback) {
        service.getMyLocationList(token.getToken()).enqueue(new Callback<LocationResponse>() {
            @Override
            public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                LocoException ex = null;
                List<com.lorviria.loco.api.datas.Location> res = null;
                if (response != null && response.isSuccessful()) {
                    LocationResponse location = response.body();
                    if (location != null) {
                        if (location.isStatus()) {
                            // Missing lists become empty, so a null result with no server error
                            // always means a non-2xx reply or an empty body.
                            res = location.getLocations();
                            if (res == null) {
                                res = new ArrayList<>();
                            }
                        } else {
                            ex = new LocoException(location.getMessage(), location.getErrorCode());
                        }
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocationResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Sends a coordinate pair and returns the User entries carried in the reply. The reply's
     * getLocations returns User objects, and those are the result type here.
     */
    public void getPreviewFromService(Token token, double latitude, double longitude, final LocoServiceCallback<List<User>> callback) {
        service.preview(token.getToken(), latitude, longitude).enqueue(new Callback<PreviewResponse>() {
            @Override
            public void onResponse(Call<PreviewResponse> call, Response<PreviewResponse> response) {
                // Prints the Response object to standard output before any checks, so failing
                // replies are printed as well.
                System.out.println("alpresponse: "+response);
                LocoException ex = null;
                List<User> res = null;
                if (response != null && response.isSuccessful()) {
                    PreviewResponse preview = response.body();
                    if (preview != null) {
                        if (preview.isStatus()) {
                            // A status-true reply with no list becomes an empty list, as in the
                            // location list methods.
                            res = preview.getLocations();
                            if (res == null) {
                                res = new ArrayList<>();
                            }
                        } else {
                            ex = new LocoException(preview.getMessage(), preview.getErrorCode());
                        }
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<PreviewResponse> call, Throwable t) {
                // Failures are logged at warning level through the app's Log helper before being
                // wrapped and passed on.
                Log.w(t);
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Resolves an address string for a coordinate pair. Only a non-null string counts as a result,
     * so a status-true reply with a null address ends as the generic failure.
     */
    public void getCurrentAddress(Token token, double latitude, double longitude, final LocoServiceCallback<String> callback) {
        service.getCurrentAddress(token.getToken(), latitude, longitude).enqueue(new Callback<CurrentAddressResponse>() {
            @Override
            public void onResponse(Call<CurrentAddressResponse> call, Response<CurrentAddressResponse> response) {
                LocoException ex = null;
                String res = null;
                if (response != null && response.isSuccessful()) {
                    CurrentAddressResponse currentAddress = response.body();
                    if (currentAddress != null) {
                        if (currentAddress.isStatus()) {
                            // The address text is passed on as given, so an empty string still
                            // counts as success.
                            res = currentAddress.getAddress();
                        } else {
                            ex = new LocoException(currentAddress.getMessage(), currentAddress.getErrorCode());
                        }
                    }
                }
                if (res == null && ex == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<CurrentAddressResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Resolves an address for the given location id. The null-address rule is the same as in
     * getCurrentAddress.
     */
    public void whereAmI(Token token, long locationId, final LocoServiceCallback<String> callback) {
        service.whereAmI(token.getToken(), locationId).enqueue(new Callback<CurrentAddressResponse>() {
            @Override
            public void onResponse(Call<CurrentAddressResponse> call, Response<CurrentAddressResponse> response) {
                LocoException ex = null;
                String res = null;
                if (response != null && response.isSuccessful()) {
                    CurrentAddressResponse currentAddress = response.body();
                    if (currentAddress != null) {
                        if (currentAddress.isStatus()) {
                            // Uses the same CurrentAddressResponse shape as getCurrentAddress and
                            // keeps only its address text.
                            res = currentAddress.getAddress();
                        } else {
                            ex = new LocoException(currentAddress.getMessage(), currentAddress.getErrorCode());
                        }
                    }
                }
                if (res == null && ex == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<CurrentAddressResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    //================================================================================
    // Settings
    //================================================================================

    public void sendFeedback(Token token, String message, final LocoServiceCallback<Boolean> callback) {
        // Posts the message text as given. Under the lenient boolean rules, an empty 2xx body
        // counts as delivered.
        service.sendFeedback(token.getToken(), message).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        // Reached for a null body or a status-true body, and both count as
                        // success.
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    /**
     * Requests settings for the fixed platform value android. The Settings object taken from the
     * reply is the result.
     */
    public void getSettingsFromService(Token token, final LocoServiceCallback<Settings> callback) {
        service.getSettings(token.getToken(), "android").enqueue(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                LocoException ex = null;
                Settings res = null;
                if (response != null && response.isSuccessful()) {
                    SettingsResponse settings = response.body();
                    // The reply's status flag decides between returning its Settings and reporting
                    // the server's message and code.
                    if (settings.isStatus()) {
                        // A status-true reply whose settings value is null falls through to the
                        // generic failure below.
                        res = settings.getSettings();
                    } else {
                        ex = new LocoException(settings.getMessage(), settings.getErrorCode());
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Fetches the privacy text as a raw body, with no token and no JSON conversion, and returns it
     * as a string.
     */
    public void getPrivacyFromService(final LocoServiceCallback<String> callback) {
        service.getPrivacy().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LocoException ex = null;
                String res = null;
                if (response != null && response.isSuccessful()) {
                    try {
                        // string() reads the whole body into memory and closes it, so it can be
                        // called only once per response.
                        res = response.body().string();
                    } catch (IOException e) {
                        // A read error is printed and swallowed. res stays null, so the caller
                        // gets the generic failure instead of the IOException.
                        e.printStackTrace();
                    }
                }
                // Only res is tested, so any non-null text, including an empty string, counts as
                // success. Non-2xx replies end in failure because their error body is never read.
                if (res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Same flow as getPrivacyFromService, against the terms endpoint. The rules for empty text and
     * read errors are the same.
     */
    public void getTermsFromService(final LocoServiceCallback<String> callback) {
        service.getTerms().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LocoException ex = null;
                String res = null;
                if (response != null && response.isSuccessful()) {
                    try {
                        res = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Returns the profile from the reply. The status test and the null test are combined, so a
     * null body skips both branches and becomes the generic failure.
     */
    public void getUserInfo(Token token, final LocoServiceCallback<User> callback) {
        service.getUser(token.getToken()).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                LocoException ex = null;
                User res = null;
                if (response != null && response.isSuccessful()) {
                    UserResponse user = response.body();
                    if (user != null && user.isStatus()) {
                        // A status-true reply with a null profile also ends as the generic
                        // failure, because only a non-null User counts.
                        res = user.getProfile();
                    } else if (user != null) {
                        ex = new LocoException(user.getMessage(), user.getErrorCode());
                    }
                }
                if (res == null && ex == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Picks one of two endpoints from isOn instead of sending the flag as a value. Both replies
     * are judged by the lenient boolean rules.
     */
    public void sendLocationAlert(Token token, boolean isOn, final LocoServiceCallback<Boolean> callback) {
        Call<LocoResponse> call = null;
        if (isOn) {
            call = service.locationOn(token.getToken());
        } else {
            call = service.locationOff(token.getToken());
        }
        // The same callback handles both endpoints, so callers cannot tell from the result which
        // one was called.
        call.enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }


    //================================================================================
    // In-App-Purchase
    //================================================================================

    public void getProduct(Token token, final LocoServiceCallback<ProductList> callback) {
        // Requests the product list for the fixed platform value android. The ProductList body is
        // itself the result.
        service.getProduct(token.getToken(), "android").enqueue(new Callback<ProductList>() {
            @Override
            public void onResponse(Call<ProductList> call, Response<ProductList> response) {
                LocoException ex = null;
                ProductList res = null;
                if (response != null && response.isSuccessful()) {
                    res = response.body();
                    // When the status is false, the callback receives both the non-null
                    // ProductList and an exception. Callers must test the exception, not the
                    // result, to detect a server error.
                    if (res != null && !res.isStatus()) {
                        ex = new LocoException(res.getMessage(), res.getErrorCode());
                    }
                }
                // Only a non-2xx reply or an empty body leaves the result null, and that produces
                // the generic failure.
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<ProductList> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }


    //================================================================================
    // Notifications
    //================================================================================

    public void saveNotificationToken(Token token, String playerId, String pushToken, final LocoServiceCallback<Boolean> callback) {
        // Registers the push player id and device token, both passed through as given.
        service.saveNotificationToken(token.getToken(), playerId, pushToken).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    // Lenient boolean rule as in changeName: an empty 2xx body counts as a
                    // successful registration.
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    /**
     * Marks the message with MsgId as read and returns the notification list carried in the reply,
     * or an empty list when the reply has none.
     */
    public void sendNotificationRead(Token token, String MsgId, final LocoServiceCallback<List<Notification>> callback) {
        service.sendNotificationRead(token.getToken(), MsgId).enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                LocoException ex = null;
                List<Notification> res = null;
                if (response != null && response.isSuccessful()) {
                    NotificationResponse notification = response.body();
                    // The status test and the null test are combined, so a null body skips both
                    // branches and ends as the generic failure.
                    if (notification != null && notification.isStatus()) {
                        res = notification.getNotificationList();
                        if (res == null) {
                            res = new ArrayList<>();
                        }
                    } else if (notification != null) {
                        // Only a present body with status false produces the server's own message
                        // and code.
                        ex = new LocoException(notification.getMessage(), notification.getErrorCode());
                    }
                }
                if (res == null && ex == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Same flow as sendNotificationRead without a message id. It only fetches the current
     * notification list.
     */
    public void getNotifications(Token token, final LocoServiceCallback<List<Notification>> callback) {
        service.getNotifications(token.getToken()).enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                LocoException ex = null;
                List<Notification> res = null;
                if (response != null && response.isSuccessful()) {
                    NotificationResponse notification = response.body();
                    // The list is passed on as is when present. A missing list is replaced with an
                    // empty one on status true.
                    if (notification != null && notification.isStatus()) {
                        res = notification.getNotificationList();
                        if (res == null) {
                            res = new ArrayList<>();
                        }
                    } else if (notification != null) {
                        ex = new LocoException(notification.getMessage(), notification.getErrorCode());
                    }
                }
                if (res == null && ex == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    //================================================================================
    // Payment
    //================================================================================

    public void subscribe(Token token, String plan, Card card, final LocoServiceCallback<Premium> callback) {
        // Sends the plan name with the card's email, number, month, year and CVC in one call. The
        // card fields are read right away, before the request is queued.
        service.subscribe(token.getToken(), card.getEmail(), plan, card.getCardNumber(), card.getMonth(), card.getYear(), card.getCvc()).enqueue(new Callback<Premium>() {
            @Override
            public void onResponse(Call<Premium> call, Response<Premium> response) {
                LocoException ex = null;
                Premium res = null;
                if (response != null && response.isSuccessful()) {
                    res = response.body();
                    // As in getProduct, a false status delivers both the Premium body and an
                    // exception, so callers must check the exception first.
                    if (res != null && !res.isStatus()) {
                        ex = new LocoException(res.getMessage(), res.getErrorCode());
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<Premium> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Cancels by card id under the lenient boolean rules, so an empty 2xx body counts as
     * unsubscribed.
     */
    public void unSubscribe(Token token, String cardId, final LocoServiceCallback<Boolean> callback) {
        service.unSubscribe(token.getToken(), cardId).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    /**
     * Asks the server for the current purchase state and returns the Premium body itself, with the
     * same both-non-null outcome as subscribe when the status is false.
     */
    public void getPurchaseState(Token token, final LocoServiceCallback<Premium> callback) {
        service.getPurchaseStatus(token.getToken()).enqueue(new Callback<Premium>() {
            @Override
            public void onResponse(Call<Premium> call, Response<Premium> response) {
                LocoException ex = null;
                Premium res = null;
                if (response != null && response.isSuccessful()) {
                    res = response.body();
                    // A status-true body becomes the result with a null exception.
                    if (res != null && !res.isStatus()) {
                        ex = new LocoException(res.getMessage(), res.getErrorCode());
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<Premium> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    /**
     * Invites the given phone number to premium under the lenient boolean rules. A transport
     * failure reports false.
     */
    public void inviteToPremium(Token token, String phoneNumber, final LocoServiceCallback<Boolean> callback) {
        service.inviteToPremium(token.getToken(), phoneNumber).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    //================================================================================
    // Geofences
    //================================================================================

    public void saveZone(Token token, double latitude, double longitude, long radius, String name, final LocoServiceCallback<Boolean> callback) {
        // Creates a zone from a centre point, a radius and a name, all passed through unchanged.
        // No unit conversion is done here.
        service.saveZone(token.getToken(), latitude, longitude, radius, name).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }


            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    public void deleteZone(Token token, long zoneId, final LocoServiceCallback<Boolean> callback) {
        // Deletes the zone with the given id. Under the lenient rules, an empty 2xx body counts as
        // deleted.
        service.deleteZone(token.getToken(), zoneId).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }


            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }

    public void fetchMyZoneList(Token token, final LocoServiceCallback<List<Zone>> callback) {
        // Loads the token owner's zones. A status-true reply with no list becomes an empty list.
        service.fetchMyZoneList(token.getToken()).enqueue(new Callback<ZoneResponse>() {
            @Override
            public void onResponse(Call<ZoneResponse> call, Response<ZoneResponse> response) {
                LocoException ex = null;
                List<Zone> res = null;
                if (response != null && response.isSuccessful()) {
                    ZoneResponse loco = response.body();
                    if (loco != null) {
                        if (loco.isStatus()) {
                            // The list is passed on as is when present. A false status gives the
                            // server's message and code instead.
                            res = loco.getZoneList();
                            if (res == null) {
                                res = new ArrayList<>();
                            }
                        } else {
                            ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                        }
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }


            @Override
            public void onFailure(Call<ZoneResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    public void fetchHistory(Token token, String userId, final LocoServiceCallback<List<History>> callback) {

        // The call object is built before the user id is logged. The user id goes to the server
        // exactly as given.
        Call<HistoryResponse> call = service.fetchHistory(token.getToken(), userId);

        // Logs the requested user id at error level.
        Log.e(userId);

        call.enqueue(new Callback<HistoryResponse>() {
            @Override
            public void onResponse(Call<HistoryResponse> call, Response<HistoryResponse> response) {
                LocoException ex = null;
                List<History> res = null;
                if (response != null && response.isSuccessful()) {
                    HistoryResponse loco = response.body();
                    if (loco != null) {
                        if (loco.isStatus()) {
                            // Uses the same HistoryResponse shape as getHistoryFromService, but
                            // for the user id passed in, and likewise replaces a missing list with
                            // an empty one.
                            res = loco.getHistoryList();
                            if (res == null) {
                                res = new ArrayList<>();
                            }
                        } else {
                            ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                        }
                    }
                }
                if (ex == null && res == null) {
                    ex = new LocoException("Failed!", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }


            @Override
            public void onFailure(Call<HistoryResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(null, ex);
                }
            }
        });
    }

    //================================================================================
    // Permissions
    //================================================================================
    public void notifyPermissionsStatusToServer(Token token, boolean contactsAllowed, boolean locationAllowed, final LocoServiceCallback<Boolean> callback){
        // Both flags are sent as integers, 1 for allowed and 0 for denied. Example: contacts
        // allowed and location denied sends 1 then 0, in that order.
        service.contact_permission(token.getToken(), contactsAllowed ? 1 : 0, locationAllowed ? 1 : 0).enqueue(new Callback<LocoResponse>() {
            @Override
            public void onResponse(Call<LocoResponse> call, Response<LocoResponse> response) {
                LocoException ex = null;
                boolean res = false;
                if (response != null && response.isSuccessful()) {
                    LocoResponse loco = response.body();
                    // Lenient boolean rule: an empty 2xx body counts as the server having recorded
                    // the permission state.
                    if (loco != null && !loco.isStatus()) {
                        ex = new LocoException(loco.getMessage(), loco.getErrorCode());
                    } else {
                        res = true;
                    }
                }
                if (!res && ex == null) {
                    ex = new LocoException("Failed", -1);
                }
                if (callback != null) {
                    callback.onDone(res, ex);
                }
            }

            @Override
            public void onFailure(Call<LocoResponse> call, Throwable t) {
                LocoException ex = new LocoException(t);
                if (callback != null) {
                    callback.onDone(false, ex);
                }
            }
        });
    }
}
