// Stand-in for the maker's dfs library (com.ai.ipu.dfs), which can't be had here; nor can an S3 service.
package com.ai.ipu.dfs.s3;

import com.ai.ipu.dfs.s3.entity.BucketEntity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An S3-style client that keeps the objects in memory, by bucket and name. */
public class IpuFsClient {

    private final Map<String, byte[]> objects = new ConcurrentHashMap<String, byte[]>();

    public void uploadFile(BucketEntity bucket, InputStream in, long length, String fileName, String contentType)
        throws IOException {
        byte[] data = new byte[(int) length];
        new DataInputStream(in).readFully(data);
        objects.put(bucket + "/" + fileName, data);
    }

    public InputStream downloadFile(BucketEntity bucket, String fileName) throws FileNotFoundException {
        byte[] data = objects.get(bucket + "/" + fileName);
        if (data == null) {
            throw new FileNotFoundException("no object " + fileName + " in bucket " + bucket);
        }
        return new ByteArrayInputStream(data);
    }
}
