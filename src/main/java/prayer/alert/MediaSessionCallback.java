/*
 * Routes media-session stop and pause commands, such as headset or media-control buttons, to
 * AzanService.stopByUser, so both are handled the same as a user stop.
 */
package prayer.alert;

import android.media.session.MediaSession;

import com.droplomart.namaz_ramadan.AzanService;

public final class MediaSessionCallback extends MediaSession.Callback {
    public final AzanService service;

    public MediaSessionCallback(AzanService service) {
        this.service = service;
    }
    @Override
    public void onStop() {
        AzanService.stopByUser(this.service);
    }
    @Override
    public void onPause() {
        AzanService.stopByUser(this.service);
    }
}
