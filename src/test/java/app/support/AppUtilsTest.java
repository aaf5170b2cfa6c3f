/*
 * Exercises AppUtils helpers under Robolectric, one test per group of related helpers, asserting
 * exact return values, messages and written data. Tests that reach API-dependent branches
 * overwrite Build.VERSION.SDK_INT through reflection, and restoreSdk puts the captured level back
 * after every test. The only state the tests share is the Robolectric application in app; each
 * test builds its own activity, parcel, packet or receiver. Reflective field access also fills in
 * Android objects that Robolectric builders leave incomplete.
 */
package app.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Address;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;

import com.droplomart.namaz_ramadan.MainActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
    private static final String NOTIFY = "android.permission.POST_NOTIFICATIONS";
    private static final String CAMERA = "android.permission.CAMERA";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test overwrites SDK_INT, so restoreSdk
     * can write back the real level.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * First runs at the default SDK, where POST_NOTIFICATIONS is an ordinary runtime permission.
     * It then runs at 32, where that permission is answered from the notification-enabled flag: -1
     * when notifications are off, no rationale, and removal from request batches.
     */
    @Test
    public void permissionHelpersTreatPostNotificationsApartBelowApi33() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertThrows(NullPointerException.class, () -> AppUtils.checkSelfPermission(app, null));
        shadowOf(app).grantPermissions(CAMERA);
        assertEquals(0, AppUtils.checkSelfPermission(app, CAMERA));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(NOTIFY, true);
        assertTrue(AppUtils.shouldShowRationale(activity, NOTIFY));
        IllegalArgumentException empty = assertThrows(IllegalArgumentException.class,
                () -> AppUtils.requestPermissionsCompat(activity, new String[] {CAMERA, ""}, 1));
        assertEquals("Permission request for permissions [" + CAMERA + ", ] must not contain null or empty values", empty.getMessage());
        AppUtils.requestPermissionsCompat(activity, new String[] {NOTIFY, CAMERA}, 2);
        assertArrayEquals(new String[] {NOTIFY, CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertEquals(-1, AppUtils.checkSelfPermission(app, NOTIFY));
        assertFalse(AppUtils.shouldShowRationale(activity, NOTIFY));
        AppUtils.requestPermissionsCompat(activity, new String[] {NOTIFY, CAMERA}, 3);
        // NOTIFY is dropped from the batch, so only CAMERA is requested.
        assertArrayEquals(new String[] {CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        AppUtils.requestPermissionsCompat(activity, new String[] {NOTIFY}, 4);
        // A batch holding only NOTIFY leaves nothing to request, so no new request is recorded and
        // the last request code stays 3.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void registerReceiverCompatReceivesBroadcastsOnEachApiRange() {
        List<String> received = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        };
        // The first registration runs at the default SDK and the second after SDK_INT is set to
        // 30, so both branches of registerReceiverCompat are taken, and both filters still
        // deliver.
        AppUtils.registerReceiverCompat(app, receiver, new IntentFilter("a.NEW"));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        AppUtils.registerReceiverCompat(app, receiver, new IntentFilter("a.OLD"));
        app.sendBroadcast(new Intent("a.NEW"));
        app.sendBroadcast(new Intent("a.OLD"));
        // Broadcasts are dispatched on the main looper, so nothing arrives until the looper is
        // idled.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a.NEW", "a.OLD"), received);
    }

    @Test
    public void parcelWritersFrameEachFieldAndLeaveNullFieldsOut() {
        Parcel parcel = Parcel.obtain();
        AppUtils.writeShortHeader(parcel, 2, 8);
        AppUtils.writeStringField(parcel, 3, null);
        AppUtils.writeParcelableField(parcel, 3, null, 0);
        AppUtils.writeIBinderField(parcel, 3, null);
        AppUtils.writeParcelableList(parcel, 3, null);
        AppUtils.writeParcelableField(parcel, 4, new Point(5, 6), 0);
        AppUtils.writeParcelableList(parcel, 5, Arrays.asList(null, new Point(7, 8)));
        AppUtils.writeParcelableArray(parcel, 6, new Point[] {new Point(9, 10)}, 0);
        // Traced from the calls: writeShortHeader(2, 8) packs size 8 into the high half and id 2
        // into the low half, and every null value for id 3 writes nothing. Each other field writes
        // 0xFFFF over its id, then its byte length, then its body. A Point is x and y (8 bytes).
        // The list adds its count 2, a 0 for the null element, then 8, 7, 8 (20 bytes). The array
        // adds count 1, then 8, 9, 10 (16 bytes).
        int[] expected = {0x00080002, 0xFFFF0004, 8, 5, 6, 0xFFFF0005, 20, 2, 0, 8, 7, 8, 0xFFFF0006, 16, 1, 8, 9, 10};
        parcel.setDataPosition(0);
        for (int value : expected) assertEquals(value, parcel.readInt());
        assertEquals(0, parcel.dataAvail());
    }

    @Test
    public void boundsChecksNameTheFirstProblem() {
        // The passing calls fix the edges: index 4 of size 5, a range ending exactly at size, and
        // a count of 0.
        AppUtils.checkElementIndex(4, 5);
        AppUtils.checkRange(0, 5, 5);
        AppUtils.requireNonNegative("count", 0);
        assertEquals("index (-1) must not be negative",
                assertThrows(IndexOutOfBoundsException.class, () -> AppUtils.checkElementIndex(-1, 5)).getMessage());
        assertEquals("index (5) must be less than size (5)",
                assertThrows(IndexOutOfBoundsException.class, () -> AppUtils.checkElementIndex(5, 5)).getMessage());
        assertEquals("negative size: -1",
                assertThrows(IllegalArgumentException.class, () -> AppUtils.checkElementIndex(0, -1)).getMessage());
        // The three range failures show the checks run in the order start, end against size, end
        // against start, with each message naming the bound that failed.
        assertEquals("start index (-1) must not be negative",
                assertThrows(IndexOutOfBoundsException.class, () -> AppUtils.checkRange(-1, 2, 5)).getMessage());
        assertEquals("end index (6) must not be greater than size (5)",
                assertThrows(IndexOutOfBoundsException.class, () -> AppUtils.checkRange(2, 6, 5)).getMessage());
        assertEquals("end index (1) must not be less than start index (2)",
                assertThrows(IndexOutOfBoundsException.class, () -> AppUtils.checkRange(2, 1, 5)).getMessage());
        // A negative size is itself an argument error rather than an index message.
        assertThrows(IllegalArgumentException.class, () -> AppUtils.outOfBoundsMessage(1, -1, "start index"));
        assertEquals("count (-1) must be >= 0",
                assertThrows(IllegalArgumentException.class, () -> AppUtils.requireNonNegative("count", -1)).getMessage());
    }

    @Test
    public void deepEqualsComparesContainersByContentAndListHelpersBuildLists() {
        // Both sides hold distinct but equal arrays nested in a list and a map, so equality must
        // descend into containers and compare arrays by content.
        Object first = List.of(new byte[] {1}, Map.of("k", new Object[] {new int[] {2}}));
        Object second = List.of(new byte[] {1}, Map.of("k", new Object[] {new int[] {2}}));
        assertTrue(AppUtils.deepEquals(first, second));
        assertFalse(AppUtils.deepEquals(List.of(new byte[] {1}), List.of(new byte[] {2})));
        assertFalse(AppUtils.deepEquals(Map.of("k", 1), Map.of("j", 1)));
        assertFalse(AppUtils.deepEquals(List.of(1), new Object[] {1}));

        // Sizes 0, 1 and 2 each give an equal List of boxed ints.
        assertEquals(List.of(), AppUtils.intArrayToList(new int[0]));
        assertEquals(List.of(3), AppUtils.intArrayToList(new int[] {3}));
        assertEquals(List.of(3, 4), AppUtils.intArrayToList(new int[] {3, 4}));
        assertEquals(List.of(), AppUtils.listOf());
        assertEquals(1, AppUtils.lastIndex(AppUtils.listOf("a", "b")));
        StringBuilder marks = new StringBuilder();
        // The three marks are joined by commas, with none trailing.
        AppUtils.appendPlaceholders(3, marks);
        assertEquals("?,?,?", marks.toString());
        assertEquals(Long.valueOf(5), AppUtils.toLongOrNull(5));
        // Only numeric input converts; the String "5" is not parsed and gives null.
        assertNull(AppUtils.toLongOrNull("5"));
    }

    @Test
    public void addressesAndAudioDevicesBecomeMaps() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Road, Dhaka");
        address.setLocality("Dhaka");
        // The map has 11 keys: street is the first address line up to its comma, locality is
        // copied, and an unset postal code reads as null.
        Map<String, Object> map = AppUtils.addressesToMaps(List.of(address)).get(0);
        assertEquals(11, map.size());
        assertEquals("12 Road", map.get("street"));
        assertEquals("Dhaka", map.get("locality"));
        assertNull(map.get("postalCode"));

        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        // The builder leaves the port's capability arrays unset, so they are filled in by
        // reflection; the stereo mask then reports as a channel count of 2.
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mSamplingRates", new int[] {48000});
        ReflectionHelpers.setField(port, "mChannelMasks", new int[] {AudioFormat.CHANNEL_OUT_STEREO});
        ReflectionHelpers.setField(port, "mChannelIndexMasks", new int[0]);
        ReflectionHelpers.setField(port, "mFormats", new int[] {AudioFormat.ENCODING_PCM_16BIT});
        Map<String, Object> described = AppUtils.describeAudioDevice(device);
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, described.get("type"));
        assertEquals(List.of(48000), described.get("sampleRates"));
        assertEquals(List.of(2), described.get("channelCounts"));
        assertEquals(List.of(), described.get("channelIndexMasks"));
    }

    @Test
    public void readTimestampReadsTheClockReferenceOfTheGivenPid() {
        byte[] packet = {0x47, 0x01, 0x00, 0x20, 7, 0x10, 0, 0, 0, 1, (byte) 0x80, 0};
        // With the packet as built, PID 0x100 read from offset 0 gives 3. Another PID, a start
        // offset of 8, or a cleared sixth byte each give C.TIME_UNSET.
        assertEquals(3, AppUtils.readTimestamp(new ParsableByteArray(packet), 0, 0x100));
        assertEquals(C.TIME_UNSET, AppUtils.readTimestamp(new ParsableByteArray(packet), 0, 0x101));
        assertEquals(C.TIME_UNSET, AppUtils.readTimestamp(new ParsableByteArray(packet), 8, 0x100));
        packet[5] = 0;
        assertEquals(C.TIME_UNSET, AppUtils.readTimestamp(new ParsableByteArray(packet), 0, 0x100));
    }

    @Test
    public void buildDataSpecResolvesTheSegmentAndItsCacheKey() {
        h0.j_2 segment = new h0.j_2(100, 50, "seg1.mp4");
        h0.m_2 unkeyed = new h0.m_2(List.of(new h0.b_2("https://cdn.example/v/")), null);
        // For the request uri, the segment's file name resolves against the base-URL argument. For
        // the cache key, it resolves against the URL in the first constructor argument's list
        // while the second argument is null. Position, length and flags pass through, and no
        // headers are added.
        b0.k_2 spec = AppUtils.buildDataSpec(unkeyed, "https://cdn.example/a/", segment, 4);
        assertEquals("https://cdn.example/a/seg1.mp4", spec.uri.toString());
        assertEquals("https://cdn.example/v/seg1.mp4", spec.key);
        assertEquals(100, spec.position);
        assertEquals(50, spec.length);
        assertEquals(4, spec.flags);
        assertTrue(spec.headers.isEmpty());
        // A non-null second argument is used as the key as it stands.
        assertEquals("k", AppUtils.buildDataSpec(new h0.m_2(List.of(), "k"), "https://cdn.example/a/", segment, 0).key);
    }

    @Test
    public void replaceSpanKeepsOneSpanPerRangeAndTooltipsReachTheView() {
        SpannableStringBuilder text = new SpannableStringBuilder("hello");
        StyleSpan other = new StyleSpan(1);
        text.setSpan(other, 0, 2, 33);
        AppUtils.replaceSpan(text, new StyleSpan(1), 0, 5);
        StyleSpan latest = new StyleSpan(1);
        // Replacing over 0..5 removes the StyleSpan set there by the first call but keeps other,
        // which covers only 0..2.
        AppUtils.replaceSpan(text, latest, 0, 5);
        assertEquals(List.of(other, latest), Arrays.asList(text.getSpans(0, 5, StyleSpan.class)));

        View view = new View(app);
        AppUtils.setTooltipText("Fajr", view);
        assertEquals("Fajr", view.getTooltipText());
    }

    /**
     * The unchecked cast to the inferred type T lets a lambda rethrow a checked exception without
     * declaring it. The declared RuntimeException return lets callers write throw sneaky(...), so
     * the lambda compiles.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Test
    public void guardReflectiveCallTurnsMissingClassesAndMethodsIntoFalse() {
        assertTrue(AppUtils.guardReflectiveCall("t", () -> true));
        assertFalse(AppUtils.guardReflectiveCall("flag off", () -> false));
        // ClassNotFoundException and NoSuchMethodException become false, while other exceptions
        // such as IllegalStateException propagate.
        assertFalse(AppUtils.guardReflectiveCall("widget", () -> { throw sneaky(new ClassNotFoundException()); }));
        assertFalse(AppUtils.guardReflectiveCall(null, () -> { throw sneaky(new NoSuchMethodException()); }));
        assertThrows(IllegalStateException.class, () -> AppUtils.guardReflectiveCall("t", () -> { throw new IllegalStateException(); }));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ReflectionGuard")) logged.add(item.msg);
        // Logging goes under ReflectionGuard: a false result logs the tag as is, a missing class
        // or method is prefixed with its kind, a null tag logs as empty, and a true result logs
        // nothing.
        assertEquals(List.of("flag off", "ClassNotFound: widget", "NoSuchMethod: "), logged);
    }

    @Test
    public void createScopeRunsOnIoUnderAJobAndPlusContextReplacesByKey() {
        L.c_2 store = AppUtils.createScope("settings");
        assertEquals("settings", store.name);
        CoroutineContext context = store.scope.getCoroutineContext();
        // The scope's context carries the IO dispatcher as its interceptor and holds a Job.
        assertSame(Dispatchers.getIO(), context.get(ContinuationInterceptor.Key));
        assertTrue(context.get(Job.Key) != null);

        CoroutineContext base = Dispatchers.getIO().plus(new CoroutineName("a"));
        // Adding an empty context returns the same instance; adding a CoroutineName replaces the
        // old name by key while the dispatcher stays.
        assertSame(base, AppUtils.plusContext(base, EmptyCoroutineContext.INSTANCE));
        CoroutineContext merged = AppUtils.plusContext(base, new CoroutineName("b"));
        assertEquals("b", merged.get(CoroutineName.Key).getName());
        assertSame(Dispatchers.getIO(), merged.get(ContinuationInterceptor.Key));
    }
}
