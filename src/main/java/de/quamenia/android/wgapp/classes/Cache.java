package de.quamenia.android.wgapp.classes;

import android.support.v4.util.LruCache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * This is a simple cache for storing network results. The TTL can be adjusted by Settings.CACHE_TTL
 */
public class Cache {

    /**
     * Entries are counted, not sized, so Settings.CACHE_SIZE is the maximum number of URLs kept;
     * the least recently used entry is evicted first.
     */
    private static LruCache<String, CacheObject> networkCache = new LruCache<String, CacheObject>(Settings.CACHE_SIZE);

    /**
     *
     * @param url the URL used for the network request
     * @param o the object returned back from the network request
     */
    public static void addToCache(String url, Object o){
        // Adding a URL again replaces its entry and restarts its age.
        networkCache.put(url, new CacheObject(o));
    }

    /***
     *
     * @param url the URL being used for the network request in order to be retrieved from the cache
     * @return the object meant to be returned from the network request or null
     */
    public static Object getFromCache(String url){
        // Entries older than the TTL are flushed first, so they are never returned.
        flush();
        CacheObject co = networkCache.get(url);
        return co!=null?co.getObject():null;
    }

    /**
     * Flushes all items older than the TTL
     */
    public static void flush(){
        long now = System.currentTimeMillis();
        // Iterating a snapshot lets entries be removed from the cache without changing the map
        // being looped over.
        Map<String, CacheObject> copy = networkCache.snapshot();
        HashSet<String> toDelete = new HashSet<String>();
        for (Map.Entry<String, CacheObject> e : copy.entrySet()){
            // With a TTL of 60000 ms, an entry stored 60001 ms ago is removed; one exactly 60000
            // ms old is kept.
            if (now-e.getValue().getTime()>Settings.CACHE_TTL)
                toDelete.add(e.getKey());
        }
        for (String s : toDelete)
            networkCache.remove(s);
    }

    /**
     * Our cache object in order to associate the deliverred object with its retrieval time
     */
    static class CacheObject {
        private Object object;
        private long time;
        public CacheObject(Object o){
            object = o;
            time = System.currentTimeMillis();
        }

        public Object getObject() {
            return object;
        }

        public void setObject(Object object) {
            this.object = object;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
