/*
 * Callback contract that delivers a string reply together with an error code and a throwable.
 */
package com.branevel.haitao.network.object;

public interface StringHttpResponseHandler{
	public void onResult(String resp,int errerCode,Throwable error);
}
