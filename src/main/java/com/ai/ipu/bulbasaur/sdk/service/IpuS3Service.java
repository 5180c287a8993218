/*
 * Stores and reads a process's XML definition and its MD5 in an S3-style file store, reached only
 * through reflection on class and method names. Each method first resolves a file-system client
 * and a bucket from the configured connection name and directory. It then uploads or downloads
 * objects named after the process. Saving writes the XML object before the MD5 object, and the two
 * getters read them back independently.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.config.IpuBalbasaurSdkConfig;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant.SUFFIX;
import com.ai.ipu.utils.file.FileUtil;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.reflect.ReflectUtil;
import com.ai.ipu.utils.string.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.springframework.stereotype.Service;

@Service
public class IpuS3Service implements IPersist {

  private static final ILogger log = IpuLoggerFactory.createLogger(IpuS3Service.class);

  @Override
  public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception {
    String fileName = null;
    // The client and the store description are looked up by the same connection name on every
    // call; this class keeps nothing between calls.
    Object fs = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getFsClient",
        new String[] {IpuBalbasaurSdkConfig.getConnName()});
    Object dfsEntity = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory",
        "getDfsEntity", new String[] {IpuBalbasaurSdkConfig.getConnName()});
    // The bucket entity takes the DFS and region names from the store description, and its bucket
    // name is derived from the configured directory.
    Object bucket = ReflectUtil.newInstance("com.ai.ipu.dfs.s3.entity.BucketEntity");
    ReflectUtil.invokeMethod(bucket, "setDfsName",
        new String[] {(String) ReflectUtil.invokeMethod(dfsEntity, "getDfsName", new String[0])});
    ReflectUtil.invokeMethod(bucket, "setBucketName",
        new String[] {getValidBucketName(IpuBalbasaurSdkConfig.getDirectory())});
    ReflectUtil.invokeMethod(bucket, "setRegionName",
        new String[] {(String) ReflectUtil.invokeMethod(dfsEntity, "getRegionName", new String[0])});
    ByteArrayInputStream bais = null;
    try {
      log.debug("processName:" + processName + "\txml:" + xml);
      // fileName is set before each upload so the catch block's error log names the object that
      // was being written when the failure happened.
      fileName = processName + SUFFIX.XML;
      bais = new ByteArrayInputStream(xml.getBytes("UTF-8"));
      // The length argument is the UTF-8 byte count, not the character count: for the text "é" it
      // is 2, not 1. The parameter types are given explicitly because the boxed length is an
      // Integer, while the signature sought takes a long.
      ReflectUtil.invokeMethod(fs, "uploadFile",
          new Object[] {bucket, bais, xml.getBytes("UTF-8").length, fileName, "text/plain"},
          new Class[] {bucket.getClass(), InputStream.class, long.class, String.class,
              String.class});
      log.debug(fileName + " save finished.");
      // The first stream is closed here because bais is reassigned next; the finally block only
      // closes whichever stream bais last held.
      bais.close();
      // The MD5 object sits beside the XML with an extra suffix, for example order.xml.md5 for
      // process order. If the XML upload throws, this upload is never attempted.
      fileName = processName + SUFFIX.XML + SUFFIX.MD5;
      log.debug("processName:" + processName + "\tmd5:" + entityMd5);
      bais = new ByteArrayInputStream(entityMd5.getBytes("UTF-8"));
      ReflectUtil
          .invokeMethod(fs, "uploadFile",
              new Object[] {bucket, bais, entityMd5.getBytes("UTF-8").length, fileName,
                  "text/plain"},
              new Class[] {bucket.getClass(), InputStream.class, long.class, String.class,
                  String.class});
      log.debug(fileName + " save finished.");
    } catch (Exception e) {
      log.error(fileName + " save error:", e);
      throw e;
    } finally {
      if (bais != null) {
        bais.close();
      }
    }
  }

  @Override
  public String getBalbasaurXml(String processName) throws Exception {
    String xmlFileName = processName + SUFFIX.XML;
    Object fs = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getFsClient",
        new String[] {IpuBalbasaurSdkConfig.getConnName()});
    Object dfsEntity = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory",
        "getDfsEntity", new String[] {IpuBalbasaurSdkConfig.getConnName()});
    Object bucket = ReflectUtil.newInstance("com.ai.ipu.dfs.s3.entity.BucketEntity");
    ReflectUtil.invokeMethod(bucket, "setDfsName",
        new String[] {(String) ReflectUtil.invokeMethod(dfsEntity, "getDfsName", new String[0])});
    ReflectUtil.invokeMethod(bucket, "setBucketName",
        new String[] {getValidBucketName(IpuBalbasaurSdkConfig.getDirectory())});
    ReflectUtil.invokeMethod(bucket, "setRegionName",
        new String[] {(String) ReflectUtil.invokeMethod(dfsEntity, "getRegionName", new String[0])});
    InputStream in = null;
    String xml = null;
    try {
      in = (InputStream) ReflectUtil.invokeMethod(fs, "downloadFile",
          new Object[] {bucket, xmlFileName}, new Class[] {bucket.getClass(), String.class});
      // The whole download is read into one string, and the stream is closed in finally even if
      // reading fails.
      xml = FileUtil.readFile(in);
      log.debug("processName:" + processName + "\txml:" + xml);
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return xml;
  }

  @Override
  public String getBalbasaurEntityMd5(String processName) throws Exception {
    String md5FileName = processName + SUFFIX.XML + SUFFIX.MD5;
    Object fs = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory", "getFsClient",
        new String[] {IpuBalbasaurSdkConfig.getConnName()});
    Object dfsEntity = ReflectUtil.invokeStaticMethod("com.ai.ipu.dfs.s3.IpuDfsFactory",
        "getDfsEntity", new String[] {IpuBalbasaurSdkConfig.getConnName()});
    Object bucket = ReflectUtil.newInstance("com.ai.ipu.dfs.s3.entity.BucketEntity");
    ReflectUtil.invokeMethod(bucket, "setDfsName",
        new String[] {(String) ReflectUtil.invokeMethod(dfsEntity, "getDfsName", new String[0])});
    ReflectUtil.invokeMethod(bucket, "setBucketName",
        new String[] {getValidBucketName(IpuBalbasaurSdkConfig.getDirectory())});
    ReflectUtil.invokeMethod(bucket, "setRegionName",
        new String[] {(String) ReflectUtil.invokeMethod(dfsEntity, "getRegionName", new String[0])});
    InputStream in = null;
    String md5 = null;
    try {
      in = (InputStream) ReflectUtil.invokeMethod(fs, "downloadFile",
          new Object[] {bucket, md5FileName}, new Class[] {bucket.getClass(), String.class});
      md5 = FileUtil.readFile(in);
      log.debug("processName:" + processName + "\tmd5:" + md5);
    } finally {
      if (in != null) {
        in.close();
      }
    }
    // Unlike getBalbasaurXml, the downloaded MD5 text is passed through StringUtil.replaceBlank
    // before it is returned.
    return StringUtil.replaceBlank(md5);
  }

  /**
   * Removes every forward slash and backslash, so a directory such as /data/flow/ becomes the
   * bucket name dataflow; a null directory throws NullPointerException.
   */
  private String getValidBucketName(String bucketName) {
    return bucketName.replace("/", "").replace("\\", "");
  }
}
