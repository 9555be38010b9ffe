/*
 * Tests the LockUtil helpers that read, write, append and delete files under a lock. The tests
 * cover text, images and serialized objects, all in a temporary folder.
 */
package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LockUtilTest {

	@TempDir
	File dir;

	private String path(String name) {
		return new File(dir, name).getPath();
	}

	@Test
	void textIsWrittenAppendedAndReadBack() throws Exception {
		LockUtil.lockAndWriteFile("hello", path("a.txt"));
		LockUtil.lockAndAppendFile(" world", path("a.txt"));
		// Appending adds to the end of the text already written.
		assertEquals("hello world", LockUtil.lockAndReadFileAsString(path("a.txt")));
		// A missing file reads as null rather than throwing.
		assertNull(LockUtil.lockAndReadFileAsString(path("missing.txt")));
	}

	@Test
	void imagesAndObjectsAreWrittenAndReadBack() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 3 by 2 PNG is encoded in memory and handed over as an image input stream.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		LockUtil.lockAndWriteImageFile(ImageIO.createImageInputStream(new ByteArrayInputStream(png.toByteArray())), "png", path("a.png"));
		RenderedImage image = LockUtil.lockAndReadImageFile(path("a.png"));
		// The size read back shows that the image was written and decoded whole.
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());

		LockUtil.lockAndWriteFileAsObject(path("a.ser"), List.of("x", 1));
		// A serialized list with mixed element types comes back equal.
		assertEquals(List.of("x", 1), LockUtil.lockAndReadObject(path("a.ser")));
	}

	@Test
	void deletesUnderLock() throws Exception {
		File file = new File(path("gone.txt"));
		file.createNewFile();
		// The delete reports true and the file no longer exists.
		assertTrue(LockUtil.lockAndDeleteFile(file));
		assertFalse(file.exists());
	}
}
