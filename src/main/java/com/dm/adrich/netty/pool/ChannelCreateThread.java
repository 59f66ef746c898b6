/*
 * Keeps one permit-bound connection to a single route alive for as long as the pool is open. Each
 * loop pass asks the pool for a connect future, which takes a per-route permit, and hands a
 * successful, active channel back to the pool. The thread then blocks until that channel closes,
 * removes it from the pool and reconnects. When no future can be obtained, because no permit is
 * free or the connect failed, it sleeps RETRY_INTERVAL before trying again.
 */
package com.dm.adrich.netty.pool;

import com.dm.adrich.netty.util.NettyResponseFutureUtil;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

public class ChannelCreateThread extends Thread {

	//连接失败后重试的间隔（毫秒）
	private static final long	RETRY_INTERVAL	= 1000;
	private InetSocketAddress	route		= null;
	private boolean				forceConnect= false;
    private DMNettyChannelPool channelPool   = null;
    protected static final  Logger                log             = Logger.getLogger(ChannelCreateThread.class);
	
	public ChannelCreateThread (InetSocketAddress route,boolean forceConnect,DMNettyChannelPool channelPool) {
		this.route = route;
		this.forceConnect = forceConnect;
		this.channelPool = channelPool;
	}

	@Override
	public void run() {
		//连接关闭或创建失败后循环重建，直到连接池关闭
		while (!channelPool.isClosed()) {
			// Each call blocks until its channel closes, so the loop reconnects right after a
			// connection ends.
			createNewChannel(route, forceConnect);
		}
	}
	
    private void createNewChannel(final InetSocketAddress route, final boolean forceConnect) {
        ChannelFuture future = channelPool.createChannelFuture(route, forceConnect);
        if (future != null) {
            NettyResponseFutureUtil.attributeRoute(future.channel(), route);
            // createChannelFuture has already waited for the connect to finish, so this listener
            // is notified at once.
            future.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete( ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        if (future.channel().isActive()) {
                            log.info("创建成功！！");
                            channelPool.returnChannel(future.channel());
                        } else {
                            future.cause().printStackTrace();
                            createNewChannel(route, forceConnect);
                        }
                    } else {
                        log.info(future.channel() + " connect failed, exception: " + future.cause());
                        NettyResponseFutureUtil.cancel(future.channel(), future.cause());
                        if (!NettyResponseFutureUtil.getForceConnect(future.channel())) {
                            channelPool.releaseCreatePerRoute(future.channel());
                        }
                        createNewChannel(route, forceConnect);
                    }
                }
            });
            try {
                // Holds this thread for the whole lifetime of the connection.
                future.channel().closeFuture().sync();
                if ((future != null) && (future.channel() != null) && (future.channel().isOpen())) {
                    future.channel().close();
                }
                // removeChannel cancels any pending response on the channel. For non-forced
                // channels it also removes the channel from the queue and releases the route
                // permit, so the next pass can acquire one.
                channelPool.removeChannel(future.channel(),future.cause());
                log.info(future.channel() + "被关闭！！！ " + future.cause());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Backs off for one second instead of spinning while no permit or connection is
                // available.
                sleep(RETRY_INTERVAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
