/*
 * IPersist store built on two ConcurrentHashMaps held by this bean. Saved processes last only as
 * long as the context and are not shared with other contexts. A name that was never saved gives
 * null from both getters.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 采用jvm内存保存pirate-process.xml中xml内容和流程实体的hashcode
 */
@Service
public class IpuMapService implements IPersist {
    /**
     * ConcurrentHashMap refuses null keys and values, so saving a null name, xml or md5 throws
     * NullPointerException. The two maps are written one after the other, so a concurrent reader
     * can briefly see the new xml with the old md5.
     */
    private final Map<String, String> xmls = new ConcurrentHashMap<String, String>();
    private final Map<String, String> md5s = new ConcurrentHashMap<String, String>();
    
    @Override
    public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
        xmls.put(processName, xml);
        md5s.put(processName, entityMd5);
    }
    
    @Override
    public String getBalbasaurXml(String processName) throws Exception {
        return xmls.get(processName);
    }
    
    @Override
    public String getBalbasaurEntityMd5(String processName) throws Exception {
        return md5s.get(processName);
    }
}
