/*
 * Gathers unrelated static helpers in the companion object alongside abstract instance operations,
 * and decode is the only concrete instance method: it checks its buffer and then hands off to
 * decodeData. The largest path renders the home-screen prayer widget. updatePrayerWidgets reads a
 * delimited prayer list from the "HomeWidgetPreferences" store and picks the next upcoming entry.
 * It then fills five rows per widget using formatPrayerTime and sets an alarm broadcast for just
 * after that prayer. Permission helpers treat POST_NOTIFICATIONS specially below API 33. The
 * parcel writers call beginObjectHeader and finishObjectHeader as a pair around each field,
 * patching the header length in afterwards.
 */
package app.support

import D.e_2
import U2.d_2
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Address
import android.media.AudioDeviceInfo
import android.media.MicrophoneInfo
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationManagerCompat
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import com.droplomart.namaz_ramadan.PrayerWidgetProvider
import com.droplomart.namaz_ramadan.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataInputBuffer
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.ParsableByteArray
import com.google.android.exoplayer2.util.UriUtil
import com.google.common.base.Strings
import com.google.common.collect.ImmutableMap
import h0.j_2
import h0.m_2
import io.flutter.plugin.editing.i_2
import j.r0_2
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.StringTokenizer
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import prayer.alert.PrayerEntry

/** Miscellaneous static helpers together with a set of abstract operations. */
abstract class AppUtils {

    /**
     * Requires the ByteBuffer in input.data to sit at position 0 and expose a backing array with
     * offset 0. The result of that combined check is passed to Assertions.checkArgument, and then
     * the same buffer goes to decodeData, so subclasses receive the whole backing array from its
     * first byte.
     */
    fun decode(input: MetadataInputBuffer): Metadata {
        val data = input.data!!
        Assertions.checkArgument(data.position() == 0 && data.hasArray() && data.arrayOffset() == 0)
        return decodeData(input, data)
    }

    abstract fun putNext(waiter: P1.h_2?, next: P1.h_2?)

    abstract fun putThread(waiter: P1.h_2?, thread: Thread?)

    @Throws(IOException::class)
    abstract fun write(bytes: ByteArray, offset: Int, length: Int)

    abstract fun casListeners(future: P1.i_2, expect: P1.d_2?, update: P1.d_2?): Boolean

    abstract fun casValue(future: P1.i_2, expect: Any?, update: Any?): Boolean

    abstract fun casWaiters(future: P1.i_2, expect: P1.h_2?, update: P1.h_2?): Boolean

    /**
     * Called from decode with input.data as data, only after decode has run its buffer check.
     */
    abstract fun decodeData(input: MetadataInputBuffer, data: ByteBuffer): Metadata

    @Throws(InvalidProtocolBufferException::class)
    abstract fun decodeUtf8(bytes: ByteArray, index: Int, size: Int): String

    abstract fun encodeUtf8(input: String, out: ByteArray, offset: Int, length: Int): Int

