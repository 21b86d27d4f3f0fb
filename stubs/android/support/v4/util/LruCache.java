// Stand-in for the support library's android.support.v4.util.LruCache (com.android.support, served
// only from Google's repository, not here), which android-priority-jobqueue 2.0.1 uses for its SQLite
// statements. The framework's android.util.LruCache has the same members.
package android.support.v4.util;

public class LruCache<K, V> extends android.util.LruCache<K, V> {

    public LruCache(int maxSize) {
        super(maxSize);
    }
}
