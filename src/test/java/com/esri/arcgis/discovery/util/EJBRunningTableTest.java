/*
 * Tests the life cycle of an EJBRunningTable. The table is created, context and instance ids are
 * registered, one instance is removed, the context ids are read back, and the table is deleted.
 * Registering without first calling createTable throws.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class EJBRunningTableTest {

	@Test
	void registeredContextIDsComeBackUntilUnregistered() throws Exception {
		// A random suffix gives each run its own service name, so tables from other runs cannot
		// interfere.
		EJBRunningTable table = new EJBRunningTable("folder", "svc" + UUID.randomUUID(), "MapServer");
		table.createTable();
		try {
			table.registerInstance("context-1", "instance-1");
			table.registerInstance("context-2", "instance-2");
			List<String> ids = Arrays.asList(table.getContextIDs());
			assertTrue(ids.contains("context-1"));
			assertTrue(ids.contains("context-2"));

			// Unregistering takes the instance id, yet it removes the context id that was
			// registered with it.
			table.unregisterInstance("instance-1");
			ids = Arrays.asList(table.getContextIDs());
			assertFalse(ids.contains("context-1"));
			assertTrue(ids.contains("context-2"));
		} finally {
			// Deleting in finally removes the table even when an assertion fails.
			table.deleteTable();
		}
	}

	@Test
	void registeringInATableThatWasNotCreatedFails() throws Exception {
		EJBRunningTable table = new EJBRunningTable("folder", "svc" + UUID.randomUUID(), "MapServer");
		assertThrows(Exception.class, () -> table.registerInstance("context-1", "instance-1"));
	}
}
