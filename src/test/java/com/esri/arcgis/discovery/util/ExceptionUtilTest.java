/*
 * Tests the ExceptionUtil helpers that search an exception and its chain of causes. Each chain
 * here puts the sought exception two causes deep, so a helper that looked only at the top
 * exception or its first cause would fail these checks.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.rmi.ConnectException;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class ExceptionUtilTest {

	@Test
	void causeChainHelpersFindDeepCauses() {
		InterruptedException interrupted = new InterruptedException();
		Exception chain = new RuntimeException(new IOException(interrupted));
		// The InterruptedException sits under an IOException, which sits under a RuntimeException.
		assertTrue(ExceptionUtil.isInterruptedException(chain));
		assertSame(interrupted, ExceptionUtil.getInterruptedException(chain));
		assertFalse(ExceptionUtil.isConnectException(chain));
		assertNull(ExceptionUtil.getConnectException(chain));

		ConnectException refused = new ConnectException("refused");
		Exception remote = new RuntimeException(new IllegalStateException(refused));
		assertTrue(ExceptionUtil.isConnectException(remote));
		assertSame(refused, ExceptionUtil.getConnectException(remote));
		assertFalse(ExceptionUtil.isInterruptedException(remote));
		// The searched type may sit in the middle of the chain, and getContained returns the very
		// instance it found.
		assertTrue(ExceptionUtil.contains(remote, IllegalStateException.class));
		assertSame(refused, ExceptionUtil.getContained(remote, ConnectException.class));
	}

	@Test
	void actualCauseUnwrapsOnlyExecutionExceptions() {
		IOException cause = new IOException();
		// An ExecutionException is replaced by its cause; any other exception comes back as
		// itself, even when it has a cause.
		assertSame(cause, ExceptionUtil.getActualCause(new ExecutionException(cause)));
		Exception plain = new RuntimeException(cause);
		assertSame(plain, ExceptionUtil.getActualCause(plain));
	}

	@Test
	void containsMessageIgnoresCase() {
		Exception chain = new RuntimeException("outer", new IOException("Disk FULL"));
		// The match ignores case and is found in a cause's message, not in the outer "outer".
		assertTrue(ExceptionUtil.containsMessage(chain, "disk full"));
		assertFalse(ExceptionUtil.containsMessage(chain, "disk empty"));
	}
}
