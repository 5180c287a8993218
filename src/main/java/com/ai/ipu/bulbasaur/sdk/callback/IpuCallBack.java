/*
 * Hooks that a process run reports to. The tests expect beginExecute first, then exactly one of
 * the other two.
 */
package com.ai.ipu.bulbasaur.sdk.callback;

import java.util.Map;

/**
 * 
* <Description> 流程执行回调接口<br>
* 
 */
public interface IpuCallBack {

	public void beginExecute(Map<String, Object> data);

	public void executeSucessed(Map<String, Object> data);

	public void executeFailed(Map<String, Object> data, Exception e);
}
