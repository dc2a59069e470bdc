/*
 * Posts app notifications whose icon, sound and vibration come from the server config, and keeps
 * the Android notification channel in step with those settings. Each public entry point funnels
 * into showNotification, which schedules the work through TaskScheduler. When the task runs, it
 * turns the configured sound and vibration names into a resource URI and a pattern, asks
 * getOrCreateChannel for a channel that matches them, and applies the same choices to the
 * builder's defaults. A contentRef, when given, becomes a tap intent to the main activity carrying
 * either a link or a date reference.
 */
package app.server;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

import app.R;
import app.tasks.TaskScheduler;
import settings.AppSettings;

public abstract class NotificationHelper {
    /**
     * Treats a requested empty pattern as equal to a channel with no pattern. createChannel skips
     * setVibrationPattern for an empty array, so such a channel reports null. Otherwise the arrays
     * must match element by element.
     */
    private static boolean isSameVibrationPattern(NotificationChannel channel, long[] vibrationPattern) {
        long[] currentVibrationPattern = channel.getVibrationPattern();
        if (currentVibrationPattern == null && vibrationPattern != null && vibrationPattern.length == 0)
            return true;
        return Arrays.equals(currentVibrationPattern, vibrationPattern);
    }

    /**
     * Builds a high-importance channel named after the app. Silent channels get no sound and no
     * lights; all others get red lights plus the pattern when it is non-empty.
     */
    private static void createChannel(String id, boolean silent, String soundUri, long[] vibrationPattern, NotificationManager notificationManager, Context context) {
        final String appName = AppSettings.get(context).getAppName();
        NotificationChannel channel = new NotificationChannel(id, appName, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Erinnerungen für " + appName);
        if (silent)
            channel.setSound(null, null);
        else {
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            if (vibrationPattern.length > 0)
                channel.setVibrationPattern(vibrationPattern);
            // A null soundUri leaves the channel's default sound in place, the empty string
            // removes the sound, and any other value is played as a notification sonification.
            if (soundUri != null) {
                if (soundUri.equals(""))
                    channel.setSound(null, null);
                else if (soundUri.length() > 0) {
                    AudioAttributes audioAttributes = new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();
                    channel.setSound(Uri.parse(soundUri), audioAttributes);
                }
            }
        }
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Uses contentRef's hash as the request code. Taps for different references therefore get
     * separate PendingIntents, while a repeat of the same reference updates the extras of the
     * existing one.
     */
    private static PendingIntent createContentIntent(Context context, String contentRef, boolean isLink) {
        Class mainActivityClass = AppSettings.get(context).getScreens().getMainActivityClass();
        Intent intent = new Intent(context, mainActivityClass);
        if (isLink)
            intent.putExtra("link_url", contentRef);
        else
            intent.putExtra("lap_notification_date_ref", contentRef);
        return PendingIntent.getActivity(context, contentRef.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static int getIconResource(Context context) {
        // A missing icon setting becomes the empty string, so the switch falls to the default app
        // icon instead of throwing on a null String.
        String iconType = AppSettings.get(context).getServer().getConfig().getNotificationIcon();
        if (iconType == null)
            iconType = "";
        switch (iconType) {
            case "alarm":
                return R.drawable.ic_alarm;
            case "trash":
                return R.drawable.ic_trash;
            case "alba":
                return R.drawable.ic_partner;
            case "abfallplus":
                return R.drawable.ic_app;
            case "event":
                return R.drawable.ic_event;
            case "message":
                return R.drawable.ic_message;
            case "flash":
                return R.drawable.ic_flash;
            case "haekchen":
                return R.drawable.ic_checkmark;
            case "muellauto":
                return R.drawable.ic_garbage_truck;
            case "muellmann":
                return R.drawable.ic_garbage_man;
            case "bell_ring":
                return R.drawable.ic_bell_ring;
            case "bell_normal":
                return R.drawable.ic_bell_normal;
            case "bell_line":
                return R.drawable.ic_bell_line;
            default:
                return R.drawable.ic_app;
        }
    }

    private static String getSoundUri(String sound, Context context) {
        if (sound == null)
            return null;
        int soundResource;
        switch (sound) {
            case "chimes":
                soundResource = R.raw.chimes;
                break;
            case "fairy":
                soundResource = R.raw.fairy;
                break;
            case "pipe":
                soundResource = R.raw.pipe;
                break;
            case "railroad":
                soundResource = R.raw.railroad;
                break;
            case "whistle":
                soundResource = R.raw.whistle;
                break;
            case "off":
                return "";
            default:
                return null;
        }
        return "android.resource://" + context.getPackageName() + "/"  + soundResource;
    }

    /**
     * Patterns alternate off and on durations in milliseconds, starting with a delay, as Android
     * vibration patterns do. null means use the default (missing, "default" or unknown name), and
     * an empty array means no vibration ("off").
     */
    private static long[] getVibrationPattern(String vibration) {
        if (vibration == null)
            vibration = "default";
        switch (vibration) {
            case "descending":
                return new long[]{0, 1000, 100, 750, 100, 500, 100, 250};
            case "ascending":
                return new long[]{0, 250, 100, 500, 100, 750, 100, 1000};
            case "long1x":
                return new long[]{0, 1000};
            case "long2x":
                return new long[]{0, 1000, 500, 1000};
            case "long3x":
                return new long[]{0, 1000, 500, 1000, 500, 1000};
            case "medium1x":
                return new long[]{0, 500};
            case "medium2x":
                return new long[]{0, 500, 250, 500};
            case "medium3x":
                return new long[]{0, 500, 250, 500, 250, 500};
            case "short3x":
                return new long[]{0, 100, 50, 100, 50, 100};
            case "default":
                return null;
            case "off":
                return new long[]{};
            default:
                return null;
        }
    }

    /**
     * Keeps at most one channel with the "apcid" prefix and deletes every other channel. A channel
     * whose sound and vibration no longer match the settings is replaced under a fresh random id,
     * because an existing channel's sound and vibration cannot be changed. Synchronized, since
     * notifications posted together run it on several threads at once.
     */
    private static synchronized String getOrCreateChannel(boolean silent, String soundUri, long[] vibrationPattern, NotificationManager notificationManager, Context context) {
        String channelId = null;
        // A default vibration is pinned to the long3x pattern for the channel, so the comparison
        // and creation below never see null.
        if (vibrationPattern == null)
            vibrationPattern = getVibrationPattern("long3x");

        // Only the first channel whose id starts with "apcid" survives; any others, extra "apcid"
        // ones included, are deleted.
        for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
            String currentChannelId = channel.getId();
            if (channelId == null && currentChannelId.startsWith("apcid"))
                channelId = currentChannelId;
            else
                notificationManager.deleteNotificationChannel(currentChannelId);
        }
        if (channelId != null) {
            boolean matchingSound = false, matchingPattern = false;
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel != null) {
                String currentSoundUri = null;
                if (channel.getSound() != null)
                    currentSoundUri = channel.getSound().toString();
                // A default-sound request matches a channel with no sound or with a sound that is
                // not one of the bundled resources, such as the system default.
                if (soundUri == null) {
                    if (currentSoundUri == null || !currentSoundUri.startsWith("android.resource://"))
                        matchingSound = true;
                }
                else if (soundUri.equals("")) {
                    if (currentSoundUri == null)
                        matchingSound = true;
                }
                else
                    matchingSound = Objects.equals(currentSoundUri, soundUri);
                matchingPattern = isSameVibrationPattern(channel, vibrationPattern);
                // Only silent channels are made without lights.
                if (matchingSound && matchingPattern && channel.shouldShowLights() != silent)
                    return channelId;
            }
            // Reached when the channel is gone or differs in sound, vibration or lights; the old
            // one is removed before a replacement is created.
            notificationManager.deleteNotificationChannel(channelId);
        }
        // The random suffix keeps the new id distinct from every channel id used before.
        channelId = "apcid_" + UUID.randomUUID().toString();
        NotificationHelper.createChannel(channelId, silent, soundUri, vibrationPattern, notificationManager, context);
        return channelId;
    }

    private static void showNotification(final Context context, final int notificationId, final String title, final String message, final String contentRef, final boolean silent, final boolean isLink) {
        // The settings are read inside the task, so the notification reflects the config current
        // when it runs rather than at the call.
        TaskScheduler.run(context, 3000, "NotificationShowMessage", new Runnable() {
            @Override
            public void run() {
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Without a NotificationManager the notification is dropped without any error.
                if (notificationManager == null)
                    return;
                String soundUri = getSoundUri(AppSettings.get(context).getServer().getConfig().getNotificationSound(), context);
                long[] vibrationPattern = NotificationHelper.getVibrationPattern(AppSettings.get(context).getServer().getConfig().getNotificationVibration());
                String channelId = getOrCreateChannel(silent, soundUri, vibrationPattern, notificationManager, context);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(NotificationHelper.getIconResource(context))
                        .setContentTitle(title);
                // Silent notifications clear every default flag, so no sound, vibration or lights
                // come from defaults.
                if (silent)
                    builder.setDefaults(0);
                else {
                    // All default flags are set first. Sound or vibrate is cleared only when the
                    // settings give an explicit choice, so only a null value falls back to the
                    // system default.
                    int defaults = NotificationCompat.DEFAULT_ALL;
                    // For sound "off" with vibration unset, soundUri is "" and the pattern null.
                    // Defaults then lose only DEFAULT_SOUND, setSound(null) mutes the
                    // notification, and the default vibration stays.
                    if (soundUri != null) {
                        defaults = defaults & ~NotificationCompat.DEFAULT_SOUND;
                        if (soundUri.length() > 0)
                            builder.setSound(Uri.parse(soundUri));
                        else
                            builder.setSound(null);
                    }
                    if (vibrationPattern != null) {
                        defaults = defaults & ~NotificationCompat.DEFAULT_VIBRATE;
                        if (vibrationPattern.length > 0)
                            builder.setVibrate(vibrationPattern);
                        else
                            builder.setVibrate(null);
                    }
                    builder.setDefaults(defaults);
                }
                builder.setContentText(message)
                        .setTicker(message);
                // BigTextStyle shows the full message when expanded, while the content text and
                // ticker carry the same message collapsed.
                NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
                notificationStyle.bigText(message);
                // setOnlyAlertOnce keeps an update to a notification already shown under the same
                // id from alerting again; autoCancel removes it on tap.
                builder.setStyle(notificationStyle)
                        .setShowWhen(true)
                        .setOnlyAlertOnce(true)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX);
                // Without a contentRef the notification has no tap action.
                if (contentRef != null)
                    builder.setContentIntent(NotificationHelper.createContentIntent(context, contentRef, isLink));
                notificationManager.notify(notificationId, builder.build());
            }
        });
    }

    /**
     * A plain notification without a tap action; the caller decides whether it is silent.
     */
    public static void showBasicNotification(Context context, int notificationId, String title, String message, boolean silent) {
        NotificationHelper.showNotification(context, notificationId, title, message, null, silent, false);
    }

    /**
     * A null reference is replaced by "0.0", so version notifications always open the main
     * activity with a date-reference extra.
     */
    public static void showVersionNotification(Context context, int notificationId, String title, String message, String contentRef) {
        if (contentRef == null)
            contentRef = "0.0";
        NotificationHelper.showNotification(context, notificationId, title, message, contentRef, false, false);
    }

    /**
     * Passes contentRef as a link URL extra rather than a date reference.
     */
    public static void showSoundNotification(Context context, int notificationId, String title, String message, String contentRef) {
        NotificationHelper.showNotification(context, notificationId, title, message, contentRef, false, true);
    }

    /**
     * Default and update notifications share id -2000000, so each replaces the other if it is
     * still shown.
     */
    public static void showDefaultNotification(Context context, String message) {
        NotificationHelper.showBasicNotification(context, -2000000, AppSettings.get(context).getAppName(), message, false);
    }

    public static void showUpdateNotification(Context context, String message) {
        NotificationHelper.showVersionNotification(context, -2000000, AppSettings.get(context).getAppName(), message, "1.1");
    }
}
