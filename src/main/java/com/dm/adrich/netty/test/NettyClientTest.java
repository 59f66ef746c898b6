/*
 * Runs a command-line load test. Given at least two arguments, it registers a pool named "test"
 * from the config path in args[0] and counts the non-blank lines of a fixed data file. It then
 * sleeps ten minutes and starts args[1] TestThread workers, which send their requests through that
 * pool.
 */
package com.dm.adrich.netty.test;

import com.dm.adrich.netty.util.NettyPoolUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class NettyClientTest {
	
	public static void main(String args[]) throws Exception {
		
		try{
			System.out.println("args.length = " + args.length);
			// Both arguments are required because args[1] is read later as the thread count.
			if(args != null && args.length > 1) {
				System.out.println("args[0] = " + args[0]);
				NettyPoolUtil.getInstance().createPool("test",args[0]);				

				readFileByLines();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			// 600000 ms is ten minutes. The workers start only after this pause.
			Thread.sleep(600000l);
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
		
		try{
			String tNum = args[1];	
			long t0 = System.currentTimeMillis();
			// Integer.parseInt runs on every loop check, and a non-numeric args[1] throws
			// NumberFormatException, which the catch below prints.
			for(int i=0;i<Integer.parseInt(tNum);i++){
				// Every worker gets the same t0, so each one reports its end time against a common
				// start.
				new Thread(new TestThread(i,t0)).start();				
			}
			// The threads run on their own, so t1 - t0 covers only starting them, not the requests
			// they send.
			long t1 = System.currentTimeMillis();
			System.out.println(t1-t0);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	private void print(List<String> response) {
		System.out.println("CHUNKED CONTENT :");

		for (String buf : response) {
			System.out.print(buf);
		}
	}
	
	 /**
     * 以行为单位读取文件，统计非空行数
     */
    public static void readFileByLines() {
    	BufferedReader reader = null;
        try {
            System.out.println("以行为单位读取文件内容，一次读一整行：");
            long startTime = System.currentTimeMillis();
            reader = new BufferedReader(new FileReader(new File("/usr/local/ncache/data/20351.txt")));
            String tempString = null;
            int line = 0;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                // Lines that are empty after trim are not counted, so "   " adds nothing while " a
                // " adds one.
                if(tempString != null && !"".equals(tempString.trim())){
                	line++;
                }

            }
            
            long endTime = System.currentTimeMillis();
            System.out.println("line " + line);
            reader.close();
            System.out.println("文件  的执行时间为：" + (endTime - startTime));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    // This close covers the exception path, where the close inside the try was
                    // skipped.
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }
	
	

}
