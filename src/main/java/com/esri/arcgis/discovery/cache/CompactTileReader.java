package com.esri.arcgis.discovery.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * CompactTileReader class enables reading from compact cache
 * 
 */

public class CompactTileReader extends TileReader
{	
	private static final int ENTRY_SIZE  = 5;
	private static final int SUPER_TILE_ROWS	= 128;
	private static final int SUPER_TILE_COLS	= 128;
		
	/**
	 * Create a instance of CompactTileReader.
	 * 
	 * @param cacheDir (Required) layer info part of the cache object
	 * @param mapName    (Optional) map name
	 * @param tileImgExtn (Optional) Tile image extension
	 * @param cacheHeader (Optional) Cache header part of the cache object - if available
	 */
	public CompactTileReader(String cacheDir, String mapName, String tileImgExtn, String cacheHeader)
	{
		super(cacheDir, mapName, tileImgExtn, cacheHeader);
	}
	/**
	 * Create a instance of CompactTileReader.
	 * 
	 * @param cacheDir (Required) path of the folder that has layer info part of the cache object
	 */
	public CompactTileReader(String cacheDir)
	{
		super(cacheDir);
	}
	/**
	 * Reads a map tile from the specified layer.
	 * 
	 * <p>Returns an instance of {@link Tile} which is a in-memory representation of the tile in the data source.
	 * It returns null if data for a tile does not exists in the data store.
	 * 
	 * @param layer   (Optional) Layer to read the tile from
	 * @param level   Level of the tile
	 * @param row     Row of the tile
	 * @param col     Column of the tile
	 */
	@Override
	public Tile readMapTile(String layer, int level, int row, int col) throws Exception
	{
		RandomAccessFile cacheFile = null;
		RandomAccessFile indexFile = null;
		
		try
		{
			if(layer == null)
			{
				layer = strings[5];
			}
			
			int superTileRow = (row/SUPER_TILE_ROWS) * SUPER_TILE_ROWS;
			int superTileCol = (col/SUPER_TILE_COLS) * SUPER_TILE_COLS;
			
			String path = buildTilePath(getLayerDir(layer), level, superTileRow, superTileCol);
			cacheFile = new RandomAccessFile(path + strings[4], "");
			indexFile = new RandomAccessFile(path + strings[6], "");
			
			long indexOffset = computeIndexOffset(level, row, col);
			long tileOffset = readIndexOffset(indexFile, indexOffset);
			TileLocation  tl = readTileEntry(cacheFile, tileOffset);
			
			long startOffset = tl.start;
			cacheFile.seek(startOffset);
			int size = (int) (tl.end - tl.start);
			if(size == 0)
				throw new FileNotFoundException();
			
			return new Tile(cacheFile, size, tl.contentType);
		}
		
		catch(FileNotFoundException fe)
		{
			if(cacheFile != null)
				cacheFile.close();
			return null;
		}
		
		catch(IOException | RuntimeException e)
		{
			if(cacheFile != null)
				cacheFile.close();
			throw e;
		}
		
		finally
		{
			if(indexFile != null)
				indexFile.close();
		}
	}
	/**
	 * Checks if the super tile that the tile belongs to is locked or not
	 * 
	 * @param layer   (Optional) Layer
	 * @param level   (Required) Level
	 * @param row     (Required) Row index
	 * @param col     (Required) Column index
	 *  
	 * @return true   - if a tile is locked
	 *         false  - if a tile is not locked 
	 */
	@Override
	public boolean isSuperTileLocked(String layer, int level, int row, int col) throws Exception
	{
		int superTileSize = 4096;
		int superTileWidth = superTileSize/_tileCols;
		int superTileHeight = superTileSize/_tileRows;
		
		int superTileRow = (row/superTileHeight) * superTileHeight;
		int superTileCol = (col/superTileWidth) * superTileWidth;
		
		String path = buildTilePath(getLayerDir(layer), level, superTileRow, superTileCol);
		path = path + strings[3];
		File f = new File(path);
		return (f.exists());
	}
	// Read tile object
	private TileLocation readTileEntry(RandomAccessFile raf, long tileOffset) throws IOException
	{
		// the size of the tile followed by the first bytes of its data
		byte[] bytes = new byte[8];
		
		raf.seek(tileOffset);
		raf.read(bytes);
		
		long size = toLong(bytes, 0, 4); // unsigned int
		
		TileLocation  tl = new TileLocation();
		tl.start = tileOffset + 4;		// tile data follows the 4-byte size
		tl.end = tileOffset + 4 + size;	
		
		if((bytes[4] == -119) && (bytes[5] == 80) && (bytes[6] == 78) && (bytes[7] == 71))
			tl.contentType = strings[0];
		else
			tl.contentType = strings[1];
		
		return tl;
	}
	
	// Utility function to read index file offset for a tile
	private long readIndexOffset(RandomAccessFile indexFile, long indexOffset) throws IOException
	{
		byte[] bytesLong = new byte[ENTRY_SIZE]; 
		
		indexFile.seek(indexOffset);
		indexFile.read(bytesLong);

		return (toLong(bytesLong));
	}
	// Utility function returns position of offset-length info of a tile from the bundle index file
	private long computeIndexOffset(int level, long row, long col)
	{
		long superRow = (row/SUPER_TILE_ROWS) * SUPER_TILE_ROWS;
		long superCol = (col/SUPER_TILE_COLS) * SUPER_TILE_COLS;
		
		long offSet = (SUPER_TILE_ROWS * (col - superCol)) + (row-superRow);
		
		if(offSet < 0)
			throw new IllegalArgumentException(strings[2]);
			
		return (16 + offSet * ENTRY_SIZE); // A bundle index holds 128x128 = 16,384 offset-length entries
	}

	// Holds the offset and length of a tile
	private class TileLocation
	{
		long start = 0;
		long end  = 0;
		String contentType = null;
	}
	
	private static final String[] strings = { 
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode("")
	};
	
	// Restores a string stored in XOR-masked form
	private static String decode(String masked)
	{
		int[] key = { 23, 102, 91, 114, 43 };
		char[] chars = masked.toCharArray();
		for(int i = 0; i < chars.length; i++)
		{
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}
	
	private String buildTilePath(String layerDir, int tileLevel, int rowOffsetPot, int colOffsetPot)
	{
		StringBuilder strBuilder = new StringBuilder(layerDir);
		strBuilder.append(File.separator);
		
		String levelDir = String.valueOf(tileLevel);
		if(tileLevel < 10)
		{
			levelDir =  "" + levelDir;
		}
		
		strBuilder.append("");
		strBuilder.append(levelDir);
		strBuilder.append(File.separator);
		
		strBuilder.append("");
		strBuilder.append(toHexString(rowOffsetPot, 4));
		
		strBuilder.append("");
		strBuilder.append(toHexString(colOffsetPot, 4));
		
		return strBuilder.toString();
	}
}
