// Stand-in for the maker's cache library (com.ai.ipu.cache), which can't be had here.
package com.ai.ipu.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final Map<String, Cache> caches = new ConcurrentHashMap<String, Cache>();

    /** The cache of a connection. */
    public static Cache getCache(String connName) {
        return caches.computeIfAbsent(connName, name -> new Cache());
    }

    /** Keeps the values in memory, by key. */
    public static class Cache {

        private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        public void put(String key, Object value) {
            values.put(key, value);
        }

        public Object get(String key) {
            return values.get(key);
        }
    }
}
