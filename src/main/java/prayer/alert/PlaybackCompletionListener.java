/*
 * Forwards MediaPlayer completion to the AzanService it was built with, calling onPlaybackComplete
 * when the player reaches the end of its media.
 */
package prayer.alert;

import android.media.MediaPlayer;

import com.droplomart.namaz_ramadan.AzanService;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AzanService service;

    public PlaybackCompletionListener(AzanService service) {
        this.service = service;
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        this.service.onPlaybackComplete();
    }
}
