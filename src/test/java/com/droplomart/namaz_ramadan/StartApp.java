/*
 * The start: runs the app in its host here, Robolectric, and does the host's part and no more.
 * It creates MainActivity, sends calls on both channels as the Dart side would, answers the file
 * picker with a document, fires the alarm that schedule set as Android would at its time, and
 * sends the widget an update after saving its data as the Flutter side would, printing each reply
 * and what came of it. Not a test: `mvn -q test-compile exec:exec` runs it.
 */
package com.droplomart.namaz_ramadan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * JUnitCore runs this class so that the Robolectric runner sets up Android first. Any
     * failure's trace is printed, and the exit code is then 1.
     */
    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static Reply send(String channel, String method, Object arguments) {
        Reply reply = Reply.send(channel, method, arguments);
        // Prints the channel name after its first '/', or the whole name when there is none
        // (indexOf gives -1, so substring starts at 0). A reply with no answer is shown as waiting
        // for the picker; otherwise an error code wins over not implemented, then the value.
        System.out.println(channel.substring(channel.indexOf('/') + 1) + "." + method + " -> "
                + (reply.answers == 0 ? "(waits for the picker)" : reply.error != null ? "error " + reply.error
                : reply.notImplemented ? "not implemented" : reply.value));
        return reply;
    }

    @Test
    public void start() {
        // Setting up MainActivity registers the channel handlers that every send below depends on.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(MainActivity.APP_CHANNEL, "canInstall", null);
        send(MainActivity.APP_CHANNEL, "shareText", Map.of("text", "Maghrib 6:02 PM"));
        System.out.println("  opened: " + shadowOf(activity).getNextStartedActivity());

        // pickFile is expected to leave its reply open until the picker's result comes back.
        Reply pick = send(MainActivity.APP_CHANNEL, "pickFile", null);
        Uri doc = Uri.parse("content://docs/document/times.json");
        // The document's content is registered before the result arrives, so reading the picked
        // URI yields "{}".
        shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("{}".getBytes()));
        // The result answers the very intent the activity started, with RESULT_OK and the document
        // URI as its data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(doc));
        System.out.println("  picked: " + pick.value);

        long now = System.currentTimeMillis();
        send(MainActivity.AZAN_CHANNEL, "schedule", Map.of("list", "a|Asr|" + (now + 60_000) + ";m|Maghrib|" + (now + 3_600_000),
                "texts", Map.of("stop", "Stop")));
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Two future entries should give two alarms.
        System.out.println("  alarms: " + alarms.getScheduledAlarms().size());
        Uri azan = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.azan);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, azan), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // peekNextScheduledAlarm gives the earliest alarm, Asr a minute ahead. Its media info was
        // registered just before so the player can prepare, and the service is built from the
        // intent the alarm started.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ServiceController<AzanService> controller = Robolectric.buildService(AzanService.class,
                shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        Notification playing = shadowOf(controller.get()).getLastForegroundNotification();
        System.out.println("  azan: " + playing.extras.getString(Notification.EXTRA_TITLE) + ", playing " + controller.get().player.isPlaying());
        // stop starts the service again, and delivering that intent to the same controller as
        // start id 2 ends playback.
        send(MainActivity.AZAN_CHANNEL, "stop", null);
        controller.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        System.out.println("  azan stopped: " + shadowOf(controller.get()).isStoppedBySelf());

        // The widget's data is committed before widget 1 is bound and updated, so the provider
        // finds it on the first update.
        activity.getSharedPreferences("HomeWidgetPreferences", 0).edit().putString("lang", "en").putString("city", "Dhaka")
                .putString("prayers", "a|Asr|" + (now + 60_000) + ";m|Maghrib|" + (now + 3_600_000)).commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));
        widgets.bindAppWidgetId(1, new ComponentName(activity, PrayerWidgetProvider.class));
        activity.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(activity.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
        // Idling the main looper delivers the update broadcast before the widget's views are read.
        ShadowLooper.idleMainLooper();
        TextView next = widgets.getViewFor(1).findViewById(R.id.txtNextPrayer);
        TextView time = widgets.getViewFor(1).findViewById(R.id.txtNextTime);
        System.out.println("widget: next " + next.getText() + " at " + time.getText());
    }
}
