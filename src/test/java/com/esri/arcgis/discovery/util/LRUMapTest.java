/*
 * Tests LRUMap with a size of two: reading "a" does not protect it, so adding "c" drops "a", the
 * first entry inserted.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LRUMapTest {

	@Test
	void pastItsSizeTheEldestInsertedEntryIsDropped() {
		LRUMap<String, Integer> map = new LRUMap<String, Integer>(2);
		map.put("a", 1);
		map.put("b", 2);
		map.get("a");
		map.put("c", 3);
		assertEquals(List.of("b", "c"), List.copyOf(map.keySet()));
	}
}
