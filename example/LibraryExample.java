package example;

import com.esri.arcgis.discovery.cache.ExplodedTileReader;
import com.esri.arcgis.discovery.cache.Tile;
import com.esri.arcgis.discovery.util.ExpiringMap;
import com.esri.arcgis.discovery.util.LockUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A short tour of the library: a file under a lock, an expiring map entry, and a tile of a cache.
 * Run: java -cp ... example/LibraryExample.java
 */
public class LibraryExample {

	/**
	 * Writes a file, lets an entry expire and reads two tiles, all under one temporary directory.
	 */
	public static void main(String[] args) throws Exception {
		File dir = Files.createTempDirectory("library-example").toFile();

		String note = new File(dir, "note.txt").getPath();
		LockUtil.lockAndWriteFile("written under a lock", note);
		System.out.println("File read back under a lock: " + LockUtil.lockAndReadFileAsString(note));

		CountDownLatch purged = new CountDownLatch(1);
		ExpiringMap<String, String> map = new ExpiringMap<String, String>(500, value -> {
			System.out.println("Purged from the expiring map: " + value);
			purged.countDown();
		});
		map.put("key", "value");
		System.out.println("In the expiring map: " + map.get("key"));
		// The wait is capped at ten seconds so the example cannot hang if the purge listener never
		// runs.
		purged.await(10, TimeUnit.SECONDS);
		System.out.println("In the expiring map after 500 ms: " + map.get("key"));

		// level 3, row 1, column 2 of layer "layers", at the path the reader builds from them
		File cache = new File(dir, "cache");
		cache.mkdirs();
		Files.write(new File(cache, "layers3" + "00000001" + "00000002" + "png").toPath(),
				"tile bytes".getBytes(StandardCharsets.UTF_8));
		// Passing an image extension makes the reader append it to the tile path.
		ExplodedTileReader reader = new ExplodedTileReader(cache.getPath(), null, "png", null);
		try (Tile tile = reader.readMapTile("layers", 3, 1, 2)) {
			System.out.println("Tile read from the cache: " + new String(tile.readAllBytes(), StandardCharsets.UTF_8));
		}
		// A tile file that does not exist makes readMapTile return null, so this prints null.
		System.out.println("Tile that is not in the cache: " + reader.readMapTile("layers", 3, 9, 9));
	}
}
