/*
 * Loads the device's phone contacts into a local database, asks the Loco API which of those
 * numbers belong to users, and caches the merged answers for filtered lookups. getContacts picks a
 * path from database emptiness, the contacts permission and its two flags: it may wipe and refill
 * the database from the device, then either send the stored rows to checkNumberStatus or report at
 * once. The service callback feeds setUserList, which rebuilds checkedUserList by matching each
 * returned status to a stored row by phone number. Outcomes reach listeners through sendOnReady,
 * which also clears the mutex flag so the next load can start.
 */
package com.lorviria.loco.core;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.RequiresApi;

import com.lorviria.loco.api.LocoApiManager;
import com.lorviria.loco.api.datas.PhoneNumber;
import com.lorviria.loco.api.datas.PhoneNumberStatus;
import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EUserStatus;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.core.interfaces.OnLocoPhoneContactManagerListener;
import com.lorviria.loco.db.DBHelper;
import com.lorviria.loco.utils.Log;

import java.util.ArrayList;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class LocoPhoneContactManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static LocoPhoneContactManager instance;

    /**
     * Set by initialize; holds the imported device contacts, which are rewritten by
     * readContactListFromDevice and read back for the service check and for the names used in
     * setUserList.
     */
    private DBHelper databaseHelper;
    /**
     * Contacts confirmed by the service, each with its status and user id; stays null until
     * setUserList first receives a non-empty answer, and getAllUser hands out this same list
     * object.
     */
    private List<User> checkedUserList;
    private List<OnLocoPhoneContactManagerListener> listenerList = null;

    /**
     * Raised by getContacts and lowered only in sendOnReady, so while a load is outstanding every
     * further getContacts call returns without doing anything.
     */
    private boolean mutex = false;

    private LocoPhoneContactManager() {
        super();
    }

    public static LocoPhoneContactManager getInstance() {
        if (instance == null) {
            instance = new LocoPhoneContactManager();
        }
        return instance;
    }

    /**
     * Must run before getContacts; each call replaces the helper with a new DBHelper for the given
     * context.
     */
    public void initialize(Context context) {
        databaseHelper = new DBHelper(context);
    }

    /**
     * Empties the cached results but keeps the list object and the database rows, so getAllUser
     * then returns an empty list, or null if no check has yet filled it.
     */
    public void clear() {
        if (this.checkedUserList != null)
            this.checkedUserList.clear();
    }

    public void getContacts(Context context, boolean toDevice, boolean isSaveAll) {
        // A call made during a running load is dropped, and its caller hears only that load's
        // onReady.
        if (mutex) {
            return;
        }
        mutex = true;
        // The device is read only with the contacts permission. When the database already has rows
        // and the permission is gone, toDevice falls back to the stored rows.
        if (isDBEmpty()) {
            if (hasAccessContactPermission(context)) {
                readContactListFromDevice(context);
                // isSaveAll decides whether the freshly stored rows go to the service; if not,
                // success is reported while checkedUserList keeps its old content.
                if (isSaveAll) {
                    controlContactFromService(databaseHelper.getAll());
                } else {
                    sendOnReady(true, null);
                }
            } else {
                sendOnReady(false, new Exception("No permission"));
            }
        } else {
            if (toDevice && hasAccessContactPermission(context)) {
                readContactListFromDevice(context);
                if (isSaveAll) {
                    controlContactFromService(databaseHelper.getAll());
                } else {
                    sendOnReady(true, null);
                }
            } else {
                // Example: rows stored, toDevice false, isSaveAll true sends the stored rows to
                // the service without touching the device; the same call with isSaveAll false is
                // reported as a failure.
                if (isSaveAll) {
                    controlContactFromService(databaseHelper.getAll());
                } else {
                    sendOnReady(false, new Exception("What you want?"));
                }
            }
        }
    }

    /**
     * Listeners are compared by identity, so registering the same object twice keeps it once.
     */
    public void addOnLocoPhoneContactManagerListener(OnLocoPhoneContactManagerListener listener) {
        try {
            if (listenerList == null) {
                listenerList = new ArrayList<>();
            }
            synchronized (listenerList) {
                for (OnLocoPhoneContactManagerListener con : listenerList) {
                    if (con == listener) {
                        return;
                    }
                }
                listenerList.add(listener);
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    public void removeOnLocoPhoneContactManagerListener(OnLocoPhoneContactManagerListener listener) {
        try {
            if (listenerList == null) {
                listenerList = new ArrayList<>();
            }
            synchronized (listenerList) {
                for (OnLocoPhoneContactManagerListener con : listenerList) {
                    if (con == listener) {
                        try {
                            // Returning right after the removal keeps the for-each loop from
                            // moving on over the changed list.
                            listenerList.remove(con);
                            return;
                        } catch (Exception e) {
                            Log.w(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
    }

    private void sendOnReady(boolean isSuccess, Exception e) {
        try {
            // The flag is lowered before listeners run, so a listener may start a new getContacts
            // from inside onReady.
            this.mutex = false;
            if (listenerList == null) {
                listenerList = new ArrayList<>();
            }
            synchronized (listenerList) {
                for (OnLocoPhoneContactManagerListener con : listenerList) {
                    if (con != null) {
                        try {
                            // Each listener runs in its own try, so one that throws does not keep
                            // the others from being told.
                            con.onReady(isSuccess, e);
                        } catch (Exception ex) {
                            Log.w(ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(ex);
        }
    }

    private boolean isDBEmpty() {
        // A missing helper counts as empty, which sends getContacts down the first-load branch.
        return this.databaseHelper == null || (this.databaseHelper != null && this.databaseHelper.numberOfRows() <= 0);
    }

    public List<User> getAllUser() {
        return this.checkedUserList;
    }

    /**
     * Returns a new list of cached users whose status falls in the requested group, further
     * narrowed by searchkey when it is non-empty; any other statusType, or no cached results,
     * gives an empty list.
     */
    public List<User> getUserList(EUserStatus statusType, String searchkey) {
        List<User> userList = new ArrayList<>();
        boolean isAddList;
        try {
            if (this.checkedUserList != null) {
                for (User user : this.checkedUserList) {
                    isAddList = false;
                    try {
                        if (user != null) {
                            switch (statusType) {
                                case CAN_INVITE:
                                    // CAN_INVITE covers contacts not yet registered or only
                                    // invited.
                                    switch (EUserStatus.statusTo(user.getUserStatus())) {
                                        case USER_NOT_REGISTERED:
                                        case USER_INVITED:
                                        case USER_INVITED_BUT_NOT_REGISTERED:
                                            isAddList = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case ON_LOCO:
                                    // ON_LOCO covers registered contacts and those followed or
                                    // with a follow request sent.
                                    switch (EUserStatus.statusTo(user.getUserStatus())) {
                                        case USER_REGISTERED_INVITED_BY_OTHER:
                                        case USER_REGISTERED_INVITED:
                                        case SENT_FOLLOW_REQUEST:
                                        case USER_FOLLOWING:
                                            isAddList = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (isAddList) {
                            if (searchkey != null && !searchkey.isEmpty()) {
                                // Name and number are lowercased before the substring test, so a
                                // key of "ann" matches the name "Anna"; a user with a null name or
                                // number throws here and is skipped by the catch below.
                                if (user.getName().toLowerCase().contains(searchkey) || user.getPhoneNumber().toLowerCase().contains(searchkey)) {
                                    userList.add(user);
                                }
                            } else {
                                userList.add(user);
                            }
                        }
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }
        return userList;
    }

    /**
     * Rebuilds the database from the device: for each contact flagged as having a number, the
     * phone table is queried by contact id, and the first number found is normalised and stored
     * with the display name.
     */
    private void readContactListFromDevice(Context context) {
        // Wiping first makes the database mirror the device; this happens even when the query
        // below fails, leaving it empty.
        this.databaseHelper.deleteAll();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri phoneURI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
            if ((cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    // Contacts without a phone number are skipped
                    User item = null;
                    if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                        item = new User();
                        item.setName(name);
                        Cursor phoneCursor = contentResolver.query(phoneURI, null, Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        // Only the first phone row of each contact is used.
                        if (phoneCursor != null && phoneCursor.moveToNext()) {
                            String phone = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                            item.setPhoneNumber(phone);
                        } else {
                            item = null;
                        }
                        if (phoneCursor != null) {
                            phoneCursor.close();
                        }
                    }
                    if (item != null && item.getPhoneNumber() != null) {
                        // A number already starting with "+" or "00" is stored as given; a local
                        // one such as "5551234" is converted with the app's country code and kept
                        // raw if conversion returns null or empty.
                        if (!(item.getPhoneNumber().startsWith("+") || item.getPhoneNumber().startsWith("00"))) {
                            final String e164Number = LocoAppManager.getE164Number(context, item.getPhoneNumber(), LocoAppManager.getInstance().getCountryCode());
                            if (e164Number != null && !e164Number.isEmpty()) {
                                item.setPhoneNumber(e164Number);
                            }
                        }
                        this.databaseHelper.insertUser(item);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the import early, keeping the rows inserted so far.
            Log.w(e);
        } finally {
            cursor.close();
        }
    }

    private boolean hasAccessContactPermission(Context context) {
        // Below API 23 the permission is granted at install time, so the runtime check only runs
        // from M on.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    private void controlContactFromService(List<User> userList) {
        // Nothing to check means success is reported without any network call.
        if (userList == null || userList.size() == 0) {
            sendOnReady(true, null);
            return;
        }
        final List<PhoneNumber> phoneNumbers = new ArrayList<>();
        for (User user : userList) {
            if (user != null) {
                try {
                    // Rows with a null or empty number are left out of the request.
                    if (user.getPhoneNumber() != null && !user.getPhoneNumber().isEmpty()) {
                        PhoneNumber phoneNumber = new PhoneNumber(user.getPhoneNumber());
                        phoneNumbers.add(phoneNumber);
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        }
        LocoApiManager.getInstance().checkNumberStatus(LocoAppManager.getInstance().getToken(), phoneNumbers, new LocoServiceCallback<List<PhoneNumberStatus>>() {
            @Override
            public void onDone(List<PhoneNumberStatus> data, LocoException error) {
                try {
                    if (error == null) {
                        // setUserList reports to listeners itself once the list is rebuilt.
                        LocoPhoneContactManager.this.setUserList(data);
                    } else {
                        sendOnReady(false, new Exception(error));
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
    }

    /**
     * For every returned status, scans all stored rows and builds a new User from the first row
     * whose number matches, taking name and number from the row and status and user id from the
     * service; statuses with no matching row are dropped, and null or empty input leaves the cache
     * as it was but still reports success.
     */
    private void setUserList(List<PhoneNumberStatus> phoneNumberStatuses) {
        if (phoneNumberStatuses != null && phoneNumberStatuses.size() > 0) {
            if (this.checkedUserList == null) {
                this.checkedUserList = new ArrayList<>();
            }
            this.checkedUserList.clear();
            for (PhoneNumberStatus phoneNumberStatus : phoneNumberStatuses) {
                try {
                    // getAll is read again for each status, so the work grows with statuses times
                    // stored rows.
                    for (User user : this.databaseHelper.getAll()) {
                        if (user != null && phoneNumberStatus != null) {
                            try {
                                if (user.isEqualToPhone(phoneNumberStatus.getPhoneNumber())) {
                                    User item = new User();
                                    item.setPhoneNumber(user.getPhoneNumber());
                                    item.setUserStatus(phoneNumberStatus.getStatus().getStatus());
                                    item.setUserId(phoneNumberStatus.getUserId());
                                    item.setName(user.getName());
                                    this.checkedUserList.add(item);
                                    // Stopping at the first match gives one entry per status even
                                    // when several rows share the number.
                                    break;
                                }
                            } catch (Exception e) {
                                Log.w(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        }
        sendOnReady(true, null);
    }
}
