/*
 * Checks that TemplateEditor loads an existing file, applies single and map token replacements on
 * top of each other, writes the result back to the same path, and refuses a missing path when
 * constructed.
 */
package com.esri.arcgis.portal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateEditorTest {

	@TempDir
	File dir;

	@Test
	void tokensAreReplacedAndWrittenBack() throws Exception {
		File file = new File(dir, "portal.conf");
		// @HOST@ appears twice, so the expected text shows that every occurrence is replaced, not
		// only the first.
		Files.writeString(file.toPath(), "host=@HOST@ port=@PORT@ name=@NAME@ again=@HOST@");
		TemplateEditor editor = new TemplateEditor(file.getPath());
		editor.replace("@HOST@", "localhost");
		// The map call's return still holds the earlier @HOST@ edit, showing that replacements
		// accumulate on one text.
		assertEquals("host=localhost port=7443 name=web again=localhost",
				editor.replace(Map.of("@PORT@", "7443", "@NAME@", "web")));
		editor.write();
		assertEquals("host=localhost port=7443 name=web again=localhost", Files.readString(file.toPath()));
	}

	@Test
	void missingFileIsRefused() {
		assertThrows(FileNotFoundException.class, () -> new TemplateEditor(new File(dir, "missing").getPath()));
	}
}
