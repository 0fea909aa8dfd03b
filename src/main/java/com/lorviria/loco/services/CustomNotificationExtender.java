package com.lorviria.loco.services;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorviria.loco.R;
import com.lorviria.loco.core.LocoAppManager;
import com.lorviria.loco.utils.Log;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;

import net.khirr.library.foreground.Foreground;

import org.json.JSONObject;

/**
 * Handles every incoming OneSignal push; a "silence" push may start the location service, and
 * other pushes are shown with the app's icon and color only while the app is in the background.
 */
public class CustomNotificationExtender extends NotificationExtenderService
{
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult)
    {
        try
        {
            // Any payload without a readable "silence" boolean counts as a normal, visible push.
            boolean silence = isSilencePush(receivedResult);
            if(silence)
            {
                try
                {
                    if (!LocoAppManager.isServiceRunning(this, LocationService.class) && LocoAppManager.getInstance().isHaveFollowers())
                    {
                        Intent serviceIntent = new Intent(this, LocationService.class);

                        // From Android O a background start must use startForegroundService, and
                        // the service must then call startForeground promptly, which
                        // LocationService does in onCreate.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            startForegroundService(serviceIntent);
                        else
                            startService(serviceIntent);
                    }
                }
                catch (Exception e)
                {
                    Log.w(e);
                }
            }

            // Nothing is displayed while the app is in the foreground, when push is switched off,
            // or for a silence push.
            if(Foreground.Companion.isBackground() && LocoAppManager.getInstance().isPushNotificationActive() && !silence)
            {
                OverrideSettings overrideSettings = new OverrideSettings();
                overrideSettings.extender = new NotificationCompat.Extender()
                {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder)
                    {
                        builder.setSmallIcon(R.drawable.loco_notification_small_icon);
                        // Parsing the hex string as BigInteger and taking intValue yields 0x3826b1
                        // with a zero alpha byte.
                        int color = new BigInteger("3826b1", 16).intValue();
                        return builder.setColor(color);
                    }
                };

                displayNotification(overrideSettings);
            }
        }
        catch (Exception e)
        {
            Log.w(e);
        }
        // Returning true tells OneSignal this method handled the push, so it never shows its own
        // default notification.
        return true;
    }

    /**
     * Returns true only when additionalData holds a "silence" value readable as a boolean; a
     * missing key, wrong type, or null payload all give false.
     */
    private boolean isSilencePush(OSNotificationReceivedResult receivedResult)
    {
        if(receivedResult != null)
        {
            try
            {
                OSNotificationPayload payload = receivedResult.payload;
                if(payload != null)
                {
                    JSONObject additionalData = payload.additionalData;
                    if(additionalData != null)
                    {
                        return additionalData.getBoolean("silence");
                    }
                }
            }
            catch (Exception e)
            {
                Log.w(e);
            }
        }

        return false;
    }
}
