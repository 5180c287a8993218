// Stand-in for the maker's dfs library (com.ai.ipu.dfs), which can't be had here; nor can an S3 service.
package com.ai.ipu.dfs.s3;

import com.ai.ipu.dfs.s3.entity.DfsEntity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out the file client and the dfs settings of a connection. */
public class IpuDfsFactory {

    private static final Map<String, IpuFsClient> clients = new ConcurrentHashMap<String, IpuFsClient>();

    public static IpuFsClient getFsClient(String connName) {
        return clients.computeIfAbsent(connName, name -> new IpuFsClient());
    }

    /** The stand-in has one region, "local", and names the dfs after the connection. */
    public static DfsEntity getDfsEntity(String connName) {
        return new DfsEntity(connName, "local");
    }
}
