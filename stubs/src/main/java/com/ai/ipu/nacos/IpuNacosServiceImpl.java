// Stand-in for the maker's nacos library (com.ai.ipu.nacos), which can't be had here; nor can a Nacos server.
package com.ai.ipu.nacos;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The config client that the host registers as the bean ipuNacosServiceImpl; it keeps the configs in memory. */
public class IpuNacosServiceImpl {

    private final Map<String, String> configs = new ConcurrentHashMap<String, String>();

    public void pushConfigToServer(String dataId, String group, String content) {
        configs.put(group + "/" + dataId, content);
    }

    /** The content, or null when there is none; the timeout is taken and not used by this stand-in. */
    public String pullFromServer(String dataId, String group, long timeout) {
        return configs.get(group + "/" + dataId);
    }
}
