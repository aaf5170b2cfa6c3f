/* Stand-in for the waiter type of a library's abstract future. */
package P1;

public class h_2 {
}
