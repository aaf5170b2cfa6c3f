/* Stand-in for a media manifest's ranged URI: start a, length b and reference c. */
package h0;

public class j_2 {
    public final long a;
    public final long b;
    public final String c;

    public j_2(long a, long b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
