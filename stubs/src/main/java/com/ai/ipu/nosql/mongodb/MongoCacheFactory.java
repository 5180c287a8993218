// Stand-in for the maker's nosql library (com.ai.ipu.nosql), which can't be had here; nor can a MongoDB server.
package com.ai.ipu.nosql.mongodb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MongoCacheFactory {

    private static final Map<String, MongoDao> daos = new ConcurrentHashMap<String, MongoDao>();

    /** The dao of a table; its rows are kept in memory, by the three names. */
    public static MongoDao getMongoDao(String dbName, String connName, String tableName) {
        return daos.computeIfAbsent(dbName + "/" + connName + "/" + tableName, key -> new MongoDao());
    }
}
