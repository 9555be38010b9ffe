package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StopwatchTest {

	@Test
	void storedElapsedTimesAreAveraged() {
		Stopwatch stopwatch = new Stopwatch();
		stopwatch.startNano();
		stopwatch.stopNano();
		long first = stopwatch.elapsedTime();
		stopwatch.storeElapsedTime("first");
		stopwatch.startNano();
		stopwatch.stopNano();
		long second = stopwatch.elapsedTime();
		stopwatch.storeElapsedTime("second");

		// The mean is a double, so stored values of 3 and 4 give 3.5.
		assertEquals((first + second) / 2.0, stopwatch.avgOfStoredValues());
		stopwatch.reset();
		// After reset no values remain, and the mean is 0.
		assertEquals(0, stopwatch.avgOfStoredValues());
	}
}
