package com.quanorix.xiaonei.sunfarm;

/**
 * A single game request that can be run.
 */
public interface Action {
	/**
	 * 执行动作
	 * 
	 * @throws Exception
	 */
	public void execute() throws Exception;
}
