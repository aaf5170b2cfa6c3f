/* Stand-in for the future type of a library's abstract future. */
package P1;

public class i_2 {
}
