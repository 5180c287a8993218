/*
 * Store contract keyed by process name: one save writes both the xml and its md5, and each getter
 * reads one of them back.
 */
package com.ai.ipu.bulbasaur.sdk;

/**
 * 
* <Description> 流程持久层接口：保存、读取xml内容和流程实体的md5<br>
* 
 */
public interface IPersist {

	public void saveBalbasaurXml(String processName, String xml, String entityMd5) throws Exception;

	public String getBalbasaurXml(String processName) throws Exception;

	public String getBalbasaurEntityMd5(String processName) throws Exception;
}