    companion object {
        /**
         * Log tag under which guardReflectiveCall reports false results and missing classes or
         * methods.
         */
        private const val REFLECTION_GUARD_TAG = "ReflectionGuard"

        @JvmField
        var cachedFlag: Boolean? = null

        /**
         * Returns base unchanged when context is the empty context. Otherwise it folds each
         * element of context onto base with plus, so an element of context replaces any element of
         * base with the same key, and base elements with other keys are kept.
         */
        @JvmStatic
        fun plusContext(base: CoroutineContext, context: CoroutineContext): CoroutineContext {
            if (context === EmptyCoroutineContext) {
                return base
            }
            return context.fold(base) { acc, element -> acc + element }
        }

        /** Converts geocoder addresses into maps keyed by field name. */
        @JvmStatic
        fun addressesToMaps(list: List<Address?>): ArrayList<HashMap<String, Any?>> {
            // Presized to the input length; one map is added per address, in input order.
            val result = ArrayList<HashMap<String, Any?>>(list.size)

            list.forEach { it ->
                val map = HashMap<String, Any?>()
                // A null element in list fails here with a NullPointerException from the non-null
                // assertion.
                val addressLine = it!!.getAddressLine(0)
                var street: String? = null
                if (!addressLine.isNullOrEmpty()) {
                    val tokenizer = StringTokenizer(addressLine, ",", false)
                    if (tokenizer.hasMoreTokens()) {
                        street = tokenizer.nextToken()
                    }
                }
                // Missing address fields are stored as null values under their keys, so every map
                // has the same eleven keys.
                map["name"] = it.getFeatureName()
                map["street"] = street
                map["isoCountryCode"] = it.getCountryCode()
                map["country"] = it.getCountryName()
                map["thoroughfare"] = it.getThoroughfare()
                map["subThoroughfare"] = it.getSubThoroughfare()
                map["postalCode"] = it.getPostalCode()
                map["administrativeArea"] = it.getAdminArea()
                map["subAdministrativeArea"] = it.getSubAdminArea()
                map["locality"] = it.getLocality()
                map["subLocality"] = it.getSubLocality()

                result.add(map)
            }

            return result
        }

        @JvmStatic
        fun convertDuration(duration: Long, sourceUnit: DurationUnit, targetUnit: DurationUnit): Long =
            targetUnit.toTimeUnit().convert(duration, sourceUnit.toTimeUnit())

        /** Converts a microphone coordinate into a list of its x, y and z values. */
        @JvmStatic
        fun coordinatesToList(f: MicrophoneInfo.Coordinate3F): ArrayList<Double> =
            arrayListOf(
                f.x.toDouble(),
                f.y.toDouble(),
                f.z.toDouble()
            )

        /**
         * Compares arrays, lists and maps by structure instead of by reference, recursing into
         * nested containers, so listOf(byteArrayOf(1)) and listOf(byteArrayOf(1)) compare equal.
         */
        @JvmStatic
        fun deepEquals(first: Any?, second: Any?): Boolean {
            // Primitive arrays of the same type compare by content. Only byte, int, long and
            // double arrays get this treatment; other primitive arrays reach the final == check.
            if (first is ByteArray && second is ByteArray) {
                return first.contentEquals(second)
            } else if (first is IntArray && second is IntArray) {
                return first.contentEquals(second)
            } else if (first is LongArray && second is LongArray) {
                return first.contentEquals(second)
            } else if (first is DoubleArray && second is DoubleArray) {
                return first.contentEquals(second)
            } else if (first is Array<*> && second is Array<*>) {
                // Object arrays must match in length and then element by element through
                // deepEquals, so nested arrays and lists inside them are also compared by content.
                if (first.size != second.size) return false
                return first.indices.all { deepEquals(first[it], second[it]) }
            } else if (first is List<*> && second is List<*>) {
                if (first.size != second.size) return false
                return first.indices.all { deepEquals(first[it], second[it]) }
            } else if (first is Map<*, *> && second is Map<*, *>) {
                // Maps are equal when their sizes match and every key of first is present in
                // second with a deep-equal value. Because map keys are distinct, equal sizes plus
                // this one-way check also cover every key of second.
                if (first.size != second.size) return false
                return first.all { (key, value) -> second.containsKey(key) && deepEquals(value, second[key]) }
            } else {
                // Mixed kinds, for example a List against an Array, and all other values fall back
                // to ==.
                return first == second
            }
        }

        @JvmStatic
        fun describeAudioDevice(device: AudioDeviceInfo): Map<String, Any?> {
            // The device address is only read on API 28 and later; older versions report null
            // under "address".
            val address =
                if (Build.VERSION.SDK_INT >= 28) device.address else null
            // Each int array property goes through intArrayToList, so the map holds boxed
            // ArrayLists rather than raw arrays.
            return mapOf(
                Pair("id", device.id),
                Pair("productName", device.productName),
                Pair("address", address),
                Pair("isSource", device.isSource),
                Pair("isSink", device.isSink),
                Pair("sampleRates", intArrayToList(device.sampleRates)),
                Pair("channelMasks", intArrayToList(device.channelMasks)),
                Pair("channelIndexMasks", intArrayToList(device.channelIndexMasks)),
                Pair("channelCounts", intArrayToList(device.channelCounts)),
                Pair("encodings", intArrayToList(device.encodings)),
                Pair("type", device.type)
            )
        }

        @JvmStatic
        fun shouldShowRationale(activity: d_2, permission: String): Boolean {
            // Below API 33, POST_NOTIFICATIONS never asks for a rationale, so the method answers
            // false without consulting the activity.
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(
                    "android.permission.POST_NOTIFICATIONS",
                    permission
                )
            ) {
                return false
            }
            // API 32 and later, and every level below 31, use the activity's own check; only API
            // 31 goes through the reflective PackageManager call.
            if (Build.VERSION.SDK_INT >= 32) {
                return activity.shouldShowRequestPermissionRationale(permission)
            } else if (Build.VERSION.SDK_INT == 31) {
                // Looks up shouldShowRequestPermissionRationale(String) on PackageManager by
                // reflection and invokes it on the application's package manager. If the lookup or
                // the invocation fails with any of the three caught exceptions, the activity's own
                // check is used instead.
                try {
                    val packageManager = activity.getApplication().getPackageManager()
                    val method: Method =
                        PackageManager::class.java.getMethod(
                            "shouldShowRequestPermissionRationale",
                            String::class.java
                        )
                    return method.invoke(packageManager, permission) as Boolean
                } catch (e: NoSuchMethodException) {
                    return activity.shouldShowRequestPermissionRationale(permission)
                } catch (e: InvocationTargetException) {
                    return activity.shouldShowRequestPermissionRationale(permission)
                } catch (e: IllegalAccessException) {
                    return activity.shouldShowRequestPermissionRationale(permission)
                }
            } else {
                return activity.shouldShowRequestPermissionRationale(permission)
            }
        }

