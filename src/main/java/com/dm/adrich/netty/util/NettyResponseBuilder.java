/*
 * Holds the outcome of one HTTP exchange: a response, its text, a failure cause and a success
 * flag. The fields are volatile so that values set by one thread can be seen by another. build
 * returns the text or the cause.
 */
package com.dm.adrich.netty.util;

import io.netty.handler.codec.http.HttpResponse;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * netty请求组装缓存类
 */
public class NettyResponseBuilder{	
	//响应对象
    private volatile HttpResponse pendingResponse;
    //响应内容
    private volatile String pendingContents;
    //异常模型
    private volatile Throwable cause;

	private volatile String content;
	//是否已构建
	private AtomicBoolean isBuild = new AtomicBoolean(false);
	//是否成功
	private volatile boolean success = false;
	
    public Object build() {
    	// getAndSet(true) atomically marks the result as built. Only the first call looks at
    	// success and returns the contents or the cause. Every later call returns pendingContents,
    	// which is null if no content was set.
    	if (isBuild.getAndSet(true)) {//是否已构建
    		return pendingContents;
    	} else {
    		if (success) {
    			return pendingContents;
    		} else {
    			return cause;
    		}
    	}
    }
    
    /**
     * Replaces any earlier contents instead of appending, just as setPendingContents does.
     */
    public void addContent(String contents){
    	
    	pendingContents = contents;
    }

	/**
	 * Returns the same field as getPendingContents.
	 */
	public String getContents() {
		return pendingContents;
	}

	public HttpResponse getPendingResponse() {
		return pendingResponse;
	}

	public void setPendingResponse(HttpResponse pendingResponse) {
		this.pendingResponse = pendingResponse;
	}

	public String getPendingContents() {
		return pendingContents;
	}

	public void setPendingContents(String pendingContents) {
		this.pendingContents = pendingContents;
	}

	public Throwable getCause() {
		return cause;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	
}
