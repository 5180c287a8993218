package com.ai.ipu.bulbasaur.sdk;

import com.ai.ipu.bulbasaur.sdk.callback.IpuCallBack;

import java.util.Map;

/**
 * 
* <Description> 流程引擎接口<br>
* 
 */
public interface IBalbasaur {
	
	/**
	 * 校验xml
	 * @param xml
	 * @return
	 * @throws Exception
	 */
	public boolean validBalbasaurXml(String xml) throws Exception;
	
	/**
	 * 保存pirate-process.xml的方法
	 * @param xml
	 * @throws Exception
	 */
	public void saveBalbasaurXml(String xml) throws Exception;
	
	/**
	 * 执行流程引擎
	 * @param processName
	 * @param param
	 * @param callback
	 */
	public void runBalbasaurXml(String processName, Map<String, Object> param,IpuCallBack callback) throws Exception;
	
	/**
	 * In BalbasaurService this always fails through IpuUtility.error; asynchronous execution is
	 * not supported, so callers must use runBalbasaurXml.
	 */
	public void runBalbasaurXmlAsync(String processName, Map<String, Object> param, IpuCallBack callback);

	/**
	 * Returns the stored xml for the process name as the configured persistence layer holds it.
	 */
	public String getBalbasaurXml(String proName) throws Exception;
}
