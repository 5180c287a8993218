// Stand-in for the maker's dfs library (com.ai.ipu.dfs), which can't be had here; nor can an S3 service.
package com.ai.ipu.dfs.s3.entity;

public class DfsEntity {

    private final String dfsName;
    private final String regionName;

    public DfsEntity(String dfsName, String regionName) {
        this.dfsName = dfsName;
        this.regionName = regionName;
    }

    public String getDfsName() {
        return dfsName;
    }

    public String getRegionName() {
        return regionName;
    }
}
