/* Stand-in for a media library's data source. */
package b0;

import java.io.IOException;

public interface h_2 {
    void close() throws IOException;
}
