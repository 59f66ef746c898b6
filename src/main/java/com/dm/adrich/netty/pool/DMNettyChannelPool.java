/*
 * Manages pooled Netty client connections to configured hosts and caps connections per host:port
 * with semaphores. The constructor builds the bootstrap and creates one permit semaphore per
 * configured route. It then spreads the configured maxActive slots randomly across the hosts and
 * starts a ChannelCreateThread for each filled slot. Live channels wait in a blocking queue:
 * getChannel takes one out, the inbound handler returns it after a reply, and removeChannel drops
 * it and frees its permit on close. Forced connections bypass the permits and are marked, so they
 * are never queued and never release a permit.
 */
package com.dm.adrich.netty.pool;

import com.dm.adrich.netty.client.NettyResponseFuture;
import com.dm.adrich.netty.util.NettyResponseFutureUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class DMNettyChannelPool {
    protected static final Logger         log                           = Logger.getLogger(DMNettyChannelPool.class);

    /**
     * Holds channels that are ready for a request; a channel stays out of the queue while it
     * carries one.
     */
    private LinkedBlockingQueue<Channel> poolChannels = null;
    /**
     * Maps each host:port key to a semaphore whose permits bound how many non-forced connections
     * that route may hold at once.
     */
    private ConcurrentMap<String, Semaphore>maxPerRoute = null;
    private int                             connectTimeOutInMilliSecondes;
    private int                             maxIdleTimeInMilliSecondes;
    private boolean                         forceConnect;
    /**
     * Permit count for routes that have no entry in the config map.
     */
    private static final int                DEFAULT_MAX_PER_ROUTE         = 10;
    private EventLoopGroup group = null;
    private Bootstrap                       clientBootstrap               = null;
    private static final String             COLON                         = ":";
    private NettyGlobalConfig               nGlobalConfig                 = null;

	public DMNettyChannelPool (NettyGlobalConfig nGlobalConfig){
        this.nGlobalConfig    = nGlobalConfig;
        this.maxIdleTimeInMilliSecondes = nGlobalConfig.getMaxIdleTime();
        this.connectTimeOutInMilliSecondes = nGlobalConfig.getConnectTimeout();
        this.maxPerRoute               = new ConcurrentHashMap<String, Semaphore>();
        this.poolChannels              = new LinkedBlockingQueue<Channel>();
		this.forceConnect              = nGlobalConfig.isForceConnet();
        // getBootstrap also creates the event loop group that isClosed checks, so it has to run
        // before any creation thread starts.
        clientBootstrap = getBootstrap();
        System.out.println("NettyGlobalConfig.getHostInfoMap() = " + nGlobalConfig.getHostInfoMap());
       
		if (nGlobalConfig.getHostInfoMap() != null) {
			Iterator<Entry<String, Integer>> itr = nGlobalConfig.getHostInfoMap().entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<String, Integer> entity = itr.next();
				// These keys come from the config text hostIP:port, while getKey builds keys from
				// the resolved IP. They therefore match only when the config gives hosts as IP
				// literals.
				this.maxPerRoute.put(entity.getKey(), new Semaphore(entity.getValue().intValue()));
			}
		}
		
		//随机初始化配置项内所有的连接数
		if (nGlobalConfig.getHostInfoList() != null) {
            // Provides one slot per configured maxActive. Each slot gets at most one host, and
            // empty slots start no thread.
            String[] allHostArr = new String[nGlobalConfig.getMaxActive()];
            for (Map map : nGlobalConfig.getHostInfoList()) {
                String hostInfo = map.get("hostIP")+COLON+map.get("port");
                log.info("hostInfo ="+hostInfo);
                //获取配置项内的最大连接数
                int num = (Integer)map.get("maxActive");
                log.info("hostInfo  num="+num);
                //随机初始化连接数
                createRandomArray(allHostArr,num,0,hostInfo);
            }
            // Scanning the slots in array order starts the threads in a shuffled host order.
            for(String hostInfo:allHostArr){
                if (hostInfo == null) {
                    continue;
                }
                String[] hostArr = hostInfo.split(COLON);
                InetSocketAddress route = new InetSocketAddress(hostArr[0], Integer.parseInt(hostArr[1]));
                //线程创建连接
                ChannelCreateThread cct = new ChannelCreateThread(route, false, this);
                cct.start();
            }
			
		}
        
        
	}
    
    //把主机信息随机放入数组的空位，直到放满 num 个
    //参数：目标数组，目标数量，目前计数，主机信息
    public void createRandomArray(String[] wArr,int num,int count,String hostInfo){
        if (count == num) {
            return;
        }
        //随机获取下标
        int cIndex = (int)(Math.random()*nGlobalConfig.getMaxActive());
        if (wArr[cIndex] == null) {
            wArr[cIndex] = hostInfo;
            count++;
        }
        createRandomArray(wArr, num, count, hostInfo);
    }
    
	public final Bootstrap getBootstrap() {
		// Replaces the group field on every call; the constructor calls this once.
		group = new NioEventLoopGroup(nGlobalConfig.getMaxELThead());
		Bootstrap b = new Bootstrap();
		b.group(group).channel(NioSocketChannel.class);
		b.handler(new ClientChannelInitializer(this));
		b.option(ChannelOption.SO_KEEPALIVE, true);
		b.option(ChannelOption.TCP_NODELAY, true);
		b.option(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 640 * 1024);
		b.option(ChannelOption.SO_SNDBUF, 1024 * 1024);
		b.option(ChannelOption.SO_RCVBUF, 1024 * 1024);
		// The connect timeout is fixed at ten minutes (600000 ms). The configured connectTimeout
		// is used only as the wait inside getChannel.
		b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10 * 60 * 1000);
		b.option(ChannelOption.SO_REUSEADDR, true);
		// SO_LINGER 0 makes close reset the connection instead of lingering.
		b.option(ChannelOption.SO_LINGER, 0);
		b.option(ChannelOption.WRITE_BUFFER_LOW_WATER_MARK, 128 * 1024);
		b.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);

		return b;
	}

	/**
	 * Opens a one-off connection to a random configured host and writes the request once
	 * connected. It returns true as soon as a connect future exists, not when the write succeeds.
	 */
	public boolean sendRequestUseNewChannel(final String request, NettyResponseFuture responseFuture) {
		//随机创建channel
        int cIndex = (int) (Math.random()*nGlobalConfig.getHostInfoList().size());
        Map map = nGlobalConfig.getHostInfoList().get(cIndex);
        // The port is stored as a String in the host map, so it is parsed here.
        InetSocketAddress route = new InetSocketAddress((String)map.get("hostIP"),Integer.parseInt( (String)map.get("port")));
		// With forceConnect true, the connect goes ahead even when the route has no free permit.
		// Only that fallback path marks the channel as forced.
		ChannelFuture future = createChannelFuture(route, true);
		if (future != null) {
			// The response future is attached before the write so the handler can complete it when
			// the reply arrives.
			NettyResponseFutureUtil.attributeResponse(future.channel(), responseFuture);
			NettyResponseFutureUtil.attributeRoute(future.channel(), route);
			//发送请求
			future.addListener(new ChannelFutureListener() {
				public void operationComplete( ChannelFuture future) throws Exception {
					if (future.isSuccess()) {
						future.channel().closeFuture().addListener(new ChannelFutureListener() {
							public void operationComplete( ChannelFuture future) throws Exception {
							}
						});
						// CLOSE_ON_FAILURE closes the channel if the write fails.
						future.channel().writeAndFlush(request).addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
                    } else {
                        // failed to create Connection
                        log.info(future.channel() + " connect failed, exception: " + future.cause());
                        NettyResponseFutureUtil.cancel(future.channel(), future.cause());
                        // Forced channels never took a permit, so only non-forced channels release
                        // one.
                        if (!NettyResponseFutureUtil.getForceConnect(future.channel())) {
                            releaseCreatePerRoute(future.channel());
                        }
                    }
				}
			});
			return true;
		}
		return false;

	}

	/**
	 * Re-queues a channel so getChannel can hand it out. Forced channels and inactive channels are
	 * not queued.
	 */
	public void returnChannel(Channel channel) {

		if (NettyResponseFutureUtil.getForceConnect(channel)) {
			return;
		}

		if (channel != null && channel.isActive()) {
			this.poolChannels.offer(channel);
		}
	}

	/**
	 * Removes every queued channel, closes them together and waits, then shuts down the event loop
	 * group. That shutdown makes isClosed return true, which ends the creation threads' loops.
	 */
	public void close() throws InterruptedException {
		ChannelGroup channelGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
		for (Channel channel : this.poolChannels) {
			removeChannel(channel, null);
			channelGroup.add(channel);
		}
		channelGroup.close().sync();
		group.shutdownGracefully();
	}

	public boolean isClosed() {
		return group.isShuttingDown();
	}

	public void removeChannel(Channel channel,Throwable cause) {
		// The route comes from the remote address, so the channel must have connected. close
		// passes a null cause.
		InetSocketAddress route = (InetSocketAddress) channel.remoteAddress();
		String key = getKey(route);
		NettyResponseFutureUtil.cancel(channel,cause);
		if (!NettyResponseFutureUtil.getForceConnect(channel)) {
			if (this.poolChannels.remove(channel)) {
				log.info(channel + " removed");
			}
			// Releases the permit taken when the channel was created; forced channels took none.
			getAllowCreatePerRoute(key).release();
		}
	}

	/**
	 * Polls the queue, discards inactive channels and returns the first active one. If none is
	 * found and isWaiting is set, it blocks up to connectTimeout ms (8000 by default) for a
	 * channel returned by a handler or a creation thread. It returns null on timeout or when that
	 * channel is inactive.
	 */
	public Channel getChannel(boolean isWaiting) throws Exception {
		Channel channel = this.poolChannels.poll();
		log.info("channel11111111111111 = "+poolChannels.size());
		while (channel != null && !channel.isActive()) {
			channel = this.poolChannels.poll();
		}

		if (channel != null && channel.isActive()) {
			return channel;
		}else{
			if (!isWaiting) {
				return null;
			}else{
				log.info("需要等待的channel = "+poolChannels.size());
				channel = this.poolChannels.poll(this.connectTimeOutInMilliSecondes,
								TimeUnit.MILLISECONDS);
				if(channel != null && channel.isActive()){
					return channel;
				}else{
					log.info("obtain channel from pool timeout");
					return null;
				}
			}
		}

	}

	public Channel getChannel() throws Exception {

		return getChannel(false);
	}

	/**
	 * Connects to the route, pools the channel on success and reconnects when the channel closes
	 * or the connect fails. A reconnect is started both by the close listener and by the call that
	 * follows the blocking wait on the close future.
	 */
	private void createNewChannel(final InetSocketAddress route, final boolean forceConnect) {
		ChannelFuture future = createChannelFuture(route, forceConnect);
		if (future != null) {
			NettyResponseFutureUtil.attributeRoute(future.channel(), route);
            future.addListener(new ChannelFutureListener() {
				public void operationComplete( ChannelFuture future) throws Exception {
					if (future.isSuccess()) {
						// connect success
						future.channel().closeFuture().addListener(new ChannelFutureListener() {
							public void operationComplete(ChannelFuture future) throws Exception {
								// connect closed
								log.info("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww" + future.channel() +
												" closed, exception: " + future.cause());

								 log.error("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww" + future.channel() +
								 " closed", future.cause());

								removeChannel(future.channel(),future.cause());
								createNewChannel(route, forceConnect);
							}
						});
						if (future.channel().isActive()) {
							log.info("创建成功！！");
							//获取新连接成功,放回连接池
							returnChannel(future.channel());
							log.info("创建的连接数为  = " + poolChannels.size());
						}else{
							future.cause().printStackTrace();
                            createNewChannel(route, forceConnect);
						}
					} else {
						log.info(future.channel() + " connect failed, exception: " + future.cause());
						NettyResponseFutureUtil.cancel(future.channel(), future.cause());
						if (!NettyResponseFutureUtil.getForceConnect(future.channel())) {
							releaseCreatePerRoute(future.channel());
						}
                        createNewChannel(route, forceConnect);
					}
				}
			});
			try {
				future.channel().closeFuture().sync();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
            createNewChannel(route, forceConnect);
		}
	}

	/**
	 * Uses the route stored on the channel by attributeRoute, because a channel whose connect
	 * failed has no remote address.
	 */
	public void releaseCreatePerRoute( Channel channel) {
		InetSocketAddress route = NettyResponseFutureUtil.getRoute(channel);
		getAllowCreatePerRoute(getKey(route)).release();
	}

	/**
	 * Lazily creates a semaphore with DEFAULT_MAX_PER_ROUTE permits for an unknown key.
	 * putIfAbsent makes concurrent callers share one instance and discards the losing caller's new
	 * semaphore.
	 */
	private Semaphore getAllowCreatePerRoute(String key) {
		log.info("wwwwwwwwwwwwwwwwwwwkey = " + key);
		Semaphore allowCreate = this.maxPerRoute.get(key);
		if (allowCreate == null) {
			Semaphore newAllowCreate = new Semaphore(DEFAULT_MAX_PER_ROUTE);
			allowCreate = this.maxPerRoute.putIfAbsent(key, newAllowCreate);
			if (allowCreate == null) {
				allowCreate = newAllowCreate;
			}

		}
		return allowCreate;
	}

	private String getKey(InetSocketAddress route) {

		// Keys use the resolved IP, so a hostname route and an IP route to the same host share one
		// semaphore.
		return route.getAddress().getHostAddress() + COLON + route.getPort();
	}
    
    /**
     * Takes a permit first and connects synchronously, giving the permit back if that connect
     * fails. Without a permit, or after a failed permit connect, it connects again only when
     * forceConnect is set, and it marks that channel as forced. It returns null when neither path
     * yields a connection. A returned future has already succeeded, because sync throws on
     * failure.
     */
    public ChannelFuture createChannelFuture(InetSocketAddress route,boolean forceConnect) {
    	String key = getKey(route);
        Semaphore allowCreate =getAllowCreatePerRoute(key);
        if (allowCreate.tryAcquire()) {
            try {
                return clientBootstrap.connect( route.getHostName(), route.getPort()).sync();
            } catch (Exception e) {
                log.info("fffffffffffffffconnect failed",e);
                allowCreate.release();
            }
        }
        if (forceConnect) {
            try {
                final ChannelFuture connectFuture = clientBootstrap.connect( route.getHostName(), route.getPort()).sync();
                if (connectFuture != null) {
                    NettyResponseFutureUtil.attributeForceConnect(connectFuture.channel(), forceConnect);
                }
                return connectFuture;
            } catch (Exception e) {
                log.info("fffffffffffffff222222222connect failed",e);
            }
        }
        return null;
    }

	public NettyGlobalConfig getnGlobalConfig() {
		return nGlobalConfig;
	}
	
	
}
