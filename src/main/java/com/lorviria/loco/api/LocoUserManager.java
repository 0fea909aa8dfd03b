/*
 * Keeps one process-wide store of the signed-in user and of four user lists: following, outgoing
 * requests, followers and incoming requests. Screens read and replace these lists through getters
 * and setters, and register listeners that are told which part changed. Follow actions go through
 * interact, which picks the matching call on the API manager, adds the app's current token, and
 * passes the outcome to the caller's callback. The list locks only cover this class's own loops
 * over each list; the setters swap the whole reference without taking a lock.
 */
package com.lorviria.loco.api;

import android.support.annotation.NonNull;

import com.lorviria.loco.api.datas.User;
import com.lorviria.loco.api.enums.EInteractionType;
import com.lorviria.loco.api.exceptions.LocoException;
import com.lorviria.loco.api.interfaces.LocoServiceCallback;
import com.lorviria.loco.api.interfaces.LocoUserManagerListener;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class LocoUserManager {

    /**
     * Set and read only through their accessors; nothing in this class sets them itself, so
     * callers must mark a list as fetched after loading it.
     */
    private boolean isFollowingListFetched = false;
    private boolean isFollowerListFetched = false;

    private User currentUser;
    private List<User> followingList;
    private List<User> followingRequestList;
    private List<User> followerList;
    private List<User> followerRequestList;

    /**
     * Created lazily by the listener methods; listeners are compared by reference, not by equals.
     */
    private List<LocoUserManagerListener> listenerList;

    private static LocoUserManager instance;

    private LocoUserManager() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static LocoUserManager getInstance() {
        if (instance == null)
            instance = new LocoUserManager();
        return instance;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Forces all five display flags on the incoming user to true before it is stored. Listeners
     * are then sent CURRENT_USER, even when the new user is null.
     */
    public void setCurrentUser(User currentUser) {
        if(currentUser!=null){
            currentUser.setShow24Hours(true);
            currentUser.setVisible(true);
            currentUser.setShowInfoWindow(true);
            currentUser.setShowHistory(true);
            currentUser.setShowPin(true);
        }

        this.currentUser = currentUser;
        sendChange(LocoUserManagerListener.EChangeType.CURRENT_USER);
    }

    @NonNull
    public List<User> getFollowingList() {
        if (followingList == null)
            followingList = new ArrayList<>();
        return followingList;
    }

    public void setFollowingList(List<User> followingList) {
        this.followingList = followingList;
        sendChange(LocoUserManagerListener.EChangeType.FOLLOWING);
    }

    @NonNull
    public List<User> getFollowingRequestList() {
        if (followingRequestList == null)
            followingRequestList = new ArrayList<>();
        return followingRequestList;
    }

    /**
     * Unlike the following and follower setters, this setter sends no change to listeners.
     */
    public void setFollowingRequestList(List<User> followingRequestList) {
        this.followingRequestList = followingRequestList;
    }

    @NonNull
    public List<User> getFollowerList() {
        if (followerList == null)
            followerList = new ArrayList<>();
        return followerList;
    }

    @NonNull
    public List<User> getFollowerListFiltered(String filter) {
        List<User> list = new ArrayList<>();
        if (followerList == null)
            followerList = new ArrayList<>();
        synchronized (followerList) {
            for (User user : followerList) {
                try {
                    if (filter == null || filter.isEmpty() || user.getName().toLowerCase().contains(filter) || user.getPhoneNumber().toLowerCase().contains(filter))
                        list.add(user);
                } catch (Exception e) {
                    // A user whose name is null throws here, so that user is logged and left out
                    // even when the phone would have matched.
                    Log.w(e);
                }
            }
        }
        return list;
    }

    public void setFollowerList(List<User> followerList) {
        this.followerList = followerList;
        sendChange(LocoUserManagerListener.EChangeType.FOLLOWER);
    }

    @NonNull
    public List<User> getFollowerRequestList() {
        if (followerRequestList == null)
            followerRequestList = new ArrayList<>();
        return followerRequestList;
    }


    @NonNull
    public List<User> getFollowerRequestListFiltered(String filter) {
        List<User> list = new ArrayList<>();
        if (followerRequestList == null)
            followerRequestList = new ArrayList<>();
        synchronized (followerRequestList) {
            for (User user : followerRequestList) {
                try {
                    if (filter == null || filter.isEmpty() || user.getName().toLowerCase().contains(filter) || user.getPhoneNumber().toLowerCase().contains(filter))
                        list.add(user);
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        }
        return list;
    }

    /**
     * Like setFollowingRequestList, this setter stores the list without notifying listeners.
     */
    public void setFollowerRequestList(List<User> followerRequestList) {
        this.followerRequestList = followerRequestList;

    }

    public boolean isFollowingListFetched() {
        return isFollowingListFetched;
    }

    public void setFollowingListFetched(boolean followingListFetched) {
        isFollowingListFetched = followingListFetched;
    }

    public boolean isFollowerListFetched() {
        return isFollowerListFetched;
    }

    public void setFollowerListFetched(boolean followerListFetched) {
        isFollowerListFetched = followerListFetched;
    }

    /**
     * Returns null when the list was never set, the number is null or shorter than 5 characters,
     * or no phone matches exactly. The length check runs before the plus sign is removed, so
     * "+1234" passes the check and is searched as "1234".
     */
    public User getFollowingUserByNumber(String number) {
        try {
            if (followingList == null || number == null || number.length() < 5)
                return null;

            // Stored phone numbers are compared without a leading plus sign: "+905551112233" is
            // looked up as "905551112233".
            if (number.startsWith("+"))
                number = number.substring(1);

            synchronized (followingList) {
                for (User user : getFollowingList()) {

                    try {
                        if (!user.getPhoneNumber().equals(number))
                            continue;
                        return user;
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }

        return null;
    }

    /**
     * Same lookup rules as getFollowingUserByNumber, applied to outgoing follow requests.
     */
    public User getFollowingRequestedUserByNumber(String number) {
        try {
            if (followingRequestList == null || number == null || number.length() < 5)
                return null;

            if (number.startsWith("+"))
                number = number.substring(1);

            synchronized (followingRequestList) {
                for (User user : getFollowingRequestList()) {

                    try {
                        if (!user.getPhoneNumber().equals(number))
                            continue;
                        return user;
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(e);
        }

        return null;
    }

    /**
     * Takes only the user's id. The user must not be null, or this call throws before any request
     * is sent.
     */
    public void interact(User user, EInteractionType type, final LocoServiceCallback<Boolean> callback) {
        interact(user.getUserId(), type, callback);
    }

    /**
     * A null type returns at once and the callback is never called. A type with no matching case
     * below also sends nothing and never calls back.
     */
    public void interact(String userId, EInteractionType type, final LocoServiceCallback<Boolean> callback) {
        if(type == null)
            return;

        // Wraps the caller's callback so that the API manager always gets a non-null callback,
        // while a null caller callback simply drops the result.
        LocoServiceCallback<Boolean> serviceCallback = new LocoServiceCallback<Boolean>() {
            @Override
            public void onDone(Boolean result, LocoException e) {
                if(callback!=null)
                    callback.onDone(result,e);
            }
        };

        switch (type){
            case FOLLOWING_REQUEST:
                LocoApiManager.getInstance().sendFollowRequest(LocoAppManager.getInstance().getToken(),userId,serviceCallback);
                break;
            case FOLLOWING_REMOVE:
                LocoApiManager.getInstance().sendFollowingRemove(LocoAppManager.getInstance().getToken(),userId,serviceCallback);
                break;
            case FOLLOWING_CANCEL:
                LocoApiManager.getInstance().sendFollowingCancel(LocoAppManager.getInstance().getToken(),userId,serviceCallback);
                break;
            case FOLLOWERS_ACCEPT:
                LocoApiManager.getInstance().sendFollowAccept(LocoAppManager.getInstance().getToken(),userId,serviceCallback);
                break;
            case FOLLOWERS_REJECT:
                LocoApiManager.getInstance().sendFollowReject(LocoAppManager.getInstance().getToken(),userId,serviceCallback);
                break;
            case FOLLOWERS_REMOVE:
                LocoApiManager.getInstance().sendFollowRemove(LocoAppManager.getInstance().getToken(),userId,serviceCallback);
                break;
        }
    }

    /**
     * Ignores null listeners and a listener already present by identity, so adding the same object
     * twice still leads to one call per change.
     */
    public void addOnLocoUserManagerListener(LocoUserManagerListener listener) {
        if (listenerList == null)
            listenerList = new ArrayList<>();

        if (listener == null)
            return;

        synchronized (listenerList) {
            for (LocoUserManagerListener listener1 : listenerList) {
                if (listener1 == listener)
                    return;
            }

            listenerList.add(listener);
        }
    }

    /**
     * Removes only the first entry identical to the listener, then stops; a listener that isn't
     * registered is ignored.
     */
    public void removeOnLocoUserManagerListener(LocoUserManagerListener listener) {
        if (listenerList == null)
            listenerList = new ArrayList<>();

        if (listener == null)
            return;

        synchronized (listenerList) {
            for (LocoUserManagerListener listener1 : listenerList) {
                if (listener1 == listener) {
                    try {
                        listenerList.remove(listener1);
                        return;
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }
            }
        }
    }

    /**
     * Calls every registered listener in the order it was added, while holding the list's lock. An
     * exception from one listener is logged and the rest are still called.
     */
    public void sendChange(LocoUserManagerListener.EChangeType change) {
        if (listenerList == null)
            listenerList = new ArrayList<>();
        synchronized (listenerList) {
            for (LocoUserManagerListener listener : listenerList) {
                try {
                    listener.onChangeAnyThing(change);
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        }
    }
}
