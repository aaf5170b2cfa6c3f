/* Stand-in for a media manifest's base URL, held in a. */
package h0;

public class b_2 {
    public final String a;

    public b_2(String a) {
        this.a = a;
    }
}
