/*
 * Tests ExpiringMap, whose constructor takes a time to live and a listener that is handed the
 * value of each purged entry. The tests feed purged values into a blocking queue and poll it with
 * a ten-second limit, so a missing purge fails the test rather than hanging it.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.esri.arcgis.discovery.CommonLogCode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ExpiringMapTest {

	@Test
	void entryIsPurgedAfterItsTimeToLiveAndTheListenerGetsItsValue() throws Exception {
		BlockingQueue<String> purged = new LinkedBlockingQueue<String>();
		ExpiringMap<String, String> map = new ExpiringMap<String, String>(50, purged::add);
		map.put("key", "value");
		// The poll waits for the background purge; once a value arrives, the key is gone from the
		// map.
		assertEquals("value", purged.poll(10, TimeUnit.SECONDS));
		assertFalse(map.containsKey("key"));
	}

	@Test
	void negativeTimeToLiveIsRefusedWithTheLogCodeText() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new ExpiringMap<String, String>(-1, null));
		// The exception text equals the EXP_TIME_POS_MSG log code message.
		assertEquals(CommonLogCode.EXP_TIME_POS_MSG.message(), e.getMessage());
	}

	@Test
	void clearDropsEntriesAndLaterEntriesStillExpire() throws Exception {
		BlockingQueue<String> purged = new LinkedBlockingQueue<String>();
		ExpiringMap<String, String> map = new ExpiringMap<String, String>(100, purged::add);
		map.put("cleared", "old");
		map.clear();
		assertTrue(map.isEmpty());
		map.put("later", "new");
		// The first value the listener sees is "new", so the cleared "old" entry is not reported
		// as purged.
		assertEquals("new", purged.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void putAgainRestartsTheTimeToLive() throws Exception {
		BlockingQueue<String> purged = new LinkedBlockingQueue<String>();
		ExpiringMap<String, String> map = new ExpiringMap<String, String>(1000, purged::add);
		map.put("key", "first");
		Thread.sleep(500);
		// Putting the key again halfway through its 1000 time to live must restart the clock.
		map.put("key", "second");
		long replaced = System.nanoTime();
		String value;
		// A purge of "first" may still come through; it is skipped, and the check is made on
		// "second".
		do {
			value = purged.poll(10, TimeUnit.SECONDS);
		} while ("first".equals(value));
		assertEquals("second", value);
		// Had the clock not restarted, "second" would expire about 500 ms after the re-put; 900
		// leaves slack below the full 1000.
		assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - replaced) >= 900);
	}

	@Test
	void putIfAbsentKeepsAndReturnsThePresentValue() {
		// A null listener is accepted when entries are only written and read.
		ExpiringMap<String, String> map = new ExpiringMap<String, String>(60000, null);
		assertNull(map.putIfAbsent("key", "first"));
		// The second putIfAbsent leaves "first" in place and returns it.
		assertEquals("first", map.putIfAbsent("key", "second"));
		assertEquals("first", map.get("key"));
	}
}
