/*
 * Single callback reporting a request's success flag, code, item count and error.
 */
package com.branevel.haitao.network.object;

/**
 * 网络数据接口类
 */

public interface ObjectHttpResponseHandler {

	public void onResult(Boolean bReslut, int retCode, int totalCount, Throwable throwable);
	
}
