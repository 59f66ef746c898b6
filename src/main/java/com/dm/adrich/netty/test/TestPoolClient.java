/*
 * When the class loads, registers pool "test" from a fixed config path, before main runs. main
 * waits ten seconds, gets one sender, and sends 1000 requests one second apart, printing each
 * reply. After a further 15 seconds it sends one last request.
 */
package com.dm.adrich.netty.test;

import com.dm.adrich.netty.client.NettySender;
import com.dm.adrich.netty.util.NettyPoolUtil;
import com.dm.adrich.netty.util.NettySenderUtil;

import java.util.Random;

public class TestPoolClient {
	

	static{			
		// createPool returns false when the name exists or the config fails, and that result is
		// not checked here.
		NettyPoolUtil.getInstance().createPool("test","d:/11/conf/netty_dmp_client.conf");

	}
	
	public static void main(String args[]) {

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		NettySender nSender = null;
		try {
			nSender = NettySenderUtil.getNettySender("test");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		
		for (int i = 0; i < 1000; i++) {
			try {
				
				Thread.sleep(1000);

				// nextInt(1000000) gives 0 to 999999, so the payloads vary from one request to the
				// next.
				int count = new Random().nextInt(1000000);
				
				String sendStr = "test data " + count;
				
				
				
				// An exception from one send is printed and the loop goes on to the next
				// iteration.
				String rStr = nSender.sendRequest(sendStr);
				System.out.println(" 返回结果为 = " + rStr);				

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			
			Thread.sleep(15000);

			
			String sendStr = "wwwww";
			String rStr = nSender.sendRequest(sendStr);
			System.out.println(" 返回结果为 = " + rStr);				

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		
	}

}
