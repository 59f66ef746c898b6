/*
 * Gives each caller a NettyClientSender bound to the pool registered under the given name.
 */
package com.dm.adrich.netty.client;

public class NettyClientSendFactory {

	public NettySender createNettySender(String poolName) {
		return new NettyClientSender(poolName);
	}

}
