/* Stand-in for a class-backed declaration container; a() is its Java class. */
package x3;

public interface d_2 {
    Class<?> a();
}
