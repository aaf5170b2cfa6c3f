/*
 * Answers method-channel calls with platform actions, and which call names it accepts depends on
 * the mode given at construction. Mode 0 saves alert texts and schedule data and starts or stops
 * alerts through AzanUtils and AzanService; any other mode handles install, link, share and
 * file-pick requests through the MainActivity. Every branch replies exactly once on the Result,
 * with success, an error code, or notImplemented for a null or unknown method name. pickFile
 * alone defers its reply by parking the Result in the activity's pickResult field.
 */
package prayer.alert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.droplomart.namaz_ramadan.AzanService;
import com.droplomart.namaz_ramadan.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.util.Map;

import azan.AzanUtils;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelMethodHandler implements MethodCallHandler {
    public final MainActivity activity;
    /**
     * Selects the call set: 0 takes the alert calls, and every other value takes the activity
     * calls.
     */
    public final int mode;

    @Override
    public void onMethodCall(MethodCall methodCall, Result result) {
        switch (mode){
            case 0:
                String name, mime, str;
                Context c = this.activity;
                Intrinsics.checkNotNullParameter(methodCall, "call");
                Map texts;
                if (methodCall.method != null) {
                    switch (methodCall.method) {
                        case "schedule":
                            str = (String) methodCall.argument("list");
                            // A missing list argument is stored as an empty string rather than
                            // left unset.
                            String list = str == null ? "" : str;
                            texts = (Map) methodCall.argument("texts");
                            AzanUtils.saveTexts(c, texts);
                            // The list is written to the azan_native preferences before
                            // rescheduleAll, which is given only the context; apply updates the
                            // in-memory preferences at once and writes to disk later.
                            c.getSharedPreferences("azan_native", Context.MODE_PRIVATE).edit().putString("list", list).apply();
                            AzanUtils.rescheduleAll(c);
                            result.success(Boolean.TRUE);
                            return;
                        case "test":
                            texts = (Map) methodCall.argument("texts");
                            AzanUtils.saveTexts(c, texts);
                            // Texts are saved before the label lookup, since getText is given only
                            // the context, a key and a default label.
                            name = AzanUtils.getText(c, "testName", "পরীক্ষা: আযান");
                            // The test alert is scheduled for 60 * 1000 = 60,000 ms after the
                            // current time, one minute ahead.
                            AzanUtils.scheduleAzan(c, System.currentTimeMillis() + 60 * 1000, name, false, 5002);
                            result.success(Boolean.TRUE);
                            return;
                        case "stop":
                            // The stop request reaches AzanService as an intent action; a failed
                            // startService is swallowed, and the call still reports true.
                            try {
                                Intent stopIntent = new Intent(c, AzanService.class).setAction("com.droplomart.namaz_ramadan.AZAN_STOP");
                                c.startService(stopIntent);
                            } catch (Exception ignored) {
                            }
                            result.success(Boolean.TRUE);
                            return;
                    }
                }
                result.notImplemented();
                return;
            default:
                Intrinsics.checkNotNullParameter(methodCall, "call");
                final MainActivity mainActivity = this.activity;
                Uri apkUri;
                Intent installIntent;
                if (methodCall.method != null) {
                    switch (methodCall.method) {
                        case "canInstall":
                            // Below API 26 there is no per-app install permission to query, so
                            // true is reported.
                            Boolean canInst = Build.VERSION.SDK_INT >= 26 ? mainActivity.getPackageManager().canRequestPackageInstalls() : true;
                            result.success(canInst);
                            return;
                        case "openInstallSettings":
                            try {
                                // Before API 26 no settings page opens, yet the reply is true in
                                // every case, including when startActivity throws.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mainActivity.getPackageName()));
                                    mainActivity.startActivity(settingsIntent);
                                }
                            } catch (Exception ignored1) {
                            }
                            result.success(Boolean.TRUE);
                            return;
                        case "installApk":
                            String path = (String) methodCall.argument("path");
                            if (path == null) {
                                result.error("NO_PATH", "path missing", null);
                                return;
                            }
                            try {
                                // The authority is the package name plus .fileprovider;
                                // getUriForFile throws for a file outside the provider's
                                // configured paths, and that ends in INSTALL_FAILED.
                                apkUri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".fileprovider", new File(path));
                                installIntent = new Intent(Intent.ACTION_VIEW);
                                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mainActivity.startActivity(installIntent);
                                result.success(Boolean.TRUE);
                            } catch (Exception e) {
                                result.error("INSTALL_FAILED", e.getMessage(), null);
                            }
                            return;
                        case "openUrl":
                            String url = (String) methodCall.argument("url");
                            // Null and empty both give NO_URL; Uri.parse does not validate, so a
                            // malformed link fails only when an activity is launched.
                            if (url == null || url.length() == 0) {
                                result.error("NO_URL", "url missing", null);
                                return;
                            }
                            // Only when the fallback launch also throws does the outer catch
                            // report OPEN_FAILED.
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // Restricting the intent to this package makes startActivity throw
                                // when that app is absent, which triggers the fallback below.
                                intent.setPackage("com.google.android.apps.maps");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    mainActivity.startActivity(intent);
                                } catch (Exception ignored2) {
                                    // maps unavailable — open with any app that handles the link
                                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                                result.success(Boolean.TRUE);
                            } catch (Exception e) {
                                result.error("OPEN_FAILED", e.getMessage(), null);
                            }
                            return;
                        case "shareText":
                            String text = (String) methodCall.argument("text");
                            // A missing text becomes an empty share body and a missing title
                            // becomes Share, so only a launch failure produces an error.
                            if (text == null) text = "";
                            String title = (String) methodCall.argument("title");
                            if (title == null) title = "Share";
                            try {
                                Intent send = new Intent(Intent.ACTION_SEND);
                                send.setType("text/plain");
                                send.putExtra(Intent.EXTRA_TEXT, text);
                                mainActivity.startActivity(Intent.createChooser(send, title));
                                result.success(Boolean.TRUE);
                            } catch (Exception e) {
                                result.error("SHARE_FAILED", e.getMessage(), null);
                            }
                            return;
                        case "shareFile":
                            String fpath = (String) methodCall.argument("path");
                            mime = (String) methodCall.argument("mime");
                            // mime and title get their defaults before the path check, but a null
                            // path still ends the call with NO_PATH.
                            if (mime == null) mime = "*/*";
                            String stitle = (String) methodCall.argument("title");
                            if (stitle == null) stitle = "Share";
                            if (fpath == null) {
                                result.error("NO_PATH", "path missing", null);
                                return;
                            }
                            try {
                                Uri suri = FileProvider.getUriForFile(mainActivity,
                                        mainActivity.getPackageName() + ".fileprovider", new File(fpath));
                                Intent send = new Intent(Intent.ACTION_SEND);
                                send.setType(mime);
                                // The file is shared as an EXTRA_STREAM content URI with read
                                // permission, through the same provider authority as installApk.
                                send.putExtra(Intent.EXTRA_STREAM, suri);
                                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                mainActivity.startActivity(Intent.createChooser(send, stitle));
                                result.success(Boolean.TRUE);
                            } catch (Exception e) {
                                result.error("SHARE_FAILED", e.getMessage(), null);
                            }
                            return;
                        case "pickFile":
                            // a still-pending pick is answered with null before the new one takes its place
                            if (mainActivity.pickResult != null) mainActivity.pickResult.success(null);
                            // The Result is parked on the activity before launching; 7001 is the
                            // request code the activity receives back with the picked document.
                            Result pending = mainActivity.pickResult = result;
                            try {
                                Intent pickIntent2 = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                pickIntent2.addCategory(Intent.CATEGORY_OPENABLE);
                                pickIntent2.setType("*/*");
                                mainActivity.startActivityForResult(pickIntent2, 7001);
                            } catch (Exception e) {
                                // The field is cleared first and the error goes through the local
                                // copy, so a later pick does not answer this call a second time.
                                mainActivity.pickResult = null;
                                pending.error("PICK_FAILED", e.getMessage(), null);
                            }
                            return;
                    }
                }
                result.notImplemented();
                return;
        }
    }
    public ChannelMethodHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
