/* Stand-in for a media manifest's representation: its cache key and its base URLs in m. */
package h0;

import java.util.List;

public class m_2 {
    public final List<b_2> m;
    private final String cacheKey;

    public m_2(List<b_2> m, String cacheKey) {
        this.m = m;
        this.cacheKey = cacheKey;
    }

    /** The cache key, or null when the representation has none. */
    public String c() {
        return cacheKey;
    }
}
