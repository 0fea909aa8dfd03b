/*
 * Maintains one socket.io connection to the live server, turns each "changeMap" event into a
 * LiveData, forwards it to registered movement listeners and records when that user last reported.
 * A ControlLiveData thread checks those records twice a second; when a user has been silent for
 * more than 12 seconds, it sends that user's last data with moving set to false and forgets the
 * entry. Calls go initialize, which needs a stored token, then connect and disconnect as the app
 * comes and goes, while release tears everything down and drops the singleton. The timestamp list
 * is shared by the socket callback and the watcher, both of which lock on the list itself.
 */
package com.lorviria.loco.core;

import com.lorviria.loco.api.datas.LiveData;
import com.lorviria.loco.core.interfaces.OnLocoLiveMovementListener;
import com.lorviria.loco.utils.Log;
import com.google.gson.Gson;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

public class LocoLive {
    private static LocoLive                 instance		            = null;
    /**
     * Null until initialize succeeds, and null again after a failed initialize or a release; each
     * method checks it before use.
     */
    private Socket                          mSocket;
    private List<OnLocoLiveMovementListener> onLocoLiveMovementListenerList = null;
    /**
     * The watcher thread; connect replaces it when it is missing or halted.
     */
    private ControlLiveData controlLiveData            = null;
    /**
     * Holds the last payload and its arrival time for each user.
     */
    private List<LastLiveData>              lastLiveDataList = null;

    private LocoLive() {}

    /**
     * @return Instance
     */
    public static LocoLive getInstance() {
        if ( instance == null ) {
            instance = new LocoLive();
        }
        return instance;
    }

    /**
     * Creates the live socket with the stored token.
     */
    public void initialize() {
        try {
            lastLiveDataList = new ArrayList<>();

            IO.Options opts = new IO.Options();
            // The server address comes from the loco.live.url system property, with a fixed
            // fallback.
            String liveUrl = System.getProperty( "loco.live.url", "https://live.example" );
            opts.host = liveUrl;
            // With no stored token getToken returns null and this line throws; the catch then
            // leaves mSocket null, so connect and isConnected do nothing.
            opts.query = "token=" + LocoAppManager.getInstance().getToken().getToken();

            mSocket = IO.socket( liveUrl, opts );
        }catch( Exception e ) {
            Log.w( e );
            mSocket = null;
        }
    }

    /**
     * @return is connected to socket
     */
    public boolean isConnected(){
        try {
            return mSocket != null && mSocket.connected();
        }catch( Exception e ) {
            Log.w( e );
        }
        return false;
    }

    /**
     * Connects the socket, listens for movement updates and starts the stale data watcher.
     */
    public void connect() {
        try {
            // Skips everything when there is no socket or it is already connected, so repeated
            // foreground calls do not stack handlers or threads.
            if( mSocket != null && !mSocket.connected() ) {
                // Each foreground comes back here on the same socket: the earlier listener goes first.
                mSocket.off( "changeMap" );
                mSocket.on( "changeMap", new Emitter.Listener() {
                    @Override public void call( Object... args) {
                        try {
                            // args[0] holds the JSON payload; listeners are notified before the
                            // user's timestamp is refreshed.
                            String stringJson = args[0].toString();
                            LiveData liveData = new Gson().fromJson( stringJson, LiveData.class );

                            sendLiveMovingData( liveData );

                            updateOrAddLastLiveDataList( liveData );
                        } catch (Exception e) {
                            Log.w( e );
                        }
                    }
                });

                mSocket.connect();

                // A still-looping watcher is reused; a missing or halted one is replaced by a new
                // thread.
                if( controlLiveData == null || !controlLiveData.loop ) {
                    controlLiveData = new ControlLiveData();
                    controlLiveData.start();
                }
            }
        }catch( Exception ex ){ Log.w( ex ); }
    }

    /**
     *  Closes the socket and stops the live data watcher.
     */
    public void disconnect() {
        try {
            // close and disconnect run only while connected, but the watcher is halted either way.
            if (mSocket != null && mSocket.connected()) {
                mSocket.close();
                mSocket.disconnect();
            }

            if( controlLiveData != null ) {
                // halt only clears the loop flag, so the thread exits after its current sleep.
                controlLiveData.halt();
                controlLiveData = null;
            }
        }catch ( Exception ex ) { Log.w( ex ); }
    }

    /**
     *  Destroy Operations
     */
    public void release() {
        // Clears the listeners and cached data, halts the watcher, disconnects and drops the
        // singleton, so the next getInstance returns a fresh object that needs initialize again.
        try {
            if (onLocoLiveMovementListenerList != null) {
                synchronized (onLocoLiveMovementListenerList) {
                    onLocoLiveMovementListenerList.clear();
                }
            }

            if (lastLiveDataList != null) {
                synchronized (lastLiveDataList) {
                    lastLiveDataList.clear();
                }
            }

            if( controlLiveData != null ) {
                controlLiveData.halt();
                controlLiveData = null;
            }

            disconnect();

            mSocket = null;
            onLocoLiveMovementListenerList = null;
            lastLiveDataList = null;

            instance = null;
        }catch ( Exception ex ) { Log.w( ex ); }
    }

