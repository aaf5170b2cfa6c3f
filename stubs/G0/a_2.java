/* Stand-in for a library's decoder input buffer; p holds its data. */
package G0;

import java.nio.ByteBuffer;

public class a_2 {
    public ByteBuffer p;
}
