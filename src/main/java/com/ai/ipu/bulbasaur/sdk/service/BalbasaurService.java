/*
 * Validates, stores and runs process definitions written as XML. Saving parses the XML into a
 * Definition, hashes its string form with MD5, writes the XML and hash through the configured
 * IPersist backend, then caches the Definition and hash in BulbasaurSdkManager. Running compares
 * the cached hash with the backend's hash and reloads the definition when nothing is cached or the
 * hashes differ. It then builds a Machine for the process name, fills its context and runs it,
 * reporting begin, success or failure to the caller's IpuCallBack. The backend is picked from
 * configuration on first use and kept in a field afterwards.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IBalbasaur;
import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant.PersistClass;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant.PersistType;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkManager;
import com.ai.ipu.bulbasaur.sdk.util.SpringUtil;
import com.ai.ipu.utils.cipher.MD5;
import com.ai.ipu.utils.file.FileUtil;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.string.StringUtil;
import com.ai.ipu.utils.util.IpuUtility;
import com.tmall.pokemon.bulbasaur.core.Machine;
import com.tmall.pokemon.bulbasaur.core.MachineFactory;
import com.tmall.pokemon.bulbasaur.core.Parser;
import com.tmall.pokemon.bulbasaur.core.Place;
import com.tmall.pokemon.bulbasaur.core.model.BizInfo;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The service class of Balbasaur.<br>
 * 
 * 对外提供pirate-process.xml流程的保存、执行服务
 * 
 */
@Service
public class BalbasaurService implements IBalbasaur {
    
    private static final ILogger log = IpuLoggerFactory.createLogger(BalbasaurService.class);
    
    private static final String PROCESS_NAME = "process";
    
    /**
     * Backend chosen lazily by getPersit; it stays null until the first save or read needs it.
     */
    private IPersist persist;
    
    /**
     * Builds a new Machine for each run from the process name and the caller's callback.
     */
    @Autowired
    private MachineFactory machineFactory;
    
    @Autowired
    Parser parser;
    
    /**
     * Receives the cached Definition in cachedXml when the cache still matches the backend hash.
     */
    @Autowired
    Place place;
    
    /**
     * 校验xml
     * 
     * @param xml
     * @throws Exception 执行校验时的异常
     * @return 是否校验通过
     */
    public boolean validBalbasaurXml(String xml) throws Exception {
        if (StringUtil.isEmpty(xml)) {
            IpuUtility.error("xml为空，无法校验！xml=" + xml);
        }
        // The schema is read from the classpath root through the config class's class loader; the
        // stream is closed in finally even if reading fails, and errors on close are ignored.
        InputStream in = null;
        String xsdTemplate = null;
        try {
            in = IpuBalbasaurSdkConfig.class.getClassLoader().getResourceAsStream("processOTAS.xsd");
            xsdTemplate = FileUtil.readFile(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                }
            }
        }
        if (StringUtil.isEmpty(xsdTemplate)) {
            IpuUtility.error("没有找到processOTAS.xsd模板！");
        }
        
        // Schema construction sits outside the try below, so an unreadable schema raises an
        // exception to the caller instead of producing a false result.
        SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        Source schemaSource = new StreamSource(new ByteArrayInputStream(xsdTemplate.getBytes("UTF-8")));
        Schema schema = factory.newSchema(schemaSource);
        
