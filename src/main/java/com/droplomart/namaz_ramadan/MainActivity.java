/*
 * The launcher activity; the Flutter view itself is the host's. It registers the azan alert
 * channel and the app channel, and answers a pending pickFile call with the picked document,
 * copied into the cache dir.
 */
package com.droplomart.namaz_ramadan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import U2.d_2;
import io.flutter.plugin.common.MethodChannel;
import prayer.alert.ChannelMethodHandler;

public class MainActivity extends d_2 {
    public static final String AZAN_CHANNEL = "com.droplomart.namaz_ramadan/azan";
    public static final String APP_CHANNEL = "com.droplomart.namaz_ramadan/app";

    /** The pickFile call waiting for the document picker's answer. */
    public MethodChannel.Result pickResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MethodChannel(AZAN_CHANNEL).setMethodCallHandler(new ChannelMethodHandler(this, 0));
        new MethodChannel(APP_CHANNEL).setMethodCallHandler(new ChannelMethodHandler(this, 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 7001 || pickResult == null) return;
        MethodChannel.Result pending = pickResult;
        pickResult = null;
        Uri uri = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || uri == null) {
            pending.success(null);
            return;
        }
        File out = new File(getCacheDir(), new File(uri.getPath()).getName());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            in.transferTo(os);
            pending.success(out.getAbsolutePath());
        } catch (Exception e) {
            pending.error("PICK_FAILED", e.getMessage(), null);
        }
    }
}
