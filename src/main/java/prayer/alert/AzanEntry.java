/*
 * Immutable triple of a key, a name and a long millis value, with equals, hashCode and toString
 * all built from those three fields, so two entries with equal fields behave as one key in sets
 * and maps.
 */
package prayer.alert;

import kotlin.jvm.internal.Intrinsics;

public final class AzanEntry {
    public final String key;
    public final String name;
    public final long millis;

    public AzanEntry(String key, String name, long millis) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(name, "name");
        this.key = key;
        this.name = name;
        this.millis = millis;
    }
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AzanEntry)) return false;
        AzanEntry entry = (AzanEntry)other;
        if (!Intrinsics.areEqual(this.key, entry.key)) return false;
        if (!Intrinsics.areEqual(this.name, entry.name)) return false;
        return this.millis == entry.millis;
    }
    public int hashCode() {
        // hashCode calls key.hashCode and name.hashCode directly, relying on the constructor's
        // null checks of both; millis is folded into an int with Long.hashCode.
        int result = this.key.hashCode();
        result = result * 31 + this.name.hashCode();
        return result * 31 + Long.hashCode(this.millis);
    }
    public String toString() {
        return "Azan(key=" + this.key + ", name=" + this.name + ", millis=" + this.millis + ")";
    }
}