        ByteArrayInputStream bais = null;
        Validator validator = schema.newValidator();
        // 校验时不加载xml中引用的外部DTD和schema
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        try {
            bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            Source source = new StreamSource(bais);
            // Any validation error, malformed XML included, is caught below, logged and turned
            // into false; only a clean pass returns true.
            validator.validate(source);
            return true;
        }
        catch (Exception ex) {
            log.error("xml校验失败", ex);
            return false;
        }
        finally {
            if (bais != null) {
                bais.close();
            }
        }
    }
    
    /**
     * 保存pirate-process.xml到配置的持久层中
     * 
     * @param xml
     * @throws Exception
     */
    public void saveBalbasaurXml(String xml) throws Exception {
        // The process name is taken from the XML content, not passed in, so the name the XML
        // declares decides where it is stored.
        String processName = BulbasaurSdkManager.getProcessName(xml);
        Definition definition = transXmlToDefinition(processName, xml);
        // The hash covers the parsed Definition's string form, not the raw XML text.
        String definitionMd5 = MD5.hexdigest3(definition.toString());
        // The backend is written first and the in-memory cache only afterwards, so a failed write
        // leaves the cached version unchanged.
        getPersit().saveBalbasaurXml(processName, xml, definitionMd5);
        BulbasaurSdkManager.cachedProcess(processName, definition, definitionMd5);
    }
    
    /**
     * 解析pirate-process.xml并执行业务逻辑处理
     * 
     * @param processName
     * @param param
     * @param callback
     * @throws Exception
     */
    public void runBalbasaurXml(String processName, Map<String, Object> param, IpuCallBack callback) throws Exception {
        if (StringUtil.isEmpty(processName)) {
            IpuUtility.error("process没有定义name属性，无法运行！");
        }
        
        // The callback gets a copy of param plus currentProcessName, so the caller's map is not
        // changed by these puts.
        Map<String, Object> data = new HashMap<String, Object>();
        if (param != null) {
            data.putAll(param);
        }
        data.put("currentProcessName", processName);
        // beginExecute runs before the try, so if it throws, executeFailed is not called.
        callback.beginExecute(data);
        try {
            Definition definition = BulbasaurSdkManager.getProcessDefinition(processName);
            // When both a definition and a hash are cached, the backend hash is read on every run
            // and compared; a missing definition, a missing hash or a mismatch triggers cachedXml.
            if (definition == null || BulbasaurSdkManager.getDefinitionMd5(processName) == null
                || !BulbasaurSdkManager.getDefinitionMd5(processName).equals(getBalbasaurEntityMd5(processName))) {
                cachedXml(processName);
            }
            Machine m = machineFactory.newInstance(processName, callback);
            definition = m.getDefinition();
            BizInfo bizInfo = definition.getExtNode(BizInfo.class);
            final Map<String, String[]> bizMap = new HashMap<String, String[]>();
            // Each BizInfo list becomes one bizMap entry keyed by the key attribute of its first
            // element, holding every element's value attribute in order; two elements with key "k"
            // and values "a" and "b" give k -> ["a","b"]. Null or empty lists add nothing.
            bizInfo.getBizInfoList().entrySet().forEach(element -> {
                List<BizInfo.BizInfoElement> list = element.getValue();
                if (list != null && list.size() > 0) {
                    String[] values = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        values[i] = list.get(i).getAttribute("value");
                    }
                    bizMap.put(list.get(0).getAttribute("key"), values);
                }
            });
            
            m.addContext("bizInfo", bizMap);
            if (param != null && !param.isEmpty()) {
                param.entrySet().forEach((e) -> m.addContext(e.getKey(), e.getValue()));
            }
            
            // The frequency count rises before run, so runs that fail are counted too.
            BulbasaurSdkManager.increaseProcessFrequency(processName);
        
            m.run();
        }
        catch (Exception e) {
            // On failure the callback gets executeFailed, the exception is logged and rethrown,
            // and resultInfo and executeSucessed are reached only when run returns normally.
            callback.executeFailed(data, e);
            log.error("执行出错：", e);
            throw e;
        }
        data.put("resultInfo", "执行成功");
        callback.executeSucessed(data);
    }
    
    public String getBalbasaurXml(String processName) throws Exception {
        return getPersit().getBalbasaurXml(processName);
    }
    
    private String getBalbasaurEntityMd5(String processName) throws Exception {
        return getPersit().getBalbasaurEntityMd5(processName);
    }
    
    @Override
    public void runBalbasaurXmlAsync(String processName, Map<String, Object> param, IpuCallBack callback) {
        IpuUtility.error("目前暂不支持异步调用！");
    }
    
    /**
     * Picks the IPersist bean matching the configured persist type and falls back to the IPU_MAP
     * bean for any other type. Once stored in persist the choice is not revisited, so a later
     * change to the configured type does not switch backends for this instance.
     */
    private IPersist getPersit() {
        if (persist == null) {
            if (IpuBalbasaurSdkConfig.getPersistType().equals(PersistType.IPU_CACHE)) {
                persist = SpringUtil.getBean(PersistClass.IPU_CACHE, IPersist.class);
            }
            else if (IpuBalbasaurSdkConfig.getPersistType().equals(PersistType.IPU_S3)) {
                persist = SpringUtil.getBean(PersistClass.IPU_S3, IPersist.class);
            }
            else if (IpuBalbasaurSdkConfig.getPersistType().equals(PersistType.IPU_LOCAL_FILE)) {
                persist = SpringUtil.getBean(PersistClass.IPU_LOCAL_FILE, IPersist.class);
            }
            else if (IpuBalbasaurSdkConfig.getPersistType().equals(PersistType.IPU_NO_SQL)) {
                persist = SpringUtil.getBean(PersistClass.IPU_NO_SQL, IPersist.class);
            }
            else if (IpuBalbasaurSdkConfig.getPersistType().equals(PersistType.IPU_NACOS)) {
                persist = SpringUtil.getBean(PersistClass.IPU_NACOS, IPersist.class);
            }
            else {
                persist = SpringUtil.getBean(PersistClass.IPU_MAP, IPersist.class);
            }
        }
        return persist;
    }
    
    /**
     * Refreshes one process: if the cached definition or hash is missing or differs from the
     * backend hash, the XML is read from the backend, parsed and cached; otherwise the cached
     * definition is put into place.
     */
    private boolean cachedXml(String processName) throws Exception {
        boolean cached = true;
        Definition definition = getBalbasaurDefinitionFromCache(processName);
        if (definition == null || BulbasaurSdkManager.getDefinitionMd5(processName) == null
            || !BulbasaurSdkManager.getDefinitionMd5(processName).equals(getBalbasaurEntityMd5(processName))) {
            definition = getBalbasaurDefinitionFromPersist(processName);
            // The hash cached here is the one read from the backend, not one recomputed from the
            // freshly parsed definition.
            String definitionMd5 = getBalbasaurEntityMd5(processName);
            BulbasaurSdkManager.cachedProcess(processName, definition, definitionMd5);
        }
        else {
            if (definition != null) {
                place.putIn(BulbasaurSdkManager.getProcessDefinition(processName));
            }
            else {
                cached = false;
            }
        }
        return cached;
    }
    
    private Definition getBalbasaurDefinitionFromCache(String processName) throws Exception {
        return BulbasaurSdkManager.getProcessDefinition(processName);
    }
    
    /**
     * Empty XML from the backend is reported with the persist type in the message, pointing at
     * backend configuration.
     */
    private Definition getBalbasaurDefinitionFromPersist(String processName) throws Exception {
        String xml = getBalbasaurXml(processName);
        if (StringUtil.isEmpty(xml)) {
            IpuUtility.error(processName + "没有在持久层找到对应的xml！请检查持久层配置！持久类型："+IpuBalbasaurSdkConfig.getPersistType());
        }
        return transXmlToDefinition(processName, xml);
    }
    
    /**
     * Shared by saving and by reloading from the backend, so both build their definitions through
     * the same dom4j read and parser call.
     */
    public Definition transXmlToDefinition(String processName, String xml) throws Exception {
        if (StringUtil.isEmpty(xml)) {
            IpuUtility.error(processName + "没有找到对应的xml！");
        }
        // 解析时不加载外部实体和外部DTD
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document xmlDocument = reader.read(new StringReader(xml));
        return parser.parser0(processName, 1, xmlDocument, true);
    }
    
}
