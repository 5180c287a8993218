/*
 * Stores each process as two files under the configured directory: the XML under processName plus
 * the XML suffix, and the hash under the same name with the MD5 suffix appended. Every path goes
 * through resolveFileName, which rejects names that resolve outside that directory, before
 * anything is read or written. Both readers pass the file content through StringUtil.replaceBlank
 * before returning it.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant.SUFFIX;
import com.ai.ipu.utils.file.FileUtil;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.springframework.stereotype.Service;

/**
 * 采用本地文件保存pirate-process.xml中xml内容和流程实体的hashcode
 */
@Service
public class IpuLocalFileService implements IPersist {
    private static final ILogger log = IpuLoggerFactory.createLogger(IpuLocalFileService.class);
    /***
     * 保存pirate-process.xml中xml内容和流程实体的hashcode到指定的文件夹中
     * 
     * @param processName
     * @param xml
     * @param entityMd5
     * @throws Exception
     */
    @Override
    public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
        String fileName = null;
        ByteArrayInputStream bais = null;
        try {
            // The XML file is written before the hash file; if the second write fails the new XML
            // is already on disk beside the old hash.
            fileName = resolveFileName(processName, SUFFIX.XML);
            log.debug("processName:" + processName + "\txml:" + xml);
            bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            FileUtil.writeFile(bais, fileName);
            log.debug(fileName + " save finished.");            
            
            
            fileName = resolveFileName(processName, SUFFIX.XML + SUFFIX.MD5);
            log.debug("processName:" + processName + "\tmd5:" + entityMd5);
            bais = new ByteArrayInputStream(entityMd5.getBytes("UTF-8"));
            FileUtil.writeFile(bais, fileName);            
            log.debug(fileName + " save finished.");
        }
        catch (Exception e) {
            // fileName is reassigned before the second write, so the logged name shows which of
            // the two files failed.
            log.error(fileName + " save error:", e);
            throw e;
        }
        finally {
            if (bais != null) {
                bais.close();
            }
        }
    }
    
    /**
     * 
     * 描述 : 获取流程模型文件内容
     * @param processName
     */
    @Override
    public String getBalbasaurXml(String processName) throws Exception {
        String xmlFileName = resolveFileName(processName, SUFFIX.XML);
        // A missing file raises FileNotFoundException from the constructor, so in stays null and
        // the finally closes nothing.
        FileInputStream in = null;
        String xml = null;
        try {
            in = new FileInputStream(new File(xmlFileName));
            xml = FileUtil.readFile(in);
            log.debug("读取文件:"+xmlFileName+"\txml:" + xml);
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return StringUtil.replaceBlank(xml);
    }
    
    @Override
    public String getBalbasaurEntityMd5(String processName) throws Exception {
        String hashcodeFileName = resolveFileName(processName, SUFFIX.XML + SUFFIX.MD5);
        FileInputStream in = null;
        String md5 = null;
        try {
            in = new FileInputStream(new File(hashcodeFileName));
            md5 = FileUtil.readFile(in);
            log.debug("读取文件:"+hashcodeFileName+"\tmd5:" + md5);
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return StringUtil.replaceBlank(md5);
    }
    
    /**
     * Joins directory, processName and suffix by plain concatenation, then checks the canonical
     * target lies under base, the canonical parent of directory + "x"; for "/data/flow/" base is
     * "/data/flow", and a processName of "../etc/p" resolves under "/data/etc" and raises
     * IOException. Without a trailing separator, "/data/flow" gives base "/data" and the file
     * lands as "/data/flowp" plus suffix.
     */
    private static String resolveFileName(String processName, String suffix) throws IOException {
        String directory = IpuBalbasaurSdkConfig.getDirectory();
        String fileName = directory + processName + suffix;
        File base = new File(directory + "x").getCanonicalFile().getParentFile();
        File target = new File(fileName).getCanonicalFile();
        if (base == null || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("流程文件路径不在配置目录中:" + fileName);
        }
        return fileName;
    }
    
}
