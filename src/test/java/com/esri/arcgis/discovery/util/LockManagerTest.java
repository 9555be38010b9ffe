package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockManagerTest {

	@TempDir
	File dir;

	@Test
	void heldWriteLockMakesASecondOneTimeOutUntilReleased() throws Exception {
		String file = new File(dir, "store").getPath();
		Lock first = LockManager.writeLock(file, 1000);
		assertNotNull(first);
		assertNull(LockManager.writeLock(file, 1500));
		first.release();
		Lock second = LockManager.writeLock(file, 1000);
		assertNotNull(second);
		second.release();
	}

	@Test
	void lockWithAnAddedReferenceIsHeldUntilTheCountReachesZero() throws Exception {
		String file = new File(dir, "store").getPath();
		Lock lock = LockManager.tryWriteLock(file);
		assertEquals(2, lock.addRef());
		assertEquals(1, lock.release());
		assertNull(LockManager.tryWriteLock(file));
		assertEquals(0, lock.release());
		Lock again = LockManager.tryWriteLock(file);
		assertNotNull(again);
		again.release();
	}

	@Test
	void globalLockIsGrantedOnce() throws Exception {
		String folder = new File(dir, "store").getPath();
		Lock lock = LockManager.globalLock(folder, 1000);
		assertNotNull(lock);
		assertNull(LockManager.tryGlobalLock(folder));
		lock.release();
		Lock again = LockManager.tryGlobalLock(folder);
		assertNotNull(again);
		again.release();
	}
}
