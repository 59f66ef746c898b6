/*
 * Contract for sending one string request and returning its string reply.
 */
package com.dm.adrich.netty.client;

public interface NettySender {
	public String sendRequest(String request) throws Exception;
}
