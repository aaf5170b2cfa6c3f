/*
 * Static helpers that build the notification channels, channel groups and Notification.Builder
 * objects used for azan alerts. Two fixed channel ids, azan_playing_v1 and azan_fallback_v1, tie
 * each builder to the channel that must be registered under the same id.
 */
package prayer.alert;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import com.droplomart.namaz_ramadan.AzanService;

public abstract class NotificationChannels {
    public static NotificationChannel createFallbackChannel() {
        // The id here must stay identical to the one in createFallbackBuilder, or notifications
        // built there would target a channel that was never created.
        return new NotificationChannel("azan_fallback_v1", "আযান (বিকল্প) / Azan (fallback)", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Arguments arrive as importance, name, id and are reordered to match the NotificationChannel
     * constructor's id, name, importance order.
     */
    public static NotificationChannel createChannel(int importance, CharSequence name, String id) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannelGroup createChannelGroup(String groupId, String name) {
        return new NotificationChannelGroup(groupId, name);
    }

    public static Notification.Builder createPlayingBuilder(AzanService ctx) {
        String channelId = "azan_playing_v1";
        return new Notification.Builder(ctx, channelId);
    }

    public static Notification.Builder createFallbackBuilder(Context ctx) {
        String channelId = "azan_fallback_v1";
        return new Notification.Builder(ctx, channelId);
    }

    public static void doNothing() {
    }

    public static void allowBypassDnd(NotificationChannel channel) {
        channel.setBypassDnd(true);
    }
}
