/*
 * Makes volume keys act as a stop control: any relative adjustment, up or down, calls
 * AzanService.stopByUser instead of changing a level.
 */
package prayer.alert;

import android.media.VolumeProvider;

import com.droplomart.namaz_ramadan.AzanService;

public final class VolumeKeyProvider extends VolumeProvider {
    public final AzanService service;
    public VolumeKeyProvider(AzanService service) {
        super(VOLUME_CONTROL_RELATIVE, 10, 5);
        this.service = service;
    }

    @Override
    public void onAdjustVolume(int direction) {
        AzanService.stopByUser(this.service);
    }
}
