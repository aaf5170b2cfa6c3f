/*
 * Plays the azan for an alarm that AzanUtils set: a foreground media-playback service that shows
 * the playing notification with a stop action, plays res/raw/azan as an alarm sound and opens a
 * media session whose stop, pause and volume keys end it. A silent alert, or one whose player
 * can't start, is posted on the fallback channel instead.
 */
package com.droplomart.namaz_ramadan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.IBinder;

import azan.AzanUtils;
import prayer.alert.MediaSessionCallback;
import prayer.alert.NotificationChannels;
import prayer.alert.PlaybackCompletionListener;
import prayer.alert.VolumeKeyProvider;

/**
 * Holds at most one player and one session at a time; play, teardown and release keep them in
 * step, and stopByUser and onPlaybackComplete end playback from outside the class.
 */
public final class AzanService extends Service {
    public static final String ACTION_STOP = "com.droplomart.namaz_ramadan.AZAN_STOP";
    /**
     * Separate ids let the fallback notification stay up after stopForeground removes the playing
     * one.
     */
    static final int PLAYING_ID = 7101;
    static final int FALLBACK_ID = 7102;

    /**
     * Both fields are null whenever nothing plays, so calling release again has no effect.
     */
    MediaPlayer player;
    MediaSession session;

    @Override
    public void onCreate() {
        super.onCreate();
        // The group and channels are recreated on each service start; creating a channel whose id
        // already exists keeps the user's settings on it.
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannelGroup(NotificationChannels.createChannelGroup("azan", "আযান / Azan"));
        NotificationChannel playing = NotificationChannels.createChannel(NotificationManager.IMPORTANCE_HIGH, "আযান / Azan", "azan_playing_v1");
        NotificationChannel fallback = NotificationChannels.createFallbackChannel();
        for (NotificationChannel channel : new NotificationChannel[] {playing, fallback}) {
            channel.setGroup("azan");
            NotificationChannels.allowBypassDnd(channel);
            nm.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if (AzanUtils.ACTION_PLAY.equals(action)) {
            play(intent.getStringExtra("name"), intent.getBooleanExtra("silent", false));
        } else if (ACTION_STOP.equals(action)) {
            teardown();
        }
        // A null intent or an unknown action does nothing. START_NOT_STICKY means a killed service
        // is not restarted until an alarm or the stop action starts it again.
        return START_NOT_STICKY;
    }

    private void play(String name, boolean silent) {
        // A second alarm that arrives while one is playing ends the first player and session
        // before anything new starts.
        release();
        PendingIntent stop = PendingIntent.getService(this, 0, new Intent(this, AzanService.class).setAction(ACTION_STOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = NotificationChannels.createPlayingBuilder(this)
                .setContentTitle(name)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setOngoing(true)
                .addAction(new Notification.Action.Builder(null, AzanUtils.getText(this, "stop", "বন্ধ করুন"), stop).build())
                .build();
        // Runs before any playback, and on the silent path too, because a service started through
        // getForegroundService must call startForeground soon after it starts.
        startForeground(PLAYING_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        if (!silent) {
            try {
                player = new MediaPlayer();
                // Alarm usage makes the azan follow the alarm volume rather than the media volume.
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.azan));
                player.setOnCompletionListener(new PlaybackCompletionListener(this));
                // prepare is synchronous; a failure here or anywhere earlier in the block lands in
                // the catch and falls through to the fallback notification.
                player.prepare();
                player.start();
                session = new MediaSession(this, "azan");
                session.setCallback(new MediaSessionCallback(this));
                // With remote playback, the volume keys go to the VolumeKeyProvider instead of
                // changing a stream volume.
                session.setPlaybackToRemote(new VolumeKeyProvider(this));
                // Advertising stop and pause lets the matching media buttons reach the callback.
                session.setPlaybackState(new PlaybackState.Builder()
                        .setActions(PlaybackState.ACTION_STOP | PlaybackState.ACTION_PAUSE)
                        .setState(PlaybackState.STATE_PLAYING, 0, 1f)
                        .build());
                session.setActive(true);
                // Returning here keeps the service in the foreground until completion, the stop
                // action or a media key ends it.
                return;
            } catch (Exception e) {
                // the alert is still shown, on the fallback channel below
            }
        }
        // Reached for a silent alert or a failed player; this notification is posted under its own
        // id before teardown removes the playing one.
        getSystemService(NotificationManager.class).notify(FALLBACK_ID, NotificationChannels.createFallbackBuilder(this)
                .setContentTitle(name)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setAutoCancel(true)
                .build());
        teardown();
    }

    /** Stops and releases the player and the session, leaves the foreground and stops the service. */
    private void teardown() {
        release();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    private void release() {
        if (player != null) {
            try {
                // A failure in play can leave behind a player that was never prepared; stop then
                // throws, and release still runs.
                player.stop();
            } catch (IllegalStateException ignored) {
                // never prepared
            }
            player.release();
            player = null;
        }
        if (session != null) {
            session.setActive(false);
            session.release();
            session = null;
        }
    }

    public static void stopByUser(AzanService service) {
        service.teardown();
    }

    public void onPlaybackComplete() {
        teardown();
    }

    @Override
    public void onDestroy() {
        // Repeats release in case the system destroys the service without a stop; when nothing is
        // held, it does nothing.
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
