/* Stand-in for a library's parsable byte array: big-endian reads from a position in a byte[]. */
package Z;

public final class q_2 {
    private final byte[] data;
    private int position;

    public q_2(byte[] data) {
        this.data = data;
    }

    public void F(int position) {
        this.position = position;
    }

    public int a() {
        return data.length - position;
    }

    public int t() {
        return data[position++] & 0xFF;
    }

    public int g() {
        return t() << 24 | t() << 16 | t() << 8 | t();
    }

    public void e(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }
}
