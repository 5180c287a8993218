// Stand-in for the maker's nosql library (com.ai.ipu.nosql), which can't be had here; nor can a MongoDB server.
package com.ai.ipu.nosql.mongodb;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rows of one table, in the order they were inserted. */
public class MongoDao {

    private final List<Map<String, Object>> rows = new CopyOnWriteArrayList<Map<String, Object>>();

    public void insert(Map<String, Object> row) {
        rows.add(new HashMap<String, Object>(row));
    }

    /** The asked columns of each row that holds every entry of cond, as JSON, in insertion order. */
    public List<String> selectByCond(Map<String, Object> cond, String[] columns) {
        List<String> result = new ArrayList<String>();
        for (Map<String, Object> row : rows) {
            if (row.entrySet().containsAll(cond.entrySet())) {
                JSONObject json = new JSONObject();
                for (String column : columns) {
                    json.put(column, row.get(column));
                }
                result.add(json.toJSONString());
            }
        }
        return result;
    }
}
