/*
 * Static helpers for azan alerts: the alert texts saved from the Flutter side in the azan_texts
 * preferences, and the alarms that start AzanService, one per upcoming entry of the schedule list
 * kept in the azan_native preferences.
 */
package azan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.droplomart.namaz_ramadan.AzanService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import prayer.alert.AzanEntry;

/**
 * Keeps no state of its own: it shares state with AzanService and the Flutter side only through
 * two preference files and alarm request codes from 6000 upward.
 */
public final class AzanUtils {
    /**
     * Action that AzanService.onStartCommand matches to start playback.
     */
    public static final String ACTION_PLAY = "com.droplomart.namaz_ramadan.AZAN_PLAY";

    /**
     * Merges the texts into azan_texts without removing keys the map lacks. Keys and values both
     * pass through String.valueOf, so non-string values are stored as their text form. A null map
     * changes nothing.
     */
    public static void saveTexts(Context ctx, Map texts) {
        if (texts == null) return;
        SharedPreferences.Editor editor = ctx.getSharedPreferences("azan_texts", Context.MODE_PRIVATE).edit();
        for (Object entry : texts.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            editor.putString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        editor.apply();
    }

    public static String getText(Context ctx, String key, String def) {
        return ctx.getSharedPreferences("azan_texts", Context.MODE_PRIVATE).getString(key, def);
    }

    /** "key|name|millis;…" as AppUtils.updatePrayerWidgets reads its prayers: malformed entries dropped, sorted by millis. */
    static List<AzanEntry> parseEntries(String raw) {
        List<AzanEntry> entries = new ArrayList<>();
        if (raw.isEmpty()) return entries;
        for (String part : raw.split(";", -1)) {
            String[] fields = part.split("\\|", -1);
            if (fields.length != 3) continue;
            try {
                entries.add(new AzanEntry(fields[0], fields[1], Long.parseLong(fields[2])));
            } catch (NumberFormatException ignored) {
            }
        }
        entries.sort(Comparator.comparingLong(e -> e.millis));
        return entries;
    }

    /**
     * Cancels the alarms of the previous run, then sets one per future entry. Example: with three
     * entries, one already past, the other two take codes 6000 and 6001 and count 2 is stored, so
     * the next run cancels exactly those two.
     */
    public static void rescheduleAll(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("azan_native", Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0, last = prefs.getInt("count", 0); i < last; i++) {
            // PendingIntent matching ignores extras, so this intent with a null name still matches
            // the alarm set earlier under the same request code.
            am.cancel(playIntent(ctx, 6000 + i, null, false));
        }
        long now = System.currentTimeMillis();
        int count = 0;
        for (AzanEntry entry : parseEntries(prefs.getString("list", ""))) {
            if (entry.millis > now) {
                scheduleAzan(ctx, entry.millis, entry.name, false, 6000 + count++);
            }
        }
        prefs.edit().putInt("count", count).apply();
    }

    public static void scheduleAzan(Context ctx, long atMillis, String name, boolean silent, int requestCode) {
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = playIntent(ctx, requestCode, name, silent);
        // Without exact-alarm permission the inexact setAndAllowWhileIdle is used, so the azan may
        // fire later than atMillis; both variants still wake the device while idle.
        if (am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pi);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pi);
        }
    }

    private static PendingIntent playIntent(Context ctx, int requestCode, String name, boolean silent) {
        Intent intent = new Intent(ctx, AzanService.class).setAction(ACTION_PLAY)
                .putExtra("name", name).putExtra("silent", silent);
        // FLAG_UPDATE_CURRENT swaps in the new name and silent extras when an alarm with this
        // request code already exists; FLAG_IMMUTABLE stops the intent's contents from being
        // changed when it is sent.
        return PendingIntent.getForegroundService(ctx, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
