/*
 * Persists a process's XML definition and its MD5 as configuration entries through a Spring bean
 * named ipuNacosServiceImpl, calling its push and pull methods by reflection. Entries use the same
 * process.xml and process.xml.md5 keys as the S3 store, all in one fixed group, and the bean is
 * looked up afresh on every call.
 */
package com.ai.ipu.bulbasaur.sdk.service;

import com.ai.ipu.bulbasaur.sdk.IPersist;
import com.ai.ipu.bulbasaur.sdk.util.BulbasaurSdkConstant.SUFFIX;
import com.ai.ipu.bulbasaur.sdk.util.SpringUtil;
import com.ai.ipu.utils.log.ILogger;
import com.ai.ipu.utils.log.IpuLoggerFactory;
import com.ai.ipu.utils.reflect.ReflectUtil;
import com.ai.ipu.utils.string.StringUtil;

import org.springframework.stereotype.Service;

@Service
public class IpuSpringNacosService implements IPersist{

  private static final ILogger log = IpuLoggerFactory.createLogger(IpuSpringNacosService.class);

  private static final String DEFAULT_GROUP = "DEFAULT_GROUP";
  private static final String IPU_SPRING_NACOS_SERVICE = "ipuNacosServiceImpl";
  private static final String SAVE_CONFIG_METHOD = "pushConfigToServer";
  private static final String TAKE_CONFIG_METHOD = "pullFromServer";
  /**
   * Passed as the third argument of each pull, matching the long parameter named in the explicit
   * signatures below.
   */
  private static final long DEFAULT_TIME_OUT = 1000L;

  @Override
  public void saveBalbasaurXml(String processName, String xml, String entityMd5)
      throws Exception {
    Object service = null;
    try {
      service = SpringUtil.getBean(IPU_SPRING_NACOS_SERVICE);
      log.debug("processName:" + processName + "\txml:" + xml);
      // The XML entry is pushed before the MD5 entry, so if the first push throws, the MD5 is
      // never written.
      ReflectUtil.invokeMethod(service, SAVE_CONFIG_METHOD,
          new Object[] {processName + SUFFIX.XML, DEFAULT_GROUP, xml});
      ReflectUtil.invokeMethod(service, SAVE_CONFIG_METHOD,
          new Object[] {processName + SUFFIX.XML + SUFFIX.MD5, DEFAULT_GROUP, entityMd5});
    } finally {
      service = null;
    }
  }

  @Override
  public String getBalbasaurXml(String processName) throws Exception {
    Object service = null;
    String xml = null;
    try {
      service = SpringUtil.getBean(IPU_SPRING_NACOS_SERVICE);
      // The parameter types are listed because the timeout argument is boxed to Long, while the
      // pull method is looked up with a primitive long parameter.
      xml = (String) ReflectUtil.invokeMethod(service, TAKE_CONFIG_METHOD,
          new Object[] {processName + SUFFIX.XML, DEFAULT_GROUP, DEFAULT_TIME_OUT},
          new Class[] {String.class, String.class, long.class});
      log.debug("processName:" + processName + "\txml:" + xml);
    } finally {
      service = null;
    }
    return xml;
  }

  @Override
  public String getBalbasaurEntityMd5(String processName) throws Exception {
    Object service = null;
    String md5 = null;
    try {
      service = SpringUtil.getBean(IPU_SPRING_NACOS_SERVICE);
      md5 = (String) ReflectUtil.invokeMethod(service, TAKE_CONFIG_METHOD,
          new Object[] {processName + SUFFIX.XML + SUFFIX.MD5, DEFAULT_GROUP,
              DEFAULT_TIME_OUT},
          new Class[] {String.class, String.class, long.class});
      log.debug("processName:" + processName + "\tmd5:" + md5);
    } finally {
      service = null;
    }
    // The pulled MD5 goes through StringUtil.replaceBlank, as the S3 store does with the same key,
    // while the XML getter returns its value unchanged.
    return StringUtil.replaceBlank(md5);
  }

}
