/*
 * Immutable triple of a key, a name and a long millis value, compared and hashed over all three
 * fields, so two entries with the same values behave as one in hashed collections.
 */
package prayer.alert;

import kotlin.jvm.internal.Intrinsics;

public final class PrayerEntry {
    public final String key;
    public final String name;
    public final long millis;

    public PrayerEntry(String key, String name, long millis) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(name, "name");
        this.key = key;
        this.name = name;
        this.millis = millis;
    }
    public boolean equals(Object other) {
        if (this == other) return true;
        // An AzanEntry holding the same three values is never equal to this one, because the
        // instanceof check admits only PrayerEntry.
        if (!(other instanceof PrayerEntry)) return false;
        PrayerEntry entry = (PrayerEntry)other;
        if (!Intrinsics.areEqual(this.key, entry.key)) return false;
        if (!Intrinsics.areEqual(this.name, entry.name)) return false;
        return this.millis == entry.millis;
    }
    public int hashCode() {
        int result = this.key.hashCode();
        result = result * 31 + this.name.hashCode();
        return result * 31 + Long.hashCode(this.millis);
    }
    public String toString() {
        return "Prayer(key=" + this.key + ", name=" + this.name + ", millis=" + this.millis + ")";
    }
}
