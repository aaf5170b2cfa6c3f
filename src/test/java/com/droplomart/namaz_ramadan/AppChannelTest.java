/*
 * Drives MainActivity's app channel through Reply.send, then checks each call's answer and the
 * activity it started, as the ShadowActivity recorded it. setUp clears the FileProvider cache and
 * builds a fresh activity for each test. send turns alternating keys and values into the call's
 * argument map. Success is checked as the value TRUE or a path, and failure by error codes such as
 * NO_PATH, NO_URL and the *_FAILED ones. The last test sends unknown and null method names to both
 * channels.
 */
package com.droplomart.namaz_ramadan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.Settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppChannelTest {
    private static final String MAPS = "com.google.android.apps.maps";
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * Arguments come as alternating key and value pairs that are built into the call's map.
     */
    private static Reply send(String method, Object... keysAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return Reply.send(MainActivity.APP_CHANNEL, method, arguments);
    }

    @Test
    public void canInstallAnswersThePackageManager() {
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertEquals(Boolean.TRUE, send("canInstall").value);
    }

    @Test
    public void openInstallSettingsOpensThisAppsPage() {
        assertEquals(Boolean.TRUE, send("openInstallSettings").value);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
    }

    @Test
    public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
        File apk = new File(activity.getCacheDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        assertEquals(Boolean.TRUE, send("installApk", "path", apk.getPath()).value);
        Intent started = shadow.getNextStartedActivity();
        // The cache dir maps to the provider's cache root, and read permission is granted so the
        // installer can open the file.
        assertEquals("content://com.droplomart.namaz_ramadan.fileprovider/cache/update.apk", started.getDataString());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        assertEquals("NO_PATH", send("installApk").error);
        // A missing path answers NO_PATH; a file outside the provider's roots gets no content URI
        // and answers INSTALL_FAILED.
        assertEquals("INSTALL_FAILED", send("installApk", "path", "/etc/hosts").error);
    }

    private void installViewer(String pkg, String scheme) {
        ComponentName viewer = new ComponentName(pkg, pkg + ".Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void openUrlPrefersTheMapsAppAndFallsBackToAnyApp() {
        // With activity checking on, starting an intent that no installed activity can handle
        // throws, which is how the geo URI below ends in OPEN_FAILED.
        shadowOf(activity.getApplication()).checkActivities(true);
        installViewer("org.browser", "https");
        assertEquals(Boolean.TRUE, send("openUrl", "url", "https://maps.example/q").value);
        Intent started = shadow.getNextStartedActivity();
        // Only a browser is installed, so the intent goes out with no package and any app may take
        // it.
        assertNull(started.getPackage());
        assertEquals("https://maps.example/q", started.getDataString());

        installViewer(MAPS, "https");
        assertEquals(Boolean.TRUE, send("openUrl", "url", "https://maps.example/q").value);
        // Once the maps package can view https, the intent is pinned to it.
        assertEquals(MAPS, shadow.getNextStartedActivity().getPackage());

        assertEquals("NO_URL", send("openUrl").error);
        // A missing url and an empty url both answer NO_URL.
        assertEquals("NO_URL", send("openUrl", "url", "").error);
        assertEquals("OPEN_FAILED", send("openUrl", "url", "geo:0,0").error);
    }

    @Test
    public void shareTextOpensAChooser() {
        assertEquals(Boolean.TRUE, send("shareText", "text", "Fajr 5:00", "title", "Send").value);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        // The share intent travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Fajr 5:00", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareFileSharesAContentUri() throws Exception {
        File pdf = new File(activity.getFilesDir(), "times.pdf");
        Files.write(pdf.toPath(), new byte[] {1});
        assertEquals(Boolean.TRUE, send("shareFile", "path", pdf.getPath(), "mime", "application/pdf").value);
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("application/pdf", send.getType());
        // A file in the files dir maps to the provider's files root.
        assertEquals(Uri.parse("content://com.droplomart.namaz_ramadan.fileprovider/files/times.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals("NO_PATH", send("shareFile", "mime", "application/pdf").error);
        assertEquals("SHARE_FAILED", send("shareFile", "path", "/etc/hosts").error);
    }

    @Test
    public void pickFileCopiesThePickedDocumentIntoTheCache() throws Exception {
        // Only one pickFile waits at a time: the second call answers the first with null, counted
        // once, and takes its place. The document picker is started with request code 7001, which
        // onActivityResult checks.
        Reply first = send("pickFile");
        Reply second = send("pickFile");
        assertEquals(1, first.answers);
        assertNull(first.value);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals(7001, pick.requestCode);

        // The decoded path ends in Download/city.json, so the copy is named city.json in the cache
        // dir and holds the registered stream's bytes.
        Uri doc = Uri.parse("content://docs/document/primary%3ADownload%2Fcity.json");
        shadowOf(activity.getContentResolver()).registerInputStream(doc, new ByteArrayInputStream("{}".getBytes()));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(new File(activity.getCacheDir(), "city.json").getPath(), second.value);
        assertEquals("{}", Files.readString(new File((String) second.value).toPath()));

        Reply cancelled = send("pickFile");
        // A cancelled pick answers its call once, with null.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.answers);
        assertNull(cancelled.value);

        Reply failed = send("pickFile");
        // A URI whose copy fails answers PICK_FAILED instead of a path.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://docs/")));
        assertEquals("PICK_FAILED", failed.error);
    }

    @Test
    public void unknownOrNullMethodsAreNotImplementedOnBothChannels() {
        for (String channel : new String[] {MainActivity.APP_CHANNEL, MainActivity.AZAN_CHANNEL}) {
            // Both channels' handlers answer notImplemented for an unknown name and for a null
            // method.
            assertTrue(Reply.send(channel, "fly", null).notImplemented);
            assertTrue(Reply.send(channel, null, null).notImplemented);
        }
    }
}
