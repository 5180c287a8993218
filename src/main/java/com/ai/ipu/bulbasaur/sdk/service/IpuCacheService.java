/*
 * IPersist store that keeps both values in the cache returned by
 * com.ai.ipu.cache.CacheFactory.getCache for the connName setting, fetched by reflection on every
 * call. The xml is kept under the process name plus SUFFIX.XML, and the md5 under that key plus
 * SUFFIX.MD5, so both values of a process sit in one cache.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant.SUFFIX;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.reflect.ReflectUtil;

import org.springframework.stereotype.Service;

/**
 * 采用缓存保存pirate-process.xml中xml内容和流程实体的hashcode
 */
@Service
public class IpuCacheService implements IPersist {
    private static final ILogger log = IpuLoggerFactory.createLogger(IpuCacheService.class);
    private static final String CACHE_FACTORY = "com.ai.ipu.cache.CacheFactory";
    
    @Override
    public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
        Object cache = getCache();
        log.debug("processName:" + processName + "\txml:" + xml);
        // The xml is written before the md5. If the second put throws, the cache holds the new xml
        // next to the old md5.
        ReflectUtil.invokeMethod(cache, "put", new Object[] {processName + SUFFIX.XML, xml});
        ReflectUtil.invokeMethod(cache, "put", new Object[] {processName + SUFFIX.XML + SUFFIX.MD5, entityMd5});
    }
    
    @Override
    public String getBalbasaurXml(String processName) throws Exception {
        // The result is cast to String, so the cache must hand back exactly what was put.
        String xml = (String) ReflectUtil.invokeMethod(getCache(), "get", new Object[] {processName + SUFFIX.XML});
        log.debug("processName:" + processName + "\txml:" + xml);
        return xml;
    }
    
    @Override
    public String getBalbasaurEntityMd5(String processName) throws Exception {
        String md5 = (String) ReflectUtil.invokeMethod(getCache(), "get", new Object[] {processName + SUFFIX.XML + SUFFIX.MD5});
        log.debug("processName:" + processName + "\tmd5:" + md5);
        return md5;
    }
    
    /**
     * The cache is found by reflection at call time, so the cache library is only needed when the
     * ipu-cache type is used.
     */
    private Object getCache() throws Exception {
        // connName is read on every call, so it follows whichever context set it last. A null
        // connName is passed on unchanged.
        return ReflectUtil.invokeStaticMethod(CACHE_FACTORY, "getCache", new Object[] {IpuBalbasaurSdkConfig.getConnName()});
    }
}
