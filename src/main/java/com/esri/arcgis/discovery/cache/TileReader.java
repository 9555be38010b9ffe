package com.esri.arcgis.discovery.cache;

import java.io.File;

/**
 * TileReader is the base of the readers of a tile cache.
 * 
 */

public abstract class TileReader
{
	protected String _cacheDir = null;
	protected String _mapName = null;
	protected String _tileImgExtn = null;
	/**
	 * Tiles default to 256 by 256, and neither constructor changes that.
	 */
	protected int _tileRows = 256;
	protected int _tileCols = 256;

	/**
	 * @param cacheDir (Required) layer info part of the cache object
	 * @param mapName    (Optional) map name
	 * @param tileImgExtn (Optional) Tile image extension
	 * @param cacheHeader (Optional) Cache header part of the cache object - if available
	 */
	public TileReader(String cacheDir, String mapName, String tileImgExtn, String cacheHeader)
	{
		_cacheDir = cacheDir;
		_mapName = mapName;
		_tileImgExtn = tileImgExtn;
	}

	/**
	 * @param cacheDir (Required) path of the folder that has layer info part of the cache object
	 */
	public TileReader(String cacheDir)
	{
		this(cacheDir, null, null, null);
	}

	public abstract Tile readMapTile(String layer, int level, int row, int col) throws Exception;

	public abstract boolean isSuperTileLocked(String layer, int level, int row, int col) throws Exception;

	/**
	 * Returns the folder of the layer; the cache folder itself for no layer.
	 */
	protected String getLayerDir(String layer)
	{
		if (layer == null || layer.isEmpty())
			return _cacheDir;
		return _cacheDir + File.separator + layer;
	}

	/**
	 * Returns the value in hexadecimal, zero-padded to the number of digits.
	 */
	protected String toHexString(int value, int digits)
	{
		// Integer.toHexString treats negatives as unsigned, giving eight digits. Longer text is
		// never cut to digits. Example: toHexString(10, 4) gives "000a".
		String hex = Integer.toHexString(value);
		StringBuilder sb = new StringBuilder();
		for (int i = hex.length(); i < digits; i++)
			sb.append('0');
		return sb.append(hex).toString();
	}

	/**
	 * Reads len bytes from off as an unsigned little-endian number.
	 */
	protected long toLong(byte[] bytes, int off, int len)
	{
		long value = 0;
		// The loop walks from the last byte back, so the byte at off ends up lowest. Example:
		// {0x01, 0x02} gives 0x0201 = 513. With len over 8, the early bytes shift off the top.
		for (int i = len - 1; i >= 0; i--)
			value = (value << 8) | (bytes[off + i] & 0xFF);
		return value;
	}

	protected long toLong(byte[] bytes)
	{
		return toLong(bytes, 0, bytes.length);
	}
}
