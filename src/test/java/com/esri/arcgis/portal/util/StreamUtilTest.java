/*
 * Tests StreamUtil reading a stream whole and copying bytes or streams to an output. The data is
 * larger than one buffer, so copies that need several passes are checked, from both memory and
 * file sources.
 */
package com.esri.arcgis.portal.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamUtilTest {

	// more than one buffer of 1024 bytes
	private static final byte[] DATA = new byte[3000];
	static {
		// A fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(DATA);
	}

	@Test
	void bytesAreReadFromStreamsAndFiles(@TempDir File dir) throws Exception {
		// The bytes come back equal whether read from memory or from a file.
		assertArrayEquals(DATA, StreamUtil.readBytesFromStream(new ByteArrayInputStream(DATA)));
		File file = new File(dir, "data");
		Files.write(file.toPath(), DATA);
		try (FileInputStream in = new FileInputStream(file)) {
			assertArrayEquals(DATA, StreamUtil.readBytesFromStream(in));
		}
	}

	@Test
	void bytesAndStreamsAreWrittenWhole() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtil.writeBytesToStream(DATA, out);
		assertArrayEquals(DATA, out.toByteArray());

		out = new ByteArrayOutputStream();
		StreamUtil.writeToStream(new ByteArrayInputStream(DATA), out);
		assertArrayEquals(DATA, out.toByteArray());

		out = new ByteArrayOutputStream();
		// The unbuffered copy must give the same result as the buffered one.
		StreamUtil.writeToStreamNoBuffer(new ByteArrayInputStream(DATA), out);
		assertArrayEquals(DATA, out.toByteArray());
	}

	@Test
	void nullStreamsAreRefused() {
		// A null stream throws NullPointerException rather than returning empty data.
		assertThrows(NullPointerException.class, () -> StreamUtil.readBytesFromStream(null));
	}
}
