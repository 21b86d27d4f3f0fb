// Stand-in for the support library's android.support.v4.util.LruCache (support-compat), which the
// job queue (com.birbit android-priority-jobqueue 2.0.1) uses and which is not on the classpath here:
// the same cache as the platform's android.util.LruCache.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
