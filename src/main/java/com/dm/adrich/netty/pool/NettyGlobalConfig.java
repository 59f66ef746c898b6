/*
 * Holds the client pool settings loaded from an INI-style file through IniFileReader, passing the
 * field defaults as fallbacks. Each hostInfo entry has the form hostIP:port:maxActive and is
 * parsed into two structures. The first is a list of per-host maps, read by the pool at startup
 * and for forced connects. The second is a map from hostIP:port to maxActive, used to size the
 * per-route permits. A malformed entry makes construction fail.
 */
package com.dm.adrich.netty.pool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NettyGlobalConfig {

    private List<Map>                           hostInfoList        = null;
    private Map<String, Integer>                hostInfoMap         = null;
    /**
     * Sets the total number of startup slots; the per-host maxActive values must sum to no more
     * than this.
     */
    private int                                 maxActive           = 3000;
    private int                                 maxIdleTime         = 3000;
    /**
     * The pool uses this as the wait in ms for a free channel when isWaiting is set, not as the
     * socket connect timeout.
     */
    private int                                 connectTimeout      = 8000;
    /**
     * Sets the thread count of the pool's NioEventLoopGroup.
     */
    private int                                 maxELThead          = 100;
    /**
     * When true, a request that finds no pooled channel opens a one-off connection.
     */
    private boolean                             forceConnet         = false;
    /**
     * When true, getChannel waits up to connectTimeout for a channel instead of returning null at
     * once.
     */
    private boolean                             isWaiting           = false;

    public NettyGlobalConfig(String confFileName) throws Exception {

        try {
            init(confFileName);
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown so that a bad config aborts construction.
            throw e;
        }
    }

    /*
     * 初始化配置信息
     */
    private void init(String confFileName) throws Exception {
        IniFileReader iniReader = new IniFileReader(confFileName);
        maxActive = iniReader.getIntValue("maxActive", maxActive);
        // The config key is maxIdle, while the field is maxIdleTime.
        maxIdleTime = iniReader.getIntValue("maxIdle", maxIdleTime);
        connectTimeout = iniReader.getIntValue("connectTimeout", connectTimeout);
        maxELThead = iniReader.getIntValue("maxELThead",maxELThead);
        forceConnet = iniReader.getBoolValue("forceConnet", forceConnet);
        isWaiting = iniReader.getBoolValue("isWaiting", isWaiting);
        String[] hostInfo = iniReader.getValues("hostInfo");
        // Without hostInfo values, hostInfoList and hostInfoMap stay null and the pool starts no
        // connections.
        if (hostInfo != null) {
            hostInfoList = parseHostInfo(hostInfo);
        }
    }

    /*
     * 解析主机连接信息
     */
    private List parseHostInfo(String[] sServers) throws Exception {

        List<Map> list = null;
        Map<String, Integer> allMap = null;

        if (sServers != null) {
            list = new ArrayList<Map>();
            allMap = new HashMap<String, Integer>();
            for (int i = 0; i < sServers.length; i++) {
                Map map = new HashMap();
                String[] parts = sServers[i].split("\\:", 3);
                if (parts.length != 3) {
                    throw new Exception("the value of item \"host info\" is invalid, the correct format is hostIP:port:maxActive");
                }
                
                map.put("hostIP", parts[0]);
                // The port stays a String; the pool parses it when it connects.
                map.put("port", parts[1]);
                // maxActive is stored as an Integer, and the pool casts it back.
                map.put("maxActive", new Integer(parts[2]));
                // Duplicate hostIP:port entries overwrite each other in this map but all remain in
                // the list.
                allMap.put(parts[0] +":"+parts[1], new Integer(parts[2]));
                list.add(map);
            }

        }
        // Sets hostInfoMap as a side effect of parsing.
        hostInfoMap = allMap;
        return list;

    }

    public List<Map> getHostInfoList() {
        return hostInfoList;
    }

    public void setHostInfoList(List<Map> hostInfoList) {
        this.hostInfoList = hostInfoList;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getMaxIdleTime() {
        return maxIdleTime;
    }

    public void setMaxIdleTime(int maxIdleTime) {
        this.maxIdleTime = maxIdleTime;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

	public int getMaxELThead() {
		return maxELThead;
	}

	public void setMaxELThead(int maxELThead) {
		this.maxELThead = maxELThead;
	}

	public boolean isForceConnet() {
		return forceConnet;
	}

	public void setForceConnet(boolean forceConnet) {
		this.forceConnet = forceConnet;
	}

	public Map<String, Integer> getHostInfoMap() {
		return hostInfoMap;
	}

	public void setHostInfoMap(Map<String, Integer> hostInfoMap) {
		this.hostInfoMap = hostInfoMap;
	}

	public boolean isWaiting() {
		return isWaiting;
	}

	public void setWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}

    
}
