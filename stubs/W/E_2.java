/* Stand-in for a library's decoded metadata. */
package W;

public class E_2 {
}