        @SuppressLint("UnspecifiedRegisterReceiverFlag")
        @JvmStatic
        fun registerReceiverCompat(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
            // Chooses the registration call by API level: e_2.o from 33, e_2.n from 26 to 32, and
            // below 26 the four-argument Context.registerReceiver with a null permission and
            // handler.
            if (Build.VERSION.SDK_INT >= 33) {
                e_2.o(context, receiver, filter)
            } else if (Build.VERSION.SDK_INT >= 26) {
                e_2.n(context, receiver, filter)
            } else {
                context.registerReceiver(receiver, filter, null, null)
            }
        }

        @JvmStatic
        fun requestPermissionsCompat(activity: Activity, permissions: Array<String>, requestCode: Int) {
            // Collects the indexes of POST_NOTIFICATIONS entries on devices below API 33, while
            // rejecting any empty entry.
            val skipped = HashSet<Int>()
            for (index in permissions.indices) {
                // An empty string anywhere in permissions aborts with an IllegalArgumentException
                // before any request is made. The message includes the whole array.
                if (TextUtils.isEmpty(permissions[index])) {
                    throw IllegalArgumentException("Permission request for permissions " + Arrays.toString(
                        permissions
                    ) + " must not contain null or empty values")
                }
                if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(
                        permissions[index],
                        "android.permission.POST_NOTIFICATIONS"
                    )
                ) {
                    skipped.add(index)
                }
            }
            val size = skipped.size
            @Suppress("UNCHECKED_CAST")
            val filtered: Array<String?> =
                if (size > 0) arrayOfNulls<String>(permissions.size - size) else permissions as Array<String?>
            if (size > 0) {
                if (size == permissions.size) {
                    // When every entry was skipped, for example a single POST_NOTIFICATIONS on API
                    // 32, the method returns without calling requestPermissions.
                    return
                }
                var target = 0
                for (index in permissions.indices) {
                    if (!skipped.contains(index)) {
                        filtered[target] = permissions[index]
                        target++
                    }
                }
            }
            activity.requestPermissions(filtered, requestCode)
        }

        /**
         * Builds an L.c_2 from s, L.a_2.m and a scope. Its context comes from plusContext
         * merging SupervisorJob(null) onto Dispatchers.IO element by element.
         */
        @JvmStatic
        fun createScope(s: String): L.c_2 {
            return L.c_2(
                s,
                L.a_2.m,
                CoroutineScope(plusContext(Dispatchers.IO, SupervisorJob(null)))
            )
        }

        @JvmStatic
        fun preferencesKey(name: String): M.e_2 =
            M.e_2(name)

        @JvmStatic
        fun buildDataSpec(representation: m_2, baseUri: String, rangedUri: j_2, flags: Int): b0.k_2 {
            // Every data spec gets the same empty headers map.
            val headers = ImmutableMap.of<String, String>()
            val uri: Uri = UriUtil.resolveToUri(baseUri, rangedUri.c)
            // When representation.c() returns null, the cache key is built from the first entry of
            // representation.m combined with rangedUri.c, then turned into a string. So m must
            // hold at least one element in that case.
            val cacheKey = representation.c()
                ?: UriUtil.resolveToUri((representation.m[0] as h0.b_2).a, rangedUri.c).toString()
            Assertions.checkNotNull(uri, "The uri must be set.")
            return b0.k_2(uri, 1, null, headers, rangedUri.a, rangedUri.b, cacheKey, flags)
        }

        /**
         * Null data sources are ignored, and an IOException from close is swallowed; any other
         * exception from close still reaches the caller.
         */
        @JvmStatic
        fun closeQuietly(dataSource: b0.h_2?) {
            if (dataSource != null) {
                try {
                    dataSource.close()
                } catch (e: IOException) {
                    // Ignored.
                }
            }
        }

        @JvmStatic
        fun replaceSpan(
            builder: SpannableStringBuilder,
            obj: Any,
            start: Int,
            end: Int
        ) {
            // Removes only spans of obj's class that cover exactly start to end with flags
            // SPAN_EXCLUSIVE_EXCLUSIVE, so repeated calls on the same range do not stack duplicate
            // spans. Spans of that class with other bounds or flags stay in place.
            builder.getSpans(start, end, obj.javaClass)
                .forEach { span ->
                    if (builder.getSpanStart(span) == start && builder.getSpanEnd(span) == end && builder.getSpanFlags(
                            span
                        ) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    ) {
                        builder.removeSpan(span)
                    }
                }
            // obj is attached over start to end with the same flags that the removal loop matches,
            // which lets the next call find and replace it.
            builder.setSpan(obj, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        @JvmStatic
        fun setTooltipText(
            charSequence: CharSequence?,
            view: View
        ) {
            // From API 26 the work is delegated to i_2.l, and none of the r0_2 state below is
            // touched.
            if (Build.VERSION.SDK_INT >= 26) {
                i_2.l(charSequence, view)
                return
            }
            // If r0_2.j refers to this view (its a equals view), r0_2.b(null) is called first, so
            // a stale entry for the view is cleared before the new text applies.
            val pending = r0_2.j
            if (pending != null && pending.a == view) {
                r0_2.b(null)
            }
            // Null or empty text detaches. r0_2.k is acted on through its a() method only when it
            // belongs to this view. Then the long-click and hover listeners are removed and
            // long-click is disabled.
            if (TextUtils.isEmpty(charSequence)) {
                val active = r0_2.k
                if (active != null && active.a == view) {
                    active.a()
                }
                view.setOnLongClickListener(null)
                view.setLongClickable(false)
                view.setOnHoverListener(null)
            } else {
                // Non-empty text constructs a new r0_2 for the view; the instance is not kept
                // here.
                r0_2(charSequence, view)
            }
        }

        /**
         * Appends comma-separated question marks: count 3 gives "?,?,?", and a count of 0 or less
         * appends nothing.
         */
        @JvmStatic
        fun appendPlaceholders(count: Int, stringBuilder: StringBuilder) {
            for (index in 0 until count) {
                stringBuilder.append("?")
                // Every mark except the last is followed by a comma, since only indexes below
                // count - 1 get one.
                if ((count - 1) > index) {
                    stringBuilder.append(",")
                }
            }
        }

        @JvmStatic
        fun returnsType(method: Method, container: ClassBasedDeclarationContainer): Boolean =
            method.getReturnType() == container.jClass

        @JvmStatic
        fun singletonListOf(obj: Any?): List<Any?> =
            Collections.singletonList(obj)

        /**
         * Returns -1 for an empty list.
         */
        @JvmStatic
        fun lastIndex(list: List<*>): Int =
            list.size - 1

        @JvmStatic
        fun checkSelfPermission(
            context: Context,
            permission: String?
        ): Int {
            // A null permission is rejected up front with a NullPointerException instead of being
            // passed to the platform.
            if (permission == null) {
                throw NullPointerException("permission must be non-null")
            }
            // Below API 33, POST_NOTIFICATIONS is answered from areNotificationsEnabled on
            // NotificationManagerCompat.from(context): 0 when enabled and -1 when not. These match
            // the granted and denied codes that checkPermission returns.
            if (Build.VERSION.SDK_INT < 33 && TextUtils.equals(
                    "android.permission.POST_NOTIFICATIONS",
                    permission
                )
            ) {
                return if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    PackageManager.PERMISSION_GRANTED
                } else {
                    PackageManager.PERMISSION_DENIED
                }
            }
            // Every other permission is checked against this process's pid and uid.
            return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
        }

        /**
         * Runs block and passes its Boolean through; a false result is logged with tag as the
         * message when tag is non-null.
         */
        @JvmStatic
        fun guardReflectiveCall(tag: String?, block: () -> Boolean): Boolean {
            try {
                val result = block()
                if (!result && tag != null) Log.e(REFLECTION_GUARD_TAG, tag)
                return result
            } catch (e: ClassNotFoundException) {
                // ClassNotFoundException and NoSuchMethodException are logged with tag, or with an
                // empty suffix when tag is null, and turned into false. Any other exception from
                // block propagates.
                Log.e(REFLECTION_GUARD_TAG, "ClassNotFound: ".plus(tag ?: ""))
            } catch (e: NoSuchMethodException) {
                Log.e(REFLECTION_GUARD_TAG, "NoSuchMethod: ".plus(tag ?: ""))
            }
            return false
        }

        @JvmStatic
        fun updatePrayerWidgets(context: Context, manager: AppWidgetManager, ids: IntArray) {
            // Language, city and labels saved for the widget
            val prefs = context.getSharedPreferences(
                "HomeWidgetPreferences",
                Context.MODE_PRIVATE
            )
            // lang defaults to "bn" and city to an empty string; the three label strings fall back
            // to escaped built-in text when absent.
            val lang = prefs.getString("lang", "bn") ?: "bn"
            val city = prefs.getString("city", "") ?: ""
            val lblNext = prefs.getString("lbl_next", null)
                ?: "\u09aa\u09b0\u09ac\u09b0\u09cd\u09a4\u09c0 \u09a8\u09be\u09ae\u09be\u099c"
            val lblTitle = prefs.getString("lbl_title", null)
                ?: "\u09a8\u09be\u09ae\u09be\u099c\u09c7\u09b0 \u09b8\u09ae\u09af\u09bc"
            val lblOpen = prefs.getString("lbl_open", null)
                ?: "\u0985\u09cd\u09af\u09be\u09aa\u099f\u09bf \u098f\u0995\u09ac\u09be\u09b0 \u0996\u09c1\u09b2\u09c1\u09a8"


            // Read the saved prayers list
            // The prayers value comes from the same preferences file as the labels. An absent
            // value becomes an empty string and yields no entries.
            val str = prefs.getString("prayers", "") ?: ""

            // Splits entries on ";", and each entry must hold exactly three "|" fields with a
            // numeric third field. For example, "a|A|500;bad;b|B|x;c|C|100" keeps only the entries
            // timed 100 and 500, in that order after sorting by millis.
            fun parseEntries(raw: String): List<PrayerEntry> {
                if (raw.isEmpty()) return emptyList()
                return raw.split(";").mapNotNull { part ->
                    val fields = part.split("|")
                    // Entries with more or fewer than three fields, or with a non-numeric time,
                    // are dropped silently by mapNotNull instead of failing the whole list.
                    if (fields.size == 3) {
                        val ms = fields[2].toLongOrNull()
                        if (ms == null) null else PrayerEntry(fields[0], fields[1], ms)
                    } else null
                }.sortedBy { it.millis }
            }

            val all = parseEntries(str)

            val now = System.currentTimeMillis()
            // Because all is sorted, the first entry strictly later than now is the nearest
            // upcoming one; an entry at exactly now counts as past.
            val nextEtr = all.firstOrNull { entry -> entry.millis > now }
            // Without any future entry the baseline day is today. Then the rows show today's
            // entries and the next-prayer slot shows the open-app label.
            val baseline = nextEtr?.millis ?: now

            // Entries on the same calendar day as the next prayer (or today)
            val sameDay =
                all.filter { entry ->
                    val entryDay = Calendar.getInstance()
                    // Compares year and day of year in the default time zone of
                    // Calendar.getInstance, so entries are grouped by the device's local calendar
                    // day.
                    entryDay.timeInMillis = entry.millis
                    val baseDay = Calendar.getInstance()
                    baseDay.timeInMillis = baseline
                    entryDay.get(Calendar.YEAR) == baseDay.get(Calendar.YEAR) &&
                            entryDay.get(Calendar.DAY_OF_YEAR) == baseDay.get(Calendar.DAY_OF_YEAR)
                }
            // At most the first five same-day entries are shown, in time order, matching the five
            // rows filled below.
            val shown = sameDay.take(5)
            // Null when the package has no launch intent; in that case no click handler is set on
            // the widget root.
            val openPi =
                context.packageManager.getLaunchIntentForPackage(context.packageName)
                    ?.let { li ->
                        PendingIntent.getActivity(
                            context, 0, li,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }

            // Each widget id gets its own RemoteViews built from the same values, and the updates
            // are pushed one id at a time.
            for (wid in ids) {
                val rv = RemoteViews(context.packageName, R.layout.prayer_widget)
                // An empty city shows the title label in place of the location.
                rv.setTextViewText(R.id.txtLocation, if (city.isEmpty()) lblTitle else "📍 $city")
                rv.setTextViewText(R.id.txtHeader, lblNext)

                // With no upcoming entry, the time text is blanked and the countdown view is
                // hidden, so no stale timer remains.
                if (nextEtr == null) {
                    rv.setTextViewText(R.id.txtNextPrayer, lblOpen)
                    rv.setTextViewText(R.id.txtNextTime, "")
                    rv.setViewVisibility(R.id.txtNextTimer, View.GONE)
                } else {
                    rv.setTextViewText(R.id.txtNextPrayer, nextEtr.name)
                    rv.setTextViewText(
                        R.id.txtNextTime,
                        formatPrayerTime(nextEtr.millis, lang, true)
                    )
                    // Live countdown to the next prayer
                    val base = nextEtr.millis - now + SystemClock.elapsedRealtime()
                    // The chronometer base is elapsedRealtime plus the time left, so the countdown
                    // reaches zero at the prayer. For example, 90,000 ms left with elapsedRealtime
                    // at 1,000,000 gives base 1,090,000, and the widget shows 1:30.
                    rv.setChronometer(R.id.txtNextTimer, base, null, true)
                    rv.setChronometerCountDown(R.id.txtNextTimer, true)
                    rv.setViewVisibility(R.id.txtNextTimer, View.VISIBLE)
                }
                // Fill 5 rows; highlight active and show empty rows if data is fewer
                for (idx in 0 until 5) {
                    // Rows past the number of shown entries are blanked, so text from an earlier
                    // update does not linger.
                    if (idx < shown.size) {
                        val entry = shown[idx]
                        // A row is highlighted only when both its key and its time match the next
                        // entry, so another entry with the same key at a different time stays
                        // plain.
                        val active = nextEtr != null && entry.key == nextEtr.key && entry.millis == nextEtr.millis
                        // ROW_NAME_IDS and ROW_TIME_IDS are indexed 0 to 4, so each must hold at
                        // least five view ids.
                        rv.setTextViewText(PrayerWidgetProvider.ROW_NAME_IDS[idx], entry.name)
                        rv.setTextViewText(
                            PrayerWidgetProvider.ROW_TIME_IDS[idx],
                            formatPrayerTime(entry.millis, lang, false)
                        )
                        rv.setTextColor(
                            PrayerWidgetProvider.ROW_NAME_IDS[idx],
                            if (active) PrayerWidgetProvider.COLOR_ACTIVE else PrayerWidgetProvider.COLOR_NAME
                        )
                        rv.setTextColor(
                            PrayerWidgetProvider.ROW_TIME_IDS[idx],
                            if (active) PrayerWidgetProvider.COLOR_ACTIVE else PrayerWidgetProvider.COLOR_TIME
                        )
                    } else {
                        rv.setTextViewText(PrayerWidgetProvider.ROW_NAME_IDS[idx], "")
                        rv.setTextViewText(PrayerWidgetProvider.ROW_TIME_IDS[idx], "")
                    }
                }

                openPi?.let { rv.setOnClickPendingIntent(R.id.widget_root, it) }

                manager.updateAppWidget(wid, rv)
            }

            // Schedule the next refresh just after the next prayer (so it switches automatically)
            val nextTrigger = nextEtr?.millis
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm fires one second after the next prayer, or 30 minutes plus one second from
            // now when nothing is upcoming. With now at 0, the trigger is 1,801,000.
            val trigger = (nextTrigger ?: (System.currentTimeMillis() + 30L * 60 * 1000)) + 1000L // +1s safety
            // Explicitly targets the widget provider class and carries the refresh action.
            val intent = Intent(context, PrayerWidgetProvider::class.java)
                .setAction("com.droplomart.namaz_ramadan.WIDGET_REFRESH")
            // The fixed request code 1001 with FLAG_UPDATE_CURRENT makes every call produce the
            // same PendingIntent, so each newly set alarm replaces the previous one instead of
            // adding another.
            val pi = PendingIntent.getBroadcast(
                context, 1001,
                intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // RTC_WAKEUP takes wall-clock time, matching the currentTimeMillis-based trigger
            // computed above.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi)
        }

        @JvmStatic
        fun formatPrayerTime(millis: Long, lang: String, includeAmPm: Boolean): String {
            // Formats in the default time zone with Locale.US, so the output always holds ASCII
            // digits and "AM"/"PM", which the replacements below rely on.
            val sdf = SimpleDateFormat(if (includeAmPm) "h:mm a" else "h:mm", Locale.US)
            var r = sdf.format(millis)

            // Arabic markers
            if (lang == "ar") {
                // For "ar" the AM and PM markers become single characters; this only changes
                // anything when includeAmPm added them.
                r = r.replace("AM", "\u0635").replace("PM", "\u0645")
            }

            // Digits
            fun toDigits(src: String, digits: String): String =
                src.map { ch ->
                    val idx =
                        "0123456789".indexOf(ch)
                    // Each ASCII digit is replaced by the character at the same index of digits,
                    // and everything else, such as ':' or spaces, is kept. For example, "5:07"
                    // maps '5', '0' and '7' to digits[5], digits[0] and digits[7].
                    if (idx >= 0) digits[idx] else ch
                }.joinToString("")
            // Only "bn" and "ar" get digit substitution; any other language returns the Locale.US
            // text unchanged.
            return when (lang) {
                "bn" -> toDigits(
                    r,
                    "\u09e6\u09e7\u09e8\u09e9\u09ea\u09eb\u09ec\u09ed\u09ee\u09ef"
                )

                "ar" -> toDigits(
                    r,
                    "\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669"
                )

                else -> r
            }
        }

        /**
         * Always throws an ArithmeticException; it never returns normally.
         */
        @JvmStatic
        fun throwIndexOverflow() {
            throw ArithmeticException("Index overflow has happened.")
        }

        /**
         * When index is non-negative but size is negative, an IllegalArgumentException is thrown
         * while the message is being built, in place of the IndexOutOfBoundsException.
         */
        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // Valid indexes run from 0 until size. Size 5 accepts 0 to 4 and rejects 5 with the
            // "must be less than size" template, which Strings.lenientFormat fills in.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException(
                    if (index < 0) Strings.lenientFormat(
                        "%s (%s) must not be negative",
                        "index",
                        index
                    ) else if (size >= 0) Strings.lenientFormat(
                        "%s (%s) must be less than size (%s)",
                        "index",
                        index,
                        size
                    ) else throw IllegalArgumentException("negative size: $size")
                )
            }
        }

        @JvmStatic
        fun checkRange(start: Int, end: Int, size: Int) {
            // Accepts 0 <= start <= end <= size, and a failure message names the first problem
            // found. start=-1 reports the start index, start=2 end=6 size=5 reports the end index,
            // and start=2 end=1 size=5 reports the ordering.
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                    if (start < 0 || start > size) outOfBoundsMessage(
                        start,
                        size,
                        "start index"
                    ) else if (end < 0 || end > size) outOfBoundsMessage(
                        end,
                        size,
                        "end index"
                    ) else Strings.lenientFormat(
                        "end index (%s) must not be less than start index (%s)",
                        end,
                        start
                    )
                )
            }
        }

        @JvmStatic
        fun outOfBoundsMessage(index: Int, size: Int, str: String): String {
            // A non-negative index gets the "greater than size" template, which first requires a
            // non-negative size. A negative index gets the "must not be negative" template
            // whatever size is.
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                return Strings.lenientFormat(
                    "%s (%s) must not be greater than size (%s)",
                    str,
                    index,
                    size
                )
            }
            return Strings.lenientFormat(
                "%s (%s) must not be negative",
                str,
                index
            )
        }

        /**
         * Reads the program clock reference of a transport stream packet with the given PID,
         * or returns C.TIME_UNSET when the packet carries none.
         */
        @JvmStatic
        fun readTimestamp(parsableByteArray: ParsableByteArray, position: Int, pid: Int): Long {
            // Moves to position and needs more than four bytes left before reading the header
            // int.
            parsableByteArray.setPosition(position)
            if (parsableByteArray.bytesLeft() <= 4) {
                return C.TIME_UNSET
            }
            val header = parsableByteArray.readInt()
            // When bit 8388608 of that value is set, the no-timestamp value is returned.
            if ((8388608 and header) != 0) {
                return C.TIME_UNSET
            }
            // Bits 8 through 20 of the value, taken by masking with 0x1fff00 and shifting right by
            // 8, must equal pid. A packet for any other pid returns the no-timestamp value.
            if (((0x1fff00 and header) shr 8) != pid) {
                return C.TIME_UNSET
            }
            // A timestamp is read only when all four tests hold: bit 32 of the value is set, the
            // next unsigned byte is at least 7, at least 7 bytes are left, and the byte after it
            // has bit 16 set. If any test fails, the no-timestamp value is returned.
            if ((header and 32) != 0 && parsableByteArray.readUnsignedByte() >= 7 && parsableByteArray.bytesLeft() >= 7 && (
                        parsableByteArray.readUnsignedByte() and 16
                        ) == 16) {
                val bytes = ByteArray(6)
                parsableByteArray.readBytes(bytes, 0, 6)
                // Builds a 33-bit value from the bytes read. Bytes 0 to 3 give the upper 32 bits
                // and the top bit of byte 4 gives the lowest. Masking with 255 stops negative
                // bytes from sign-extending. Bytes 00 00 00 01 80 give (1 shl 1) or 1 = 3.
                return (bytes[0].toLong() and 255) shl 25 or
                        ((bytes[1].toLong() and 255) shl 17) or
                        ((bytes[2].toLong() and 255) shl 9) or
                        ((bytes[3].toLong() and 255) shl 1) or
                        ((bytes[4].toLong() and 255) shr 7)
            }
            return C.TIME_UNSET
        }

        @JvmStatic
        fun requireNonNegative(str: String, value: Long) {
            // Zero passes; only values below zero throw, with str and the value in the message.
            if (value < 0) {
                throw IllegalArgumentException("$str ($value) must be >= 0")
            }
        }

        @JvmStatic
        fun writeShortHeader(parcel: Parcel, id: Int, size: Int) {
            // Packs id into the low 16 bits and size into the upper 16 bits: id 2 with size 8 is
            // written as 0x00080002.
            parcel.writeInt(id or (size shl 16))
        }

        @JvmStatic
        fun writeParcelableList(parcel: Parcel, id: Int, list: List<*>?) {
            // A null list writes nothing at all, not even a header, so the field is simply absent.
            if (list == null) {
                // No op
                return
            }
            val beginObjectHeader = beginObjectHeader(parcel, id)
            val size = list.size
            // The element count comes before the elements, so a reader knows how many slots
            // follow.
            parcel.writeInt(size)
            for (index in 0 until size) {
                // Each element must be Parcelable or null; any other element type fails this cast.
                val parcelable = list.get(index) as Parcelable?
                if (parcelable == null) {
                    // A null element is written as a single 0 int.
                    parcel.writeInt(0)
                } else {
                    val dataPosition = parcel.dataPosition()
                    // Writes 1 as a placeholder, serializes the element, then seeks back and
                    // overwrites the placeholder with the element's byte length before returning
                    // to the end. An element that writes 12 bytes leaves 12 in that slot.
                    parcel.writeInt(1)
                    val dataPosition2 = parcel.dataPosition()
                    parcelable.writeToParcel(parcel, 0)
                    val dataPosition3 = parcel.dataPosition()
                    parcel.setDataPosition(dataPosition)
                    parcel.writeInt(dataPosition3 - dataPosition2)
                    parcel.setDataPosition(dataPosition3)
                }
            }
            // Patches the field header with the total size of everything written since
            // beginObjectHeader.
            finishObjectHeader(parcel, beginObjectHeader)
        }

        @JvmStatic
        fun writeParcelableArray(parcel: Parcel, id: Int, parcelableArr: Array<Parcelable?>?, flags: Int) {
            if (parcelableArr == null) {
                // No op
                return
            }
            val beginObjectHeader = beginObjectHeader(parcel, id)
            val length = parcelableArr.size
            parcel.writeInt(length)
            for (index in 0 until length) {
                val parcelable = parcelableArr[index]
                if (parcelable == null) {
                    parcel.writeInt(0)
                } else {
                    val dataPosition = parcel.dataPosition()
                    parcel.writeInt(1)
                    val dataPosition2 = parcel.dataPosition()
                    // Same layout as writeParcelableList, except that elements come from an array
                    // and flags are passed through to writeToParcel.
                    parcelable.writeToParcel(parcel, flags)
                    val dataPosition3 = parcel.dataPosition()
                    parcel.setDataPosition(dataPosition)
                    parcel.writeInt(dataPosition3 - dataPosition2)
                    parcel.setDataPosition(dataPosition3)
                }
            }
            finishObjectHeader(parcel, beginObjectHeader)
        }

        /**
         * A null binder, like the other null fields here, leaves no header at all.
         */
        @JvmStatic
        fun writeIBinderField(parcel: Parcel, id: Int, iBinder: IBinder?) {
            if (iBinder == null) {
                // No op
                return
            }
            val beginObjectHeader = beginObjectHeader(parcel, id)
            parcel.writeStrongBinder(iBinder)
            finishObjectHeader(parcel, beginObjectHeader)
        }

        /**
         * Wraps the string in a header whose length finishObjectHeader fills in; a null string
         * writes nothing.
         */
        @JvmStatic
        fun writeStringField(parcel: Parcel, id: Int, str: String?) {
            if (str == null) {
                // No op
                return
            }
            val beginObjectHeader = beginObjectHeader(parcel, id)
            parcel.writeString(str)
            finishObjectHeader(parcel, beginObjectHeader)
        }

        /**
         * The parcelable's own bytes sit inside one sized header, so a null parcelable leaves the
         * field absent.
         */
        @JvmStatic
        fun writeParcelableField(parcel: Parcel, id: Int, parcelable: Parcelable?, flags: Int) {
            if (parcelable == null) {
                // No op
                return
            }
            val beginObjectHeader = beginObjectHeader(parcel, id)
            parcelable.writeToParcel(parcel, flags)
            finishObjectHeader(parcel, beginObjectHeader)
        }

        /**
         * start must be the value returned by the matching beginObjectHeader, because the length
         * placeholder sits in the four bytes just before it.
         */
        @JvmStatic
        fun finishObjectHeader(parcel: Parcel, start: Int) {
            val dataPosition = parcel.dataPosition()
            parcel.setDataPosition(start - 4)
            // Writes the number of bytes written since start, then restores the position to the
            // end so later writes append after the field.
            parcel.writeInt(dataPosition - start)
            parcel.setDataPosition(dataPosition)
        }

        @JvmStatic
        fun beginObjectHeader(parcel: Parcel, id: Int): Int {
            // Puts id in the low 16 bits with all upper 16 bits set, since -65536 is 0xFFFF0000:
            // id 3 becomes 0xFFFF0003.
            parcel.writeInt(id or -65536)
            // Placeholder length, overwritten later by finishObjectHeader.
            parcel.writeInt(0)
            // Returns the position just after the placeholder; finishObjectHeader needs it to
            // locate the placeholder and size the field.
            return parcel.dataPosition()
        }

        /**
         * With no arguments it returns emptyList(); otherwise the vararg array is exposed as a
         * list through asList.
         */
        @JvmStatic
        fun listOf(vararg elements: Any?): List<Any?> =
            if (elements.isNotEmpty()) elements.asList() else emptyList()

        /**
         * Boxes each int into a new mutable ArrayList, so callers always get a fresh list. The
         * empty and single-element cases go through emptyList and singletonListOf before being
         * copied.
         */
        @JvmStatic
        fun intArrayToList(values: IntArray): ArrayList<Any?> =
            ArrayList<Any?>(
                if (values.size == 0) emptyList<Any?>()
                else if (values.size == 1) singletonListOf(values[0])
                else ArrayList<Any?>(values.size).apply {
                    for (i in values.indices) {
                        add(values[i])
                    }
                }
            )

        /**
         * Only Long and Int convert, with Int widened. Null and every other type, including other
         * numeric types and strings, give null.
         */
        @JvmStatic
        fun toLongOrNull(obj: Any?): Long? =
            when (obj) {
                is Long -> obj.toLong()
                is Int -> obj.toLong()
                else -> null
            }
    }
}
