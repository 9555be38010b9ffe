/*
 * Tests LockManager file locks, both within one process and against another process. Write locks
 * and global locks on a path are exclusive: a second request returns null until the holder
 * releases. A lock given an extra reference stays held until its count drops to zero. The last
 * test starts a separate JVM that holds the lock files, then checks that failed tries leave no
 * open file descriptors behind.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.RandomAccessFile;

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
		// While the first lock is held, a request with a wait bound of 1500 still yields null.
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
		// addRef raises the count from 1 to 2; the first release drops it back to 1, and the lock
		// is still held.
		assertEquals(2, lock.addRef());
		assertEquals(1, lock.release());
		assertNull(LockManager.tryWriteLock(file));
		// The lock is given up only when the count reaches zero, so a new try then succeeds.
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

	@Test
	void failedTriesWhileAnotherProcessHoldsTheLockFilesLeaveNoFileOpen() throws Exception {
		String file = new File(dir, "store").getPath();
		// The child runs LockHolder on the same class path and locks both the read-lock and the
		// write-lock file for this path.
		Process holder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), LockHolder.class.getName(),
				file + LockManager.FGDB_RLOCK_EXT, file + LockManager.WRITE_LOCK_EXT).start();
		try {
			// Reading the 'L' waits until the child holds its locks, so the tries below meet a
			// held lock.
			assertEquals('L', holder.getInputStream().read());
			// The entries of /proc/self/fd are the open descriptors of this process, so this check
			// is Linux-specific.
			File openFiles = new File("/proc/self/fd");
			int before = openFiles.list().length;
			// Ten rounds make a leak of one descriptor per try easy to see.
			for (int i = 0; i < 10; i++) {
				assertNull(LockManager.tryReadLock(file));
				assertNull(LockManager.tryWriteLock(file));
			}
			assertEquals(before, openFiles.list().length);
		} finally {
			// Ending the child releases its file locks.
			holder.destroy();
		}
	}

	/** Another process: locks the files it is given, says so, and holds them until it is ended. */
	static class LockHolder {
		/**
		 * The process sleeps without closing the files, so each lock is kept for as long as it
		 * runs.
		 */
		public static void main(String[] args) throws Exception {
			for (String path : args) {
				new RandomAccessFile(path, "rw").getChannel().lock();
			}
			System.out.print('L');
			System.out.flush();
			Thread.sleep(Long.MAX_VALUE);
		}
	}
}
