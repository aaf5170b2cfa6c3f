/* Stand-in for the listener type of a library's abstract future. */
package P1;

public class d_2 {
}
