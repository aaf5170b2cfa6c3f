/* Stand-in for a preferences data store's key, named a. */
package M;

public final class e_2 {
    public final String a;

    public e_2(String a) {
        this.a = a;
    }
}
