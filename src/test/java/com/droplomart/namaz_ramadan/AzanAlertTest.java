/*
 * Drives the azan channel as the Dart side would, through Reply.send, and checks what reaches
 * Android: the alarms ShadowAlarmManager records for schedule and test, then, once fire sets off
 * an alarm and starts AzanService with the intent it asked for, the foreground notification,
 * player and media session. Every ending path (the stop call, playback completing, a system media
 * command, a player that cannot start) is checked with assertEnded. setUp must build MainActivity
 * first, because a channel call only reaches a handler already registered under that name.
 */
package com.droplomart.namaz_ramadan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class AzanAlertTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> scheduled() {
        return alarms.getScheduledAlarms();
    }

    private static String nameOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Each alarm's PendingIntent keeps the Intent it was made from, and the prayer name
        // travels in its "name" extra.
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("name");
    }

    @Test
    public void scheduleSetsOneAlarmPerFutureEntryAndDropsTheLastScheduleExtras() {
        long now = System.currentTimeMillis();
        // Entries are key|name|epoch-millis joined by ';'. Fajr is a minute past and "bad" is
        // malformed, so only Asr and Maghrib get alarms. Asr is first in scheduled() because it is
        // due sooner (+1 h against +2 h), even though it is listed last.
        String list = "f|Fajr|" + (now - 60_000) + ";m|Maghrib|" + (now + 7_200_000) + ";bad;a|Asr|" + (now + 3_600_000);
        Reply reply = Reply.send(MainActivity.AZAN_CHANNEL, "schedule", Map.of("list", list, "texts", Map.of("stop", "Stop")));
        assertEquals(Boolean.TRUE, reply.value);
        assertEquals(2, scheduled().size());
        assertEquals(now + 3_600_000, scheduled().get(0).triggerAtTime);
        assertEquals("Asr", nameOf(scheduled().get(0)));
        assertEquals("Maghrib", nameOf(scheduled().get(1)));

        // A new list replaces the old one: the Asr and Maghrib alarms are gone and only Isha
        // remains, here with no texts map at all.
        Reply.send(MainActivity.AZAN_CHANNEL, "schedule", Map.of("list", "i|Isha|" + (now + 9_000_000)));
        assertEquals(1, scheduled().size());
        assertEquals("Isha", nameOf(scheduled().get(0)));
    }

    @Test
    public void testSetsAnAlarmOneMinuteAheadNamedFromTheTextsOrByDefault() {
        long before = System.currentTimeMillis();
        // Null arguments carry no texts, so the alert falls back to its built-in default name.
        Reply.send(MainActivity.AZAN_CHANNEL, "test", null);
        assertEquals("পরীক্ষা: আযান", nameOf(scheduled().get(0)));
        // The trigger must land one minute after the call: no earlier than before + 60 s and no
        // later than now + 60 s.
        assertTrue(scheduled().get(0).triggerAtTime >= before + 60_000);
        assertTrue(scheduled().get(0).triggerAtTime <= System.currentTimeMillis() + 60_000);

        Reply reply = Reply.send(MainActivity.AZAN_CHANNEL, "test", Map.of("texts", Map.of("testName", "Test azan")));
        assertEquals(Boolean.TRUE, reply.value);
        // The second test call replaces the first one's alarm instead of adding another.
        assertEquals(1, scheduled().size());
        assertEquals("Test azan", nameOf(scheduled().get(0)));
    }

    /** Fires the alarm as Android would and starts the service it asks for. */
    private ServiceController<AzanService> fire(boolean playable) {
        // Media info for the raw azan resource lets ShadowMediaPlayer prepare it, with a 5000 ms
        // duration and no preparation delay. Without it, playback cannot start and the fallback
        // path runs.
        if (playable) {
            Uri azan = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.azan);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, azan), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        Reply.send(MainActivity.AZAN_CHANNEL, "test", Map.of("texts", Map.of("testName", "Asr", "stop", "Stop")));
        // fireAlarm sends the alarm's PendingIntent, which records a started service. That intent
        // then builds the service, created before startCommand runs with start id 1.
        alarms.fireAlarm(scheduled().get(0));
        Intent started = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(AzanService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void aFiredAlarmPlaysWithItsNotificationAndMediaSession() {
        AzanService service = fire(true).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Asr", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("azan_playing_v1", notification.getChannelId());
        assertEquals("Stop", notification.actions[0].title);
        assertTrue(service.player.isPlaying());
        assertTrue(service.session.isActive());
    }

    /**
     * An ended alert has cleared both player and session and has left the foreground as well as
     * stopped itself.
     */
    private static void assertEnded(AzanService service) {
        assertNull(service.player);
        assertNull(service.session);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Sends a media-session command to the service's session as the system does for a media or volume key. */
    private static void fromSystem(AzanService service, String command) {
        // mCbStub is the session's binder callback. Its methods take the caller's package, pid and
        // uid first, here those of the system UI, and onAdjustVolume also takes a direction. The
        // session answers on the main looper, which is why the looper is idled before the caller
        // checks.
        Object stub = ReflectionHelpers.getField(service.session, "mCbStub");
        List<ClassParameter<?>> args = new ArrayList<>(List.of(ClassParameter.from(String.class, "com.android.systemui"),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0)));
        if (command.equals("onAdjustVolume")) args.add(ClassParameter.from(int.class, AudioManager.ADJUST_RAISE));
        ReflectionHelpers.callInstanceMethod(stub, command, args.toArray(new ClassParameter<?>[0]));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void stopCompletionSessionControlsAndVolumeKeysEachEndPlayback() {
        ServiceController<AzanService> controller = fire(true);
        Reply.send(MainActivity.AZAN_CHANNEL, "stop", null);
        // The stop call starts the service again, and that second intent is delivered to the same
        // instance as start id 2.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEnded(controller.get());

        AzanService service = fire(true).get();
        // Six seconds passes the 5000 ms duration set in fire, so playback completes on its own.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEnded(service);

        for (String command : new String[] {"onStop", "onPause", "onAdjustVolume"}) {
            // Each command needs a freshly fired alert, because the previous one has already
            // ended.
            service = fire(true).get();
            fromSystem(service, command);
            assertEnded(service);
        }
    }

    @Test
    public void theAlertFallsBackToANotificationWhenPlaybackCannotStart() {
        // No media info is registered, so the player cannot prepare and the alert is posted as a
        // plain notification under FALLBACK_ID instead.
        AzanService service = fire(false).get();
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(AzanService.FALLBACK_ID);
        assertEquals("Asr", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("azan_fallback_v1", posted.getChannelId());
        assertEnded(service);
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel("azan_fallback_v1").canBypassDnd());
    }
}
