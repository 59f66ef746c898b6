/*
 * Acts as one load-test worker. It sends 1000 requests, getting a new sender from pool "test" for
 * each. It prints every reply, then the time elapsed since the shared start.
 */
package com.dm.adrich.netty.test;

import com.dm.adrich.netty.client.NettySender;
import com.dm.adrich.netty.util.NettySenderUtil;

import java.util.Random;

public class TestThread implements Runnable {	
	private int tCode;
	private long startTime;
	public TestThread(int threadCode,long startTime){
		this.tCode = threadCode;
		this.startTime = startTime;
	}
	public void run(){
		try{
			for(int n = 0;n<1000;n++){
				// A new sender is built for every request through NettySenderUtil.
				NettySender nSender = NettySenderUtil.getNettySender("test");			
				int count = new Random().nextInt(1000000);				
				String sendStr = "test data " + count;				
				String rStr = nSender.sendRequest(sendStr);				
				System.out.println("线程" + tCode + " 发送编号 "+n+" 的返回结果为 = " + rStr);		
			}
			
			// Any exception ends the loop early and skips this timing line.
			long t1 = System.currentTimeMillis();
			System.out.println("线程"+tCode+"的结束时间为：" + (t1-startTime));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
