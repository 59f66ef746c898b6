/*
 * Builds a new NettySender for the named pool through a fresh NettyClientSendFactory on each call,
 * with nothing cached.
 */
package com.dm.adrich.netty.util;

import com.dm.adrich.netty.client.NettyClientSendFactory;
import com.dm.adrich.netty.client.NettySender;

public class NettySenderUtil {
	
	/**
	 * 创建netty请求发送实例
	 * @param poolName
	 * @throws Exception
	 */
	public static NettySender getNettySender(String poolName) throws Exception{
		return new NettyClientSendFactory().createNettySender(poolName);
	}
}
