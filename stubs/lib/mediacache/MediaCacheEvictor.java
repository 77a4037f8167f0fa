// Stand-in for a media cache evictor (least recently used first): holds the cache's byte limit for the ExoPlayer stand-in's cache.
package mediacache;

import com.google.android.exoplayer2.upstream.cache.CacheEvictor;

public class MediaCacheEvictor implements CacheEvictor {
    private final long maxBytes;

    public MediaCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }
}
