/*
 * Checks the home-screen widget end to end. Each test writes prayers, city and lang into
 * HomeWidgetPreferences, broadcasts an update for widget 7 (bound in setUp) and reads the views
 * ShadowAppWidgetManager holds for it. The prayer list uses the key|name|epoch-millis format
 * joined by ';'. setUp shifts the default time zone so that the test's now is local noon, and
 * tearDown restores it.
 */
package com.droplomart.namaz_ramadan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import app.support.AppUtils;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrayerWidgetTest {
    private static final long HOUR = 3_600_000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    private long now;

    @Before
    public void setUp() {
        now = System.currentTimeMillis();
        // local noon now, so that the hours around it fall on today
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - now % (24 * HOUR)), "noon"));
        widgets.bindAppWidgetId(7, new ComponentName(app, PrayerWidgetProvider.class));
    }

    @After
    public void tearDown() {
        // The default zone is JVM-wide, so it must be put back for later tests.
        TimeZone.setDefault(zone);
    }

    private View update(String prayers, String city) {
        // commit writes synchronously, so the provider sees the new data when it handles the
        // broadcast, and idling the main looper delivers that broadcast.
        app.getSharedPreferences("HomeWidgetPreferences", 0).edit()
                .putString("prayers", prayers).putString("city", city).putString("lang", "en").commit();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {7}));
        ShadowLooper.idleMainLooper();
        return widgets.getViewFor(7);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void anUpdateShowsTodaysRowsTheNextPrayerAndItsCountdown() {
        long asr = now + 2 * HOUR;
        // Past Dhuhr and Fajr and future Asr and Maghrib fall today. Fajr at +18 h is tomorrow,
        // and "bad" and "soon" cannot parse. The rows should hold today's four in time order with
        // the fifth empty, and Asr, the nearest future time, is next.
        View root = update("d|Dhuhr|" + (now - HOUR) + ";bad;f2|Fajr|" + (now + 18 * HOUR) + ";m|Maghrib|" + (now + 5 * HOUR)
                + ";x|X|soon;a|Asr|" + asr + ";f|Fajr|" + (now - 6 * HOUR), "Dhaka");
        assertEquals("📍 Dhaka", text(root, R.id.txtLocation));
        assertEquals("Asr", text(root, R.id.txtNextPrayer));
        assertEquals(AppUtils.formatPrayerTime(asr, "en", true), text(root, R.id.txtNextTime));
        Chronometer timer = root.findViewById(R.id.txtNextTimer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.isCountDown());
        // The countdown base is elapsedRealtime plus the two hours left until Asr, allowing a
        // minute of slack.
        assertTrue(Math.abs(timer.getBase() - (SystemClock.elapsedRealtime() + 2 * HOUR)) < 60_000);

        String[] names = {"Fajr", "Dhuhr", "Asr", "Maghrib", ""};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], text(root, PrayerWidgetProvider.ROW_NAME_IDS[i]));
        }
        assertEquals(AppUtils.formatPrayerTime(asr, "en", false), text(root, PrayerWidgetProvider.ROW_TIME_IDS[2]));
        assertEquals(PrayerWidgetProvider.COLOR_ACTIVE, color(root, PrayerWidgetProvider.ROW_NAME_IDS[2]));
        assertEquals(PrayerWidgetProvider.COLOR_ACTIVE, color(root, PrayerWidgetProvider.ROW_TIME_IDS[2]));
        assertEquals(PrayerWidgetProvider.COLOR_NAME, color(root, PrayerWidgetProvider.ROW_NAME_IDS[1]));
        assertEquals(PrayerWidgetProvider.COLOR_TIME, color(root, PrayerWidgetProvider.ROW_TIME_IDS[3]));

        ShadowAlarmManager.ScheduledAlarm refresh = alarms.peekNextScheduledAlarm();
        // The refresh alarm is set one second after the next prayer. Firing it re-reads the
        // preferences, so the Isha written in between becomes next.
        assertEquals(asr + 1000, refresh.triggerAtTime);
        app.getSharedPreferences("HomeWidgetPreferences", 0).edit().putString("prayers", "i|Isha|" + (now + 3 * HOUR)).commit();
        alarms.fireAlarm(refresh);
        ShadowLooper.idleMainLooper();
        assertEquals("Isha", text(widgets.getViewFor(7), R.id.txtNextPrayer));
    }

    @Test
    public void withNoUpcomingPrayerTheWidgetAsksToOpenTheApp() {
        // The only entry is six hours past and the city is empty, so the default heading and
        // prompt appear and the countdown is hidden.
        View root = update("f|Fajr|" + (now - 6 * HOUR), "");
        assertEquals("নামাজের সময়", text(root, R.id.txtLocation));
        assertEquals("অ্যাপটি একবার খুলুন", text(root, R.id.txtNextPrayer));
        assertEquals("", text(root, R.id.txtNextTime));
        assertEquals(View.GONE, root.findViewById(R.id.txtNextTimer).getVisibility());
        assertEquals("Fajr", text(root, PrayerWidgetProvider.ROW_NAME_IDS[0]));
        assertEquals(PrayerWidgetProvider.COLOR_NAME, color(root, PrayerWidgetProvider.ROW_NAME_IDS[0]));
        long trigger = alarms.getNextScheduledAlarm().triggerAtTime;
        // With no prayer to wait for, the refresh is set 30 minutes and one second ahead.
        assertTrue(trigger >= now + 30 * 60_000 + 1000 && trigger <= System.currentTimeMillis() + 30 * 60_000 + 1000);
    }

    @Test
    public void formatPrayerTimeWritesBengaliAndArabicDigitsAndMarkers() {
        // Because now is local noon, now + 5 h 7 min is 17:07. The English form shows 12-hour time
        // with its marker, Bengali here has no marker, and Arabic uses its own digits and marker.
        long fiveOhSevenPm = now + 5 * HOUR + 7 * 60_000;
        assertEquals("5:07 PM", AppUtils.formatPrayerTime(fiveOhSevenPm, "en", true));
        assertEquals("৫:০৭", AppUtils.formatPrayerTime(fiveOhSevenPm, "bn", false));
        assertEquals("٥:٠٧ م", AppUtils.formatPrayerTime(fiveOhSevenPm, "ar", true));
    }
}
