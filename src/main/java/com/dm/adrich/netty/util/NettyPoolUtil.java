/*
 * Keeps a single process-wide registry of DMNettyChannelPool instances keyed by name. createPool
 * builds a pool from a config file, getPool looks one up, and closePool closes them all. The map
 * is a plain HashMap with no locking.
 */
package com.dm.adrich.netty.util;

import com.dm.adrich.netty.pool.DMNettyChannelPool;
import com.dm.adrich.netty.pool.NettyGlobalConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接池池工具
 */
public class NettyPoolUtil {

	/**
	 * The instance is created eagerly when the class loads.
	 */
	private static NettyPoolUtil nettyPool = new NettyPoolUtil();
	private Map<String, DMNettyChannelPool> poolMap = new HashMap<String, DMNettyChannelPool>();

	private NettyPoolUtil() {

	}

	/**
	 * 获取连接池工具实例
	 */
	public static NettyPoolUtil getInstance() {
		return nettyPool;
	}

	/**
	 * 创建一个连接池
	 * @param poolName
	 *            连接池的名称
	 * @param configFilePath
	 *            连接池的配置文件
	 * @return boolean true 创建成功,false 创建失败
	 */
	public boolean createPool(String poolName,String configFilePath) {
		// 如若容器中已存在该连接池，返回

		if (poolMap.get(poolName) != null) {
			// A duplicate name leaves the existing pool in place and reports failure.
			System.out.println("已经存在poolName = "+poolName);
			return false;
		}

		// 否则创建NettyGlobalConfig对象
		NettyGlobalConfig nGlobalConfig = null;
		try {
			// Any exception from reading the config returns false, the exception is dropped, and
			// nothing is registered.
			nGlobalConfig = new NettyGlobalConfig(configFilePath);
		} catch (Exception e) {
			// 配置文件读取或解析失败，创建失败
			return false;
		}
		// 创建Netty连接池
		DMNettyChannelPool dNettyPool = new DMNettyChannelPool(nGlobalConfig);

		//将要手动创建的连接池，加入到poolMap中，key：poolName;value dNettyPool
		poolMap.put(poolName, dNettyPool);

		return true;

	}

	/**
	 * 获取一个已经创建好的连接池，连接池必须是这个类创建的
	 * @param poolName
	 */
	public DMNettyChannelPool getPool(String poolName) {
		// 如果已经存在连接池,返回连接池
		if (poolMap.get(poolName) != null) {
			// An unknown name gets a printed notice and null.
			return poolMap.get(poolName);
		} else {
			System.out.println("不存在poolName = "+poolName);
			return null;
		}
	}

	/**
	 * 销燬连接池
	 */
	public void closePool() {
		for (Map.Entry<String, DMNettyChannelPool> entry : poolMap.entrySet()) {
			DMNettyChannelPool pool = entry.getValue();
			try {
				// An interrupted close is printed, and the loop continues with the remaining
				// pools.
				pool.close();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		poolMap.clear();
		// The map is set to null here, so closePool must be the last call; createPool or getPool
		// afterwards would throw NullPointerException.
		poolMap = null;
	}
	



}
