// Stand-in for the support library's android.support.v4.util.LruCache (support-v4 is not served; androidx
// replaced it), which android-priority-jobqueue 2.0.1's SqliteJobQueue makes. The framework's cache is the same.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {
    public LruCache(int maxSize) {
        super(maxSize);
    }
}
