package com.ai.ipu.bulbasaur.sdk.util;

import com.tmall.pokemon.bulbasaur.core.Place;
import com.tmall.pokemon.bulbasaur.core.model.Definition;

import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * The SDK's cache of parsed processes: the Definition and its md5 by process name, and how often
 * each process has run.
 */
public class BulbasaurSdkManager {
    
    /**
     * These maps are static, so they outlive a closed context and are shared by every context in
     * the JVM.
     */
    private static final Map<String, Definition> definitions = Collections.synchronizedMap(new HashMap<String, Definition>());
    
    private static final Map<String, String> definitionMd5s = Collections.synchronizedMap(new HashMap<String, String>());
    
    private static final Map<String, Long> frequencies = Collections.synchronizedMap(new HashMap<String, Long>());
    
    /**
     * The name attribute of the root element; external entities and DTDs are not loaded.
     */
    public static String getProcessName(String xml) throws DocumentException {
        // A root without a name attribute gives null, and text that is not xml throws
        // DocumentException.
        return SAXReader.createDefault().read(new StringReader(xml)).getRootElement().attributeValue("name");
    }
    
    /**
     * Caches the definition and its md5, and puts the definition into the engine's Place, where
     * the Machine that MachineFactory creates finds it.
     */
    public static void cachedProcess(String processName, Definition definition, String definitionMd5) {
        definitions.put(processName, definition);
        definitionMd5s.put(processName, definitionMd5);
        // This needs a refreshed context, because SpringUtil is empty before then.
        SpringUtil.getBean("place", Place.class).putIn(definition);
    }
    
    public static Definition getProcessDefinition(String processName) {
        return definitions.get(processName);
    }
    
    public static String getDefinitionMd5(String processName) {
        return definitionMd5s.get(processName);
    }
    
    public static void increaseProcessFrequency(String processName) {
        // The first run stores 1 and each later run adds 1, so three runs give 3; merge on a
        // synchronized map runs under its lock, so no count is lost.
        frequencies.merge(processName, 1L, Long::sum);
    }
}
