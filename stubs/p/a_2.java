/* Stand-in for a library's string concatenation helper. */
package p;

public final class a_2 {
    public static String c(StringBuilder builder, String middle, String end) {
        builder.append(middle);
        builder.append(end);
        return builder.toString();
    }
}
