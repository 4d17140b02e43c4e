/*
 * Keeps a list of pending alert ids from 0 to 12, each with one integer argument, and shows it as
 * one ongoing summary notification. The notification's icon follows the highest pending priority,
 * and its text counts high- and low-priority alerts. addNotification and removeNotification edit
 * the list under a shared lock and compute those counts there. They then call updateNotification
 * outside the lock to repost or cancel the summary and broadcast the change. The first list
 * operation lazily loads per-id priorities from string resources and the display option from
 * PreferenceStore. A separate status notification, a threat check that drives ids 0 and 2, and an
 * admin check for id 5 use the same add and remove calls.
 */
package net.jalnero.junos.pulse.android.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import net.jalnero.junos.pulse.android.AppState;
import net.jalnero.junos.pulse.android.R;
import net.jalnero.junos.pulse.android.malware.rules.ThreatStore;
import net.jalnero.junos.pulse.android.receiver.EDMAppAdmin;
import net.jalnero.junos.pulse.android.ui.PulseNotificationActivity;
import net.jalnero.junos.pulse.android.ui.StatusActivity;

public final class PulseNotifications
{
    private static int pendingCount = 0;
    /**
     * Priority levels run from 1 to 4: anything above priorityMedium counts as high, 1 or 2 counts
     * as low, and 0 counts as neither.
     */
    private static int priorityLow = 1;
    private static int priorityMedium = 2;
    private static int priorityHigh = 3;
    private static int priorityCritical = 4;
    private static int defaultLow = 1;
    private static int defaultMedium = 2;
    private static int defaultHigh = 3;
    private static int defaultLowest = 1;

    /**
     * Both ids lie outside 0-12, so add and remove treat them as separate notifications rather
     * than list entries; pulseNotificationId is the single summary notification.
     */
    private static int pulseNotificationId = 574135;
    private static int statusNotificationId = 574136;

    private static int lastNotificationId = 0;

    private static int notifIdOne = 1;
    private static int notifIdTwo = 2;
    private static int notifIdThree = 3;
    private static int notifIdFour = 4;
    private static int notifIdFive = 5;
    private static int notifIdSix = 6;
    private static int notifIdSeven = 7;
    private static int notifIdEight = 8;
    private static int notifIdNine = 9;
    private static int notifIdTen = 10;
    private static int notifIdEleven = 11;
    private static int notifIdTwelve = 12;

    /**
     * Valid list ids are 0 to maxNotifications - 1, and each per-id array below has this many
     * slots.
     */
    private static final int maxNotifications = 13;

    /**
     * Guards initialized, numNotifications and the id, argument and priority arrays; notifications
     * are posted outside it.
     */
    private static final Object lock = new Object();

    /**
     * Read and written without the lock, hence volatile: 1 always shows the summary, 2 shows it
     * only while alerts are pending, and 3 never shows it.
     */
    private static volatile int notificationOption = 2; // On-Demand; alt 1-Enabled 3-Disabled

    /**
     * Fallback priority per id, by index, used when that id's resource string is empty or is not
     * Low, Medium, High or Critical.
     */
    private static int[] defaultPriorities = { priorityHigh, priorityLow, priorityLow, priorityLow,
        priorityMedium, priorityCritical, priorityHigh, priorityHigh, priorityHigh, priorityHigh,
        priorityLow, priorityLow, priorityHigh };

    private static int[] priorityNameResIds = { R.string.pulse_notification_priority_1,
        R.string.pulse_notification_priority_2, R.string.pulse_notification_priority_3,
        R.string.pulse_notification_priority_4, R.string.pulse_notification_priority_5,
        R.string.pulse_notification_priority_6, R.string.pulse_notification_priority_7,
        R.string.pulse_notification_priority_8, R.string.pulse_notification_priority_9,
        R.string.pulse_notification_priority_10, R.string.pulse_notification_priority_11,
        R.string.pulse_notification_priority_12, R.string.pulse_notification_priority_13 };

    /**
     * Set before initializePulseNotification runs, inside the lock, so the lazy setup happens only
     * once per process.
     */
    private static boolean initialized = false;
    /**
     * Number of live entries at the front of notificationIds and notificationArgs; slots past it
     * hold stale values.
     */
    private static int numNotifications = 0;
    private static int[] notificationIds = new int [maxNotifications];
    private static int[] notificationArgs = new int [maxNotifications];
    /**
     * Priority per id, filled by initializePulseNotification; all zero until then.
     */
    private static int[] priorities = new int [maxNotifications];

