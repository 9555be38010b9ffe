package com.esri.arcgis.discovery.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
		assertEquals("hello world", LockUtil.lockAndReadFileAsString(path("a.txt")));
		assertNull(LockUtil.lockAndReadFileAsString(path("missing.txt")));
	}

	@Test
	void bytesXmlImagesAndObjectsAreWrittenAndReadBack() throws Exception {
		LockUtil.lockAndWriteFile(new ByteArrayInputStream(new byte[] { 1, 2, 3 }), path("a.bin"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, LockUtil.lockAndReadFileAsBytes(path("a.bin")));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("service");
		doc.appendChild(root);
		XMLUtil.createChildElement(root, "name", "roads");
		LockUtil.lockAndWriteXMLDocument(doc, path("a.xml"));
		Document read = LockUtil.lockAndReadXMLDocument(path("a.xml"));
		assertEquals("roads", XMLUtil.extractProperties(read.getDocumentElement().getChildNodes()).get("name"));

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		LockUtil.lockAndWriteImageFile(ImageIO.createImageInputStream(new ByteArrayInputStream(png.toByteArray())), "png", path("a.png"));
		RenderedImage image = LockUtil.lockAndReadImageFile(path("a.png"));
		assertEquals(3, image.getWidth());
		assertEquals(2, image.getHeight());

		LockUtil.lockAndWriteFileAsObject(path("a.ser"), List.of("x", 1));
		assertEquals(List.of("x", 1), LockUtil.lockAndReadObject(path("a.ser")));
	}

	@Test
	void deletesUnderLock() throws Exception {
		File file = new File(path("gone.txt"));
		file.createNewFile();
		assertTrue(LockUtil.lockAndDeleteFile(file));
		assertFalse(file.exists());
	}
}
