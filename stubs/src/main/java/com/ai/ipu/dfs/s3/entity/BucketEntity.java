// Stand-in for the maker's dfs library (com.ai.ipu.dfs), which can't be had here; nor can an S3 service.
package com.ai.ipu.dfs.s3.entity;

/** A bucket of a dfs region. */
public class BucketEntity {

    private String dfsName;
    private String bucketName;
    private String regionName;

    public void setDfsName(String dfsName) {
        this.dfsName = dfsName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    @Override
    public String toString() {
        return dfsName + "/" + regionName + "/" + bucketName;
    }
}
