/* Stand-in for the protobuf runtime's exception for invalid UTF-8 data. */
package androidx.datastore.preferences.protobuf;

import java.io.IOException;

public class z_2 extends IOException {
}
