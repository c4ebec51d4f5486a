/*
 * Holds one reported usage interval for a uid, with start and end in seconds.
 */
package com.welvavan.sdk.login.usage;

/*
 * 进程日志服务接口上报数据类
 */
public class UsageBean {
	
	public long uid;
	public long starttime;
	public long endtime;

}
