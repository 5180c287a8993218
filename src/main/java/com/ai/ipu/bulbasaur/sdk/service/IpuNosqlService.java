/*
 * Stores processes in a table named ipu_flow through a MongoDB DAO reached by reflection, so the
 * nosql and fastjson classes are looked up by name at run time. Each save inserts one row with the
 * process name, the Base64-encoded XML and the plain hash. The two readers query by processName,
 * parse the chosen row's JSON text with fastjson and take one column from it. The DAO is fetched
 * again on every call, with the configured connection name passed as both of its first two
 * arguments.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.reflect.ReflectUtil;
import com.ai.ipu.utils.string.Base64;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 采用nosql保存pirate-process.xml中xml内容和流程实体的hashcode
 */
@Service
public class IpuNosqlService implements IPersist {
    private static final ILogger log = IpuLoggerFactory.createLogger(IpuNosqlService.class);
    private static final String DEFAULT_TABLE_NAME = "ipu_flow";
    
    @Override
    public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
        Object noSql = null;
        try {
            noSql = ReflectUtil.invokeStaticMethod("com.ai.ipu.nosql.mongodb.MongoCacheFactory", "getMongoDao", new Object[] {IpuBalbasaurSdkConfig.getConnName(), IpuBalbasaurSdkConfig.getConnName(), DEFAULT_TABLE_NAME});
            log.debug("processName:" + processName + "\txml:" + xml);
            final Map<String, Object> data = new HashMap<>();
            data.put("processName", processName);
            data.put("xml", Base64.encode(xml));
            data.put("md5", entityMd5);
            // Each save does an insert, not an update, so a process saved twice has several rows;
            // the readers take the last row returned, the newest save.
            ReflectUtil.invokeMethod(noSql, "insert", new Object[] {data}, new Class[] {Map.class});
        }
        catch (Throwable e) {
            throw e;
        }
    }
    
    @Override
    public String getBalbasaurXml(String processName) throws Exception {
        Object noSql = null;
        String xml = null;
        try {
            noSql = ReflectUtil.invokeStaticMethod("com.ai.ipu.nosql.mongodb.MongoCacheFactory", "getMongoDao", new Object[] {IpuBalbasaurSdkConfig.getConnName(), IpuBalbasaurSdkConfig.getConnName(), DEFAULT_TABLE_NAME});
            Map<String, Object> cond = new HashMap<String, Object>();
            cond.put("processName", processName);
            final String[] columns = new String[] {"xml"};
            // selectByCond gets the condition and the column list and returns matching rows as
            // JSON strings, which are parsed into maps to read the single requested column.
            @SuppressWarnings("unchecked")
            List<String> xmlResult = (List<String>) ReflectUtil.invokeMethod(noSql, "selectByCond", new Object[] {cond, columns}, new Class[] {Map.class, String[].class});
            // No matching row leaves xml null, and the method then returns null instead of
            // decoding.
            if (xmlResult != null && xmlResult.size() > 0) {
                @SuppressWarnings("unchecked")
                Map<String, String> jsonToMap = (Map<String, String>) ReflectUtil.invokeStaticMethod("com.alibaba.fastjson.JSONObject", "parseObject", new Object[] {xmlResult.get(xmlResult.size() - 1)}, new Class[] {String.class});
                xml = jsonToMap.get(columns[0]);
            }
            log.debug("processName:" + processName + "\txml:" + xml);
        }
        catch (Throwable e) {
            throw e;
        }
        // Decoding reverses the Base64 encoding applied in saveBalbasaurXml, giving back the XML
        // as saved.
        return xml == null ? null : Base64.decode(xml);
    }
    
    @Override
    public String getBalbasaurEntityMd5(String processName) throws Exception {
        Object noSql = null;
        String md5 = null;
        try {
            noSql = ReflectUtil.invokeStaticMethod("com.ai.ipu.nosql.mongodb.MongoCacheFactory", "getMongoDao", new Object[] {IpuBalbasaurSdkConfig.getConnName(), IpuBalbasaurSdkConfig.getConnName(), DEFAULT_TABLE_NAME});
            Map<String, Object> cond = new HashMap<String, Object>();
            cond.put("processName", processName);
            final String[] columns = new String[] {"md5"};
            // Same lookup as getBalbasaurXml but on the md5 column; the value is returned without
            // decoding because it was stored unencoded.
            @SuppressWarnings("unchecked")
            List<String> md5Result = (List<String>) ReflectUtil.invokeMethod(noSql, "selectByCond", new Object[] {cond, columns}, new Class[] {Map.class, String[].class});
            // With no row the result is null; the service's hash comparison then fails, which
            // sends it down its reload path.
            if (md5Result != null && md5Result.size() > 0) {
                @SuppressWarnings("unchecked")
                Map<String, String> jsonToMap = (Map<String, String>) ReflectUtil.invokeStaticMethod("com.alibaba.fastjson.JSONObject", "parseObject", new Object[] {md5Result.get(md5Result.size() - 1)}, new Class[] {String.class});
                md5 = jsonToMap.get(columns[0]);
            }
            log.debug("processName:" + processName + "\tmd5:" + md5);
        }
        catch (Throwable e) {
            throw e;
        }
        return md5;
    }
    
}
