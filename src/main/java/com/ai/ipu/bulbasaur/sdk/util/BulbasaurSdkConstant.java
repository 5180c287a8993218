/*
 * Groups the string constants shared by the persistence services: cache algorithm names,
 * persistence type names with matching bean names, and object-name suffixes.
 */
package com.ai.ipu.bulbasaur.sdk.util;

public interface BulbasaurSdkConstant {

  class CacheAlgorithm {

    public static final String FIFO = "FIFO";
    public static final String USE_FREQUENCY = "FREQUENCY";

  }

  class PersistType {

    public static final String IPU_CACHE = "ipu-cache";
    public static final String IPU_S3 = "ipu-s3";
    public static final String IPU_MAP = "jvm";
    public static final String IPU_LOCAL_FILE = "file";
    public static final String IPU_NO_SQL = "ipu-nosql";
    public static final String IPU_NACOS = "ipu-spring-nacos";

  }

  class PersistClass {

    public static final String IPU_CACHE = "ipuCacheService";
    public static final String IPU_S3 = "ipuS3Service";
    public static final String IPU_MAP = "ipuMapService";
    public static final String IPU_LOCAL_FILE = "ipuLocalFileService";
    public static final String IPU_NO_SQL = "ipuNosqlService";
    public static final String IPU_NACOS = "ipuSpringNacosService";

  }

  /**
   * Appended in XML then MD5 order, so a process's checksum is stored under name.xml.md5.
   */
  class SUFFIX{
    public static final String MD5 = ".md5";
    public static final String XML = ".xml";
  }
}