    /* Listener */
    public void addOnLocoLiveMovementListener( OnLocoLiveMovementListener l ) {
        // The list is created even when l is null; a null listener is then ignored, and an
        // instance already present by identity is not added twice.
        if( onLocoLiveMovementListenerList == null ) {
            onLocoLiveMovementListenerList = new ArrayList<>();
        }
        if( l == null ) {
            return;
        }
        synchronized ( onLocoLiveMovementListenerList ) {
            for( OnLocoLiveMovementListener listenerTemp : onLocoLiveMovementListenerList ) {
                if( listenerTemp == l ) {
                    return;
                }
            }
            onLocoLiveMovementListenerList.add( l );
        }
    }

    public void removeOnLocoLiveMovementListener( OnLocoLiveMovementListener l ) {
        if( onLocoLiveMovementListenerList == null ) {
            onLocoLiveMovementListenerList = new ArrayList<>();
        }
        if( l == null ) {
            return;
        }
        synchronized ( onLocoLiveMovementListenerList ) {
            for( OnLocoLiveMovementListener listenerTemp : onLocoLiveMovementListenerList ) {
                if( listenerTemp == l ) {
                    try {
                        // Returning right after remove keeps the for-each from advancing over the
                        // changed list.
                        onLocoLiveMovementListenerList.remove( l );
                        return;
                    }catch( Exception e ) {
                        Log.w( e );
                    }
                }
            }
        }
    }

    /* Private Operations */
    private void sendLiveMovingData( LiveData liveData ) {
        // Runs on the socket callback thread and on the watcher thread; the list lock is held
        // while each listener runs, and one failing listener does not stop the others.
        if( onLocoLiveMovementListenerList == null ) {
            return;
        }
        synchronized ( onLocoLiveMovementListenerList ) {
            for( OnLocoLiveMovementListener listenerTemp : onLocoLiveMovementListenerList ) {
                try {
                    listenerTemp.onLiveMoving(liveData);
                }catch( Exception ex ){ Log.w( ex ); }
            }
        }
    }

    private void updateOrAddLastLiveDataList( LiveData liveData ) {
        if( liveData == null ) {
            return;
        }
        if( lastLiveDataList == null ) {
            lastLiveDataList = new ArrayList<>();
        }

        synchronized ( lastLiveDataList ) {
            try {
                for( int i = 0; i < lastLiveDataList.size(); i++ ) {
                    try {
                        // An existing entry for the same user id is overwritten and its timer
                        // reset, so a user who keeps sending within maxLiveTime stays tracked.
                        if( ( lastLiveDataList.get( i ).data.getUserId() == liveData.getUserId() ) ) {
                            lastLiveDataList.get( i ).data = liveData;
                            lastLiveDataList.get( i ).lastLiveTime = System.currentTimeMillis();
                            return;
                        }
                    }catch ( Exception e ){ Log.w( e ); }
                }

                // First update from this user: append a new entry timed now.
                LastLiveData lastLiveData = new LastLiveData();
                lastLiveData.lastLiveTime = System.currentTimeMillis();
                lastLiveData.data = liveData;

                lastLiveDataList.add( lastLiveData );
            }catch ( Exception e ) {
                Log.w( e );
            }
        }
    }

    /* Inner Classes */

    private class LastLiveData {
        /**
         * Pairs the latest payload with lastLiveTime, the System.currentTimeMillis value when it
         * arrived.
         */
        LiveData data;
        long lastLiveTime = 0;
    }

    /**
     * Every controlPeriod it looks for one entry older than maxLiveTime, sends it to the listeners
     * with moving set to false and removes it.
     */
    private class ControlLiveData extends Thread {
        long controlPeriod  = 1000 / 2; /* 0.5 sn */
        /**
         * 2 × 12 × 500 ms gives 12000 ms, which is 24 check periods without an update.
         */
        long maxLiveTime    = 2 * 12 * controlPeriod; /* 12 sn */
        boolean loop        = true;
        
        void halt() {
            loop = false;
        }
        
        @Override public void run() {
            try {
                if( lastLiveDataList == null ) {
                    lastLiveDataList = new ArrayList<>();
                }

                while ( loop ) {
                    try {
                        // Sleeping first puts the first check 500 ms after start; an interrupt is
                        // logged and the loop carries on.
                        Thread.sleep( controlPeriod );
                    }catch( Exception e ){ Log.w( e ); }
                    
                    try {
                        synchronized ( lastLiveDataList ) {
                            if( lastLiveDataList.size() > 0 ) {

                                for( int i = 0; i < lastLiveDataList.size(); i++ ) {
                                    LastLiveData currentLiveData = lastLiveDataList.get( i );
                                    try {
                                        // halt can arrive in the middle of a scan, which then
                                        // stops at once.
                                        if( !loop ) {
                                            break;
                                        }
                                        // data not refreshed in time: mark as stopped and drop it
                                        if( currentLiveData != null && ( System.currentTimeMillis() - currentLiveData.lastLiveTime ) > maxLiveTime ) {
                                            LiveData temp = currentLiveData.data;
                                            temp.setMoving( false );
                                            sendLiveMovingData( temp );
                                            // Only one stale entry goes per pass, and the break
                                            // also keeps the element that shifts into index i from
                                            // being skipped: three silent users take three passes,
                                            // about 1.5 s.
                                            lastLiveDataList.remove( i );
                                            break;
                                        }
                                    }catch( Exception e ){ Log.w( e ); }
                                }
                            }
                        }
                    }catch ( Exception ex ){ Log.w( ex ); }
                }
            }catch ( Exception ex ){ Log.w( ex ); }
        }
    }
}
