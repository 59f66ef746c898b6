/*
 * Checks two utility fallbacks: an unknown resource key yields the given default, and
 * ExceptionUtil returns text containing the exception's type and message, or an empty string for
 * null.
 */
package com.dm.adrich.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

	@Test
	public void resourceValueFallsBackToDefault() {
		assertEquals("default", NettyResourceUtil.getValue("no.such.key", "default"));
	}

	@Test
	public void exceptionInfoHoldsStackTraceOrIsEmpty() {
		assertTrue(ExceptionUtil.getExceptionInfo(new IllegalStateException("boom")).contains("IllegalStateException: boom"));
		assertEquals("", ExceptionUtil.getExceptionInfo(null));
	}
}
