/*
 * Turns a Throwable's stack trace into a String by printing it into an in-memory buffer. A null
 * throwable gives an empty string.
 */
package com.dm.adrich.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * netty异常处理
 */
public class ExceptionUtil {
	
	/**
	 * 解析异常内容
	 * @param t
	 */
	public static String getExceptionInfo(Throwable t) {
		String exceptionStr = "";
		
		if (t == null) {
			return exceptionStr;
		}
		
		ByteArrayOutputStream baos = null;
		PrintStream ps = null;
		try {
			baos = new ByteArrayOutputStream();
			ps = new PrintStream(baos);
			
			t.printStackTrace(ps);
			// toString decodes the buffer with the platform default charset.
			exceptionStr += baos.toString();
		} catch (Exception e) {
			// If printing fails, the caller gets whatever text was built so far, here still empty.
			return exceptionStr;
		} finally {
			
			if (ps != null) {
				// Closing the PrintStream also closes the wrapped buffer. baos is non-null here
				// because it is assigned before anything that could throw.
				ps.close();
			}
			
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return exceptionStr;
		
	}
	
}
