/*
 * Exercises the tile-cache readers and the Tile stream. Exploded and compact readers are pointed
 * at a temporary cache folder. Tiles and lock files are placed at the paths each reader derives
 * from layer, level, row and column, and the readers are then asked for tiles and lock state. A
 * last test drives a Tile over part of a file to show that it reads only its stated length.
 */
package com.esri.arcgis.discovery.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TileReaderTest {

	@TempDir
	File cache;

	@Test
	void explodedReaderReadsTheTileAtItsPath() throws Exception {
		// layer folder, level, then row and column as eight hex digits, then the extension
		byte[] image = { 1, 2, 3, 4 };
		// Row 10 is written as "0000000a" and column 255 as "000000ff", joined to the layer and
		// level with no separators.
		Files.write(new File(cache, "layers3" + "0000000a" + "000000ff" + "png").toPath(), image);
		// Only the folder and the "png" extension matter here; the other two arguments are null.
		ExplodedTileReader reader = new ExplodedTileReader(cache.getPath(), null, "png", null);

		try (Tile tile = reader.readMapTile("layers", 3, 10, 255)) {
			assertArrayEquals(image, tile.readAllBytes());
		}
		// Column 254 gives a path with no file behind it, so the reader returns null.
		assertNull(reader.readMapTile("layers", 3, 10, 254));
	}

	@Test
	void superTileIsLockedExactlyWhenItsLockFileExists() throws Exception {
		// 256-pixel tiles: a 4096-pixel super tile holds 16 by 16 tiles, so row 20, column 37 lie in the one at 16, 32
		ExplodedTileReader exploded = new ExplodedTileReader(cache.getPath());
		// This is the lock file of the super tile that starts at row 16 and column 32, written as
		// "00000010" and "00000020".
		File explodedLock = new File(cache, "layers3" + "00000010" + "00000020");
		assertFalse(exploded.isSuperTileLocked("layers", 3, 20, 37));
		explodedLock.createNewFile();
		assertTrue(exploded.isSuperTileLocked("layers", 3, 20, 37));
		// Row 31, column 47 is the last tile of the same 16 by 16 super tile, so the same lock
		// file covers it.
		assertTrue(exploded.isSuperTileLocked("layers", 3, 31, 47));
		// Row 32 starts the next super tile down, and no lock file exists for it.
		assertFalse(exploded.isSuperTileLocked("layers", 3, 32, 37));

		CompactTileReader compact = new CompactTileReader(cache.getPath());
		// The compact reader looks in a layer folder, then a level folder, and writes row and
		// column with four hex digits each.
		File compactLock = new File(cache, "layers" + File.separator + "3" + File.separator + "0010" + "0020");
		assertFalse(compact.isSuperTileLocked("layers", 3, 20, 37));
		// The lock sits two folders down, and those folders must exist before the file can be
		// made.
		compactLock.getParentFile().mkdirs();
		compactLock.createNewFile();
		assertTrue(compact.isSuperTileLocked("layers", 3, 20, 37));
		// Column 48 (0030) starts the next super tile across, which has no lock.
		assertFalse(compact.isSuperTileLocked("layers", 3, 20, 48));
	}

	@Test
	void fileBackedTileServesItsContentLengthThenEnds() throws Exception {
		File bundle = new File(cache, "bundle");
		Files.write(bundle.toPath(), "0123456789".getBytes());
		RandomAccessFile file = new RandomAccessFile(bundle, "r");
		// The tile starts at the file's current position, here byte 2.
		file.seek(2);
		// A length of 5 limits the tile to "23456", although the file holds more bytes.
		try (Tile tile = new Tile(file, 5, "image/png")) {
			assertEquals(5, tile.getContentLength());
			// One byte read and one byte skipped leave three of the five, so the ten-byte read
			// below gets only "456".
			assertEquals('2', tile.read());
			assertEquals(1, tile.skip(1));
			byte[] rest = new byte[10];
			assertEquals(3, tile.read(rest));
			assertEquals("456", new String(rest, 0, 3));
			// At the end of its five bytes, skip moves nothing and reads report -1, even though
			// the file goes on to "789".
			assertEquals(0, tile.skip(10));
			assertEquals(-1, tile.read());
			assertEquals(-1, tile.read(rest));
		}
	}
}
