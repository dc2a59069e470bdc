package app.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.R;
import plist.PlistReader;
import settings.AppSettings;
import testutil.Reminders;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Application ctx = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = ctx.getSystemService(NotificationManager.class);

    /**
     * Applies a minimal config holding only revision, icon, vibration and sound. Each call in the
     * tests passes its own revision.
     */
    private void configure(String revision, String icon, String sound, String vibration) throws Exception {
        AppSettings.get(ctx).getServer().getConfig().applyConfig(ctx, PlistReader.parse("<plist><dict>"
                + "<key>revision</key><string>" + revision + "</string>"
                + "<key>android</key><dict><key>notification_icon</key><string>" + icon + "</string>"
                + "<key>notification_vibration</key><string>" + vibration + "</string></dict>"
                + "<key>common</key><dict><key>notification_sound</key><string>" + sound + "</string></dict>"
                + "</dict></plist>"));
    }

    /**
     * Posts, waits for the asynchronous post, then requires exactly one channel. Any older channel
     * must have been deleted.
     */
    private NotificationChannel show(int id) throws InterruptedException {
        NotificationHelper.showVersionNotification(ctx, id, "Titel", "Text " + id, "p0" + id);
        Reminders.settle();
        List<NotificationChannel> channels = shadowOf(manager).getNotificationChannels();
        assertEquals(1, channels.size());
        assertEquals(channels.get(0).getId(), shadowOf(manager).getNotification(id).getChannelId());
        return channels.get(0);
    }

    @Test
    public void channelFollowsSoundAndVibration() throws Exception {
        configure("1", "bell_ring", "chimes", "long1x");
        // A foreign channel created beforehand must be deleted by the first post.
        manager.createNotificationChannel(new NotificationChannel("old", "old", NotificationManager.IMPORTANCE_LOW));
        NotificationChannel first = show(1);
        assertTrue(first.getId().startsWith("apcid_") && shadowOf(manager).isChannelDeleted("old"));
        // The sound name "chimes" resolves to the raw resource of that name.
        assertEquals("android.resource://" + ctx.getPackageName() + "/" + R.raw.chimes, first.getSound().toString());
        // "long1x" gives no delay and then one 1000 ms vibration.
        assertArrayEquals(new long[]{0, 1000}, first.getVibrationPattern());
        Notification shown = shadowOf(manager).getNotification(1);
        // The icon name maps to ic_<name>. The unknown name below falls back to ic_app.
        assertEquals(R.drawable.ic_bell_ring, shown.getSmallIcon().getResId());
        assertEquals("Text 1", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppSettings.get(ctx).getScreens().getMainActivityClass().getName(), tap.getComponent().getClassName());
        assertEquals("p01", tap.getStringExtra("lap_notification_date_ref"));

        // same settings: the channel stays
        assertEquals(first.getId(), show(2).getId());
        // a silent post gets a channel without sound
        NotificationHelper.showBasicNotification(ctx, 9, "Titel", "leise", true);
        Reminders.settle();
        assertNull(manager.getNotificationChannel(shadowOf(manager).getNotification(9).getChannelId()).getSound());

        // sound and vibration switched off: a new channel replaces the old one
        configure("2", "unknown", "off", "off");
        NotificationChannel second = show(3);
        assertNotEquals(first.getId(), second.getId());
        assertTrue(shadowOf(manager).isChannelDeleted(first.getId()));
        assertNull(second.getSound());
        assertNull(second.getVibrationPattern());
        assertEquals(R.drawable.ic_app, shadowOf(manager).getNotification(3).getSmallIcon().getResId());
    }

    @Test
    public void notificationsPostedTogetherShareOneChannel() throws Exception {
        // Posted back to back with no settle in between. All three must end on the channel that
        // show(4) leaves.
        for (int id = 1; id <= 3; id++)
            NotificationHelper.showVersionNotification(ctx, id, "Titel", "Text " + id, "p0" + id);
        String channel = show(4).getId();
        for (int id = 1; id <= 3; id++)
            assertEquals(channel, shadowOf(manager).getNotification(id).getChannelId());
    }
}