    /**
     * Indexed by priority 0 to 4, so the pri passed to updateNotification must stay in that range.
     */
    private static int[] notificationIcons = {
        R.drawable.pulse_icon_blank, R.drawable.pulse_icon_low, R.drawable.pulse_icon_medium,
        R.drawable.pulse_icon_high, R.drawable.pulse_icon_critical };

    public static int getNotificationOption()
    {
        return notificationOption;
    }

    /**
     * Reads the table without forcing initialization, so it returns 0 before the first list
     * operation; an id outside 0-12 is logged and also gives 0.
     */
    public static int getPriority(int notificationId)
    {
        int value = 0;

        if (notificationId < 0 || notificationId >= maxNotifications)
        {
            FileLogger.errorLog("Notification ID out of range: " + notificationId);
        }
        else
        {
            value = priorities[notificationId];
        }

        return value;
    }

    /**
     * Case-insensitive match of a resource string to a level; an unknown name is logged and gives
     * 0, which the caller treats as "use the default".
     */
    private static int parsePriority(String priorityName)
    {
        if (priorityName.equalsIgnoreCase("Low"))
        {
            return priorityLow;
        }
        else if (priorityName.equalsIgnoreCase("Medium"))
        {
            return priorityMedium;
        }
        else if (priorityName.equalsIgnoreCase("High"))
        {
            return priorityHigh;
        }
        else if (priorityName.equalsIgnoreCase("Critical"))
        {
            return priorityCritical;
        }
        else
        {
            FileLogger.errorLog("Notification priority name unexpected: " + priorityName);
            return 0;
        }
    }

    /*
     * onEulaNotAccepted
     *
     * Cancels any Pulse notifications, if EULA is not yet accepted.
     */
    public static void onEulaNotAccepted(Context context)
    {
        FileLogger.debug("EULANotAccepted called");

        synchronized (lock)
        {
            if (initialized == false)
            {
                initialized = true;

                initializePulseNotification(context);
            }

            // All pending entries are dropped. The -1 arguments below then make updateNotification
            // recount the now empty list, which cancels the summary under On-Demand or Disabled
            // and shows the no-alerts text under Enabled.
            numNotifications = 0;
        }

        updateNotification(context, -1, -1, -1);
    }

    /*
     * removeNotification
     *
     * Parameter notificationId must be under maxNotifications.
     */
    public static void removeNotification(Context context, int notificationId)
    {
        boolean found = false;
        int highPriorityCount = 0;
        int lowPriorityCount = 0;
        int pri = 0; // Lowest priority.

        // The status notification id is handled before the range check because it lies far outside
        // 0-12.
        if (notificationId == statusNotificationId) // out of range
        {
            cancelStatusNotification(context);
        }
        else if (notificationId < 0 || notificationId >= maxNotifications)
        {
            FileLogger.errorLog("Notification number out of range: " + notificationId);
        }
        else
        {
            synchronized (lock)
            {
                // Lazy setup also empties the list, so a remove as the very first call finds
                // nothing and posts nothing.
                if (initialized == false)
                {
                    initialized = true;

                    initializePulseNotification(context);
                }

                /*
                 * Find the notification id.
                 */
                int i;
                int x;
                // Linear search over the live entries; i stops at the match, or ends at
                // numNotifications when the id is absent.
                for (i = 0; i < numNotifications; ++i)
                {
                    if (notificationId == notificationIds[i])
                    {
                        found = true;
                        break;
                    }
                }

                /*
                 * If it was added, remove it from the list.
                 */
                if (found)
                {
                    /*
                     * Remove this notification from the list.
                     */
                    --numNotifications;
                    // Removal does not keep order: the last entry moves into the freed slot. With
                    // ids [2, 5, 8], removing 2 leaves numNotifications at 2 with ids [8, 5];
                    // removing the last entry needs no move.
                    if (i < numNotifications)
                    {
                        notificationIds[i] = notificationIds[numNotifications];
                        notificationArgs[i] = notificationArgs[numNotifications];
                    }

                    /*
                     * Find highest-priority active notification, and number
                     * of low-priority & high-priority alerts.
                     */
                    for (i = 0; i < numNotifications; ++i)
                    {
                        // Top priority and counts are rebuilt from scratch over the remaining
                        // entries, so an emptied list gives pri 0 and both counts 0.
                        x = priorities[notificationIds[i]];
    
                        if (pri < x)
                        {
                            /*
                             * Found higher priority; update pri.
                             */
                            pri = x;
                        }

                        /*
                         * Find number of high-priority notifications.
                         * Find number of low-priority notifications.
                         */
                        if (x > priorityMedium)
                        {
                            ++highPriorityCount;
                        }
                        else if (x > 0)
                        {
                            ++lowPriorityCount;
                        }
                    }
                }
            }

            // The display is updated only if the id was pending, so removing an absent id posts
            // nothing and sends no broadcast.
            if (found)
            {
                updateNotification(context, highPriorityCount, lowPriorityCount, pri);

                FileLogger.debug("removePulseNotification id=" + notificationId + " numNotifications=" + (highPriorityCount + lowPriorityCount));
            }
        }
    }

    /*
     * addNotification
     *
     * Parameter notificationId must be under maxNotifications.
     */
    public static void addNotification(Context context, int notificationId, int arg1)
    {
        // saveIt stays true only when the list actually changed, and only then is the display
        // updated.
        boolean saveIt = true;
        int pri = 0; // Lowest priority.
        int lowPriorityCount = 0;
        int highPriorityCount = 0;

        // The status notification skips the list entirely: any existing one is cancelled, and a
        // new ongoing one that opens StatusActivity is posted under statusNotificationId.
        if (notificationId == statusNotificationId)
        {
            String appName = context.getString(R.string.app_name);
            String statusTitle = context.getString(R.string.status_notify_title);
            String statusMsg = context.getString(R.string.status_notify_msg);

            int statusNotificationIcon = R.drawable.juniper_status_icon;

            Notification notification = new Notification(statusNotificationIcon, appName,
                System.currentTimeMillis());

            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // Setup what Activity to show when selected
            Intent notificationIntent = new Intent(context, StatusActivity.class);
            PendingIntent statusIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, statusTitle, statusMsg, statusIntent);

            cancelStatusNotification(context);

            NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(statusNotificationId, notification);
        }
        else if (notificationId < 0 || notificationId >= maxNotifications)
        {
            FileLogger.errorLog("Notification number out of range: " + notificationId);
        }
        else if (notificationId == notifIdFive && ((DeviceReport.isSdkVersionAtLeast8() == false)
                || (PreferenceStore.isApplicationEnabled() == false)))
        {
            // Don't show admin notification if device is non-MDM-capable or the app license has expired.
            FileLogger.errorLog("Admin Notification ignored as device is non-MDM-capable or license"
                + " has expired");
        }
        else
        {
            // List edits and counting happen under the lock; the resulting counts and pri go to
            // updateNotification after the lock is released.
            synchronized (lock)
            {
                if (initialized == false)
                {
                    initialized = true;

                    initializePulseNotification(context);
                }

                // While id 9 or 12 is pending, every add is refused, including another 9 or 12, so
                // those two alerts block all others until they are removed.
                for (int i = 0; i < numNotifications; ++i)
                {   
                    if ((notificationIds[i] == notifIdTwelve) ||
                        (notificationIds[i] == notifIdNine))
                    {
                        saveIt = false;
                        FileLogger.errorLog("Not registered or license expired, ignoring notification id="
                            + notificationId);
                        break;
                    }
                }

                if (saveIt == true)
                {
                    boolean found = false;

                    /*
                     * See if this notification id is already pending; if not, add.
                     */
                    int x;
                    // One pass both detects a duplicate and accumulates pri and the high and low
                    // counts of the entries already present; the append branch then extends those
                    // totals by the new id.
                    for (int i = 0; i < numNotifications; ++i)
                    {
                        /*
                         * Update pri to the highest pri of all the notifications
                         * that are already active.
                         */
                        x = priorities[notificationIds[i]];
    
                        if (notificationId == notificationIds[i])
                        {
                            found = true;
                            break;
                        }
                        else 
                        {
                            if (pri < x)
                            {
                                /*
                                 * Found higher priority; update pri.
                                 */
                                pri = x;
                            }

                            /*
                             * Find number of high-priority notifications.
                             * Find number of low-priority notifications.
                             */
                            if (x > priorityMedium)
                            {
                                ++highPriorityCount;
                            }
                            else if (x > 0)
                            {
                                ++lowPriorityCount;
                            }
                        } // else
                    } // for all notifications

                    // On a duplicate add nothing changes: the existing entry keeps its original
                    // argument and no update is posted.
                    if (found)
                    {
                        /*
                         * Already pending; skip updating.
                         */
                        saveIt = false;
                    }
                    else if ((notificationId == notifIdTwelve) || (notificationId == notifIdNine))
                    {
                        /*
                         * EULA not accepted, or license has expired.
                         */
                        numNotifications = 0;
                        // Adding 9 or 12 discards every other pending entry, so the counts start
                        // again from zero.
                        highPriorityCount = 0;
                        lowPriorityCount = 0;

                        // If the EULA is still pending, the list stays empty and zero counts are
                        // posted; otherwise the list holds only this id, and its priority becomes
                        // pri.
                        if (!PreferenceStore.isEulaPending())
                        {
                            ++numNotifications;
                            notificationIds[0] = notificationId;
                            notificationArgs[0] = arg1;

                            pri = priorities[notificationId];

                            /*
                             * Note high-priority or low-priority.
                             */
                            if (pri > priorityMedium)
                            {
                                highPriorityCount = 1;
                            }
                            else if (pri > 0)
                            {
                                lowPriorityCount = 1;
                            }
                        }
                    }
                    else if (numNotifications < maxNotifications)
                    {
                        /*
                         * Room for another notification, save it.
                         */
                        notificationIds[numNotifications] = notificationId;
                        // Ids and arguments are stored at the same index, which
                        // getListNotifications relies on when it pairs them.
                        notificationArgs[numNotifications] = arg1;
                        ++numNotifications;

                        // Example: with one priority-3 entry present, pri is 3 and
                        // highPriorityCount is 1; adding an id of priority 1 keeps pri at 3 and
                        // makes lowPriorityCount 1.
                        int y = priorities[notificationId];
                        if (pri < y)
                        {
                            /*
                             * This one has the higher priority ... update, and save it.
                             */
                            pri = y;
                        }

                        /*
                         * One more high-priority or low-priority.
                         */
                        if (y > priorityMedium)
                        {
                            ++highPriorityCount;
                        }
                        else if (y > 0)
                        {
                            ++lowPriorityCount;
                        }
                        else
                        {
                            // A priority-0 id is still stored, but it counts in neither total and
                            // does not raise the icon.
                            FileLogger.errorLog("Priority level = " + y + " for id "
                                + notificationId);
                        }
                    } // maxNotifications
                    else
                    {
                        // With every slot in use, the id is dropped and the display is left as it
                        // was.
                        FileLogger.errorLog("numNotifications=" + numNotifications
                            + " exceeds MAX=" + maxNotifications);

                        saveIt = false;
                    }
                }
            } // synchronized

            if (saveIt)
            {
                updateNotification(context, highPriorityCount, lowPriorityCount, pri);

                FileLogger.debug("addPulseNotification id=" + notificationId +
                    " numNotifications=" + (highPriorityCount + lowPriorityCount));
            }
        } // else normal add
    }

    /**
     * Rebuilds the summary from the given counts. Negative counts, as passed by onEulaNotAccepted
     * and setNotificationOption with -1, make it recount the list under the lock instead.
     */
    private static void updateNotification(Context context, int highPriorityCount,
        int lowPriorityCount, int pri)
    {
        int notificationCount = highPriorityCount + lowPriorityCount;

        if (notificationCount < 0)
        {
            /*
             * Recalculate number of notifications.
             */
            highPriorityCount = 0;
            lowPriorityCount = 0;
            pri = 0;
            int j;

            synchronized (lock)
            {
                for (int i = 0; i < numNotifications; ++i)
                {
                    /*
                     * Find the highest priority and count high- and
                     * low-priority notifications.
                     */
                    j = priorities[notificationIds[i]];

                    if (pri < j)
                    {
                        pri = j;
                    }

                    if (j > priorityMedium)
                    {
                        ++highPriorityCount;
                    }
                    else if (j > 0)
                    {
                        ++lowPriorityCount;
                    }
                }

                notificationCount = highPriorityCount + lowPriorityCount;

                /*
                 * At this point, use "notificationCount" instead of
                 * "numNotifications".
                 */
            }
        }

        // Disabled, or On-Demand with nothing pending, removes the summary; the broadcast is still
        // sent so listeners learn the list changed.
        if (notificationOption == 3 || (notificationOption == 2 && notificationCount == 0))
        {
            cancelPulseNotification(context);
            sendPulseBroadcast(context); // Number of alerts = 0
        }
        else
        {
            String appName = context.getString(R.string.app_name);

            // Setup text for notification bar
            String title = context.getString(R.string.notification_title,
                new Object[] { context.getString(R.string.app_name) });

            String statusMsg;

            // Only the Enabled option reaches here with a zero count, and then the summary shows
            // the no-new-alerts text with the priority-0 icon.
            if (notificationCount == 0)
            {
                statusMsg = context.getResources().getString(
                                         R.string.pulse_status_text_no_new_alerts);
            }
            else
            {
                statusMsg = context.getResources().getString(
                        R.string.pulse_status_text_new_alerts, highPriorityCount, lowPriorityCount);
            }

            // The old summary is cancelled before the new one is posted under the same
            // pulseNotificationId.
            cancelPulseNotification(context);

            // pri picks the icon directly; for example, a pending critical alert gives index 4.
            int iconId = notificationIcons[pri];

            // Create notification bar view
            Notification notification = new Notification(iconId, appName,
                System.currentTimeMillis());
            // FLAG_ONGOING_EVENT keeps the user from clearing the summary; tapping it starts
            // PulseNotificationActivity in a new task.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            // Setup what Activity to show when selected
            Intent notificationIntent = new Intent(context,
                PulseNotificationActivity.class);
            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent statusIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.setLatestEventInfo(context, title, statusMsg,
                        statusIntent);

            NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(pulseNotificationId, notification);

            sendPulseBroadcast(context); // Number of alerts = notificationCount
        }
    }

    /*
     * setNotificationOption
     *
     * Updates the notificationOption, and deletes/creates the status bar icon
     * if necessary.
     */
    public static void setNotificationOption(Context context, String option, boolean initializing)
    {
        // The old value is kept so the display is refreshed only on a real change; an empty or
        // unknown option leaves notificationOption unchanged.
        int oldOption = notificationOption;

        if (TextUtils.isEmpty(option))
        {
            FileLogger.errorLog("Empty notification option seen");
        }
        else
        {
            if (option.equalsIgnoreCase("Enabled"))
            {
                notificationOption = 1;
            }
            else if (option.equalsIgnoreCase("On-Demand"))
            {
                notificationOption = 2;
            }
            else if (option.equalsIgnoreCase("Disabled"))
            {
                notificationOption = 3;
            }
            else
            {
                FileLogger.errorLog("Notification option unexpected: " + option);
            }
        }

        // During initialization the caller already holds the lock and is about to empty the list,
        // so the refresh is skipped; otherwise setup is forced if needed and the list is
        // recounted.
        if (!initializing && notificationOption != oldOption)
        {
            FileLogger.debug("notificationOption changed from " + oldOption + " to "
                + notificationOption);

            synchronized (lock)
            {
                if (initialized == false)
                {
                    initialized = true;

                    initializePulseNotification(context);
                }
            }

            updateNotification(context, -1, -1, -1);
        }
    }

    public static int getNumNotifications()
    {
        synchronized (lock)
        {
            return numNotifications;
        }
    }

    /*
     * Returns an integer array of size 2 * maxNotifications: the pending
     * notification ID's in the first half and their arguments in the second
     * half, each list followed by -1 when it is not full.
     */
    public static final int [] getListNotifications(Context context)
    {
        // Layout for 13 slots: ids at 0-12 and their arguments at 13-25, at matching offsets. With
        // ids 3 and 7 pending, alerts[0..2] are 3, 7, -1 and alerts[13..15] are their two
        // arguments then -1; the rest stay 0.
        int numN = maxNotifications;
        int i;
        int j;

        // notificationIds, then arguments
        final int [] alerts = new int [2 * numN];

        synchronized (lock)
        {
            for (i = 0, j = numN; i < numNotifications; i++, j++)
            {
                alerts[i] = notificationIds[i];
                alerts[j] = notificationArgs[i];
            }

            // No -1 marker is written when all 13 slots are used, so readers must also stop at
            // index 13.
            if (i < numN)
            {
                alerts[i] = -1;
                alerts[j] = -1;
            }

            // Only used for the debug log
            numN = numNotifications;
        }

        // An empty list under On-Demand or Disabled also cancels the summary here, without sending
        // the list-changed broadcast.
        if (i == 0 && (notificationOption == 3 || notificationOption == 2))
        {
            cancelPulseNotification(context);
            // broadcast not needed
        }

        FileLogger.debug("getListNotifications: i=" + i + " numNotifications=" + numN);

        return (alerts);
    }

    /*
     * If at any time the admin is disabled, this can be called and a notification
     * will be raised. The enterprise admin notification will only be shown if
     * the app license is valid and the device supports such a notification.
     *
     * It checks to see if the enterprise admin is currently active and no
     * notification will be raised if it is.
     */
    public static void showAdminNotification(Context context)
    {
        // Id 5 is raised only when the SDK check passes, the app is enabled and EDMAppAdmin is not
        // an active device admin; addNotification repeats the first two checks.
        if (DeviceReport.isSdkVersionAtLeast8() == true && PreferenceStore.isApplicationEnabled())
        {
            ComponentName cp = new ComponentName(context, EDMAppAdmin.class);
            DevicePolicyManager dm = (DevicePolicyManager)context.getSystemService(
                Context.DEVICE_POLICY_SERVICE);
            if(dm.isAdminActive(cp) == true)
            {
                FileLogger.errorLog("showAdminNotification: admin is active!");
            }
            else
            {
                PulseNotifications.addNotification(context,
                    PulseNotifications.notifIdFive, 0);
            }
        }
     }

     /*
      * If Virusguard is enforced, show a threat detected notification
      * if there is at least one threat in ThreatStore, and disconnect the
      * VPN where required. A sticky DETECTIONINFO broadcast is also sent
      * with counts of different threats.
      * 
      * If Virusguard enforcement is not active, then notification for blacklisted
      * Apps alone will be shown, all other threats will be ignored.
      */
    public static void showDetectionNotification(Context c)
    {
        int numMalware = 0;
        int numVirus = 0;
        int numBlacklist = 0;
        int numSuspicious = 0;
        int numDetected = 0;

        // Keys missing from the bundle read as 0, so an absent category counts as no threats.
        Bundle bundle = ThreatStore.getThreatCounts(c);

        numMalware = bundle.getInt("malware");
        numBlacklist = bundle.getInt("blacklist");
        numSuspicious = bundle.getInt("suspicious");
        numVirus = bundle.getInt("virus");

        numDetected = numMalware + numBlacklist + numSuspicious + numVirus;

        // When the application is disabled, id 0 is cleared whatever the Virusguard setting.
        if (PreferenceStore.isApplicationEnabled())
        {
            if (PreferenceStore.isVirusguardEnabled())
            {
                // With Virusguard on, any threat raises id 0; if the lock setting is also on and a
                // VPN session is up, the VPN is disconnected and id 2 is raised too.
                if (numDetected > 0)
                {
                    PulseNotifications.addNotification(c, 0, 0);
                    if (PreferenceStore.isVgLock())
                    {
                        // Disconnect and id 2 happen only when VPN is enabled and a session object
                        // exists; otherwise id 0 alone is raised.
                        if (PulseNotifications.getPulseApp(c).isVpnEnabled()
                            && (PulseNotifications.getPulseApp(c).getSession() != null))
                        {
                            PulseNotifications.getPulseApp(c).disconnectVpn();

                            PulseNotifications.addNotification(c,
                                PulseNotifications.notifIdTwo, 0);
                        }
                    }
                }
                else
                {
                    // With no threats both ids are cleared; removeNotification ignores ids that
                    // are not pending.
                    PulseNotifications.removeNotification(c,
                        PulseNotifications.notifIdTwo);
                    PulseNotifications.removeNotification(c, 0);
                }
            }
            else
            {
                // Here the malware, virus and suspicious counts do not affect id 0, but they still
                // go into the broadcast below.
                if (numBlacklist > 0)
                {
                    PulseNotifications.addNotification(c, 0, 0);
                }
                else
                {
                    PulseNotifications.removeNotification(c, 0);
                }
            } // Virusguard not enforced, only BlackListed apps reported.
        }
        else
        {
            PulseNotifications.removeNotification(c, 0);
        } // Dont notify on license deregistration irrespective of Virusguard policy.

        // Send sticky broadcast with threat counts.
        Intent intent = new Intent("net.jalnero.junos.pulse.android.DETECTIONINFO");
        // The blacklist count is sent under the "Prohibited" key, and the broadcast is sent on
        // every path whatever was added or removed.
        intent.putExtra("Malware", numMalware);
        intent.putExtra("Suspicious", numSuspicious);
        intent.putExtra("Prohibited", numBlacklist);
        intent.putExtra("Virus", numVirus);
        c.sendStickyBroadcast(intent);       
    }

    /**
     * Called once, inside the lock, by the first list operation: it sets the option, loads all 13
     * priorities and empties the list.
     */
    private static void initializePulseNotification(Context context)
    {
        FileLogger.debug("initializePulseNotification pid=" + Process.myPid());

        // An empty icon setting falls back to the on-demand resource string, which
        // setNotificationOption then maps like any other option text.
        String propValue = PreferenceStore.getAppIconSetting();
        if (TextUtils.isEmpty(propValue))
        {
            propValue = context.getResources().getString(R.string.icon_settings_on_demand_string);
        }

        /*
         * Sets notificationOption.
         */
        setNotificationOption(context, propValue, true);

        /*
         * Priority levels: 0 none, 1 low, 2 medium, 3 high, 4 critical.
         */
        int priValue = 0;
        String priorityString;
        // Each id i takes its priority from resource i. For example, resource text "Medium" gives
        // 2, while empty or unrecognised text falls back to defaultPriorities[i], which is 3 for
        // id 0.
        for (int i = 0; i < priorityNameResIds.length; ++i)
        {
            priorityString = context.getResources().getString(priorityNameResIds[i]);
            priValue = 0;

            if (!TextUtils.isEmpty(priorityString))
            {
                priValue = parsePriority(priorityString);
            }

            if (priValue > 0)
            {
                // Set user-defined priority.
                priorities[i] = priValue;
            }
            else
            {
                // Set default priority.
                priorities[i] = defaultPriorities[i];
            }
        }

        numNotifications = 0;

        // Any summary left posted is cancelled, so the display matches the empty list until the
        // next update.
        cancelPulseNotification(context);
    }

    /**
     * Sent after each summary update, whether it posted or cancelled; it carries no extras, and
     * the list itself comes from getListNotifications.
     */
    private static void sendPulseBroadcast(Context context)
    {
        // Signals that the notification list has changed
        Intent intent = new Intent("net.jalnero.junos.pulse.android.PULSENOTIFICATION");
        context.sendBroadcast(intent);
    }

    private static void cancelPulseNotification(Context context)
    {
        NotificationManager notificationManager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(pulseNotificationId);
    }

    /**
     * Relies on the application object being an AppState, which supplies the VPN state and the
     * disconnect call.
     */
    private static AppState getPulseApp(Context context)
    {
        return (AppState)context.getApplicationContext();
    }


    /**
     * Posts the same ongoing status notification as the statusNotificationId branch of
     * addNotification, replacing any earlier one.
     */
    private static void showStatusNotification(Context context)
    {
        String appName = context.getString(R.string.app_name);
        String statusTitle = context.getString(R.string.status_notify_title);
        String statusMsg = context.getString(R.string.status_notify_msg);

        int statusNotificationIcon = R.drawable.juniper_status_icon;

        Notification notification = new Notification(statusNotificationIcon, appName,
            System.currentTimeMillis());

        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        // Setup what Activity to show when selected
        Intent notificationIntent = new Intent(context, StatusActivity.class);
        PendingIntent statusIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, statusTitle, statusMsg, statusIntent);

        cancelStatusNotification(context);

        NotificationManager notificationManager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(statusNotificationId, notification);
    }


    private static void cancelStatusNotification(Context context)
    {
        NotificationManager notificationManager = (NotificationManager)
            context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(statusNotificationId);
    }

}
