/*
 * Reads tiles stored one file per tile. readMapTile builds the file path from the layer directory,
 * level, row and column, opens it, and wraps the stream in a Tile. isSuperTileLocked uses the same
 * path scheme to test for a lock file at the corner of the block that encloses a tile.
 */
package com.esri.arcgis.discovery.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ExplodedTileReader extends TileReader {
	public ExplodedTileReader(String cacheDir, String mapName, String tileImgExtn, String cacheHeader) {
		super(cacheDir, mapName, tileImgExtn, cacheHeader);
	}

	public ExplodedTileReader(String cacheDir) {
		super(cacheDir);
	}
	
	@Override
	public Tile readMapTile(final String mapLayerName, final int level, final int row, final int col) throws Exception {
		String layerName = mapLayerName;		
		if(layerName == null)
			layerName = literals[5];		
		String layerDir = getLayerDir(layerName);
		String tilefileName = tilePath(layerDir, level, row, col);
		FileInputStream fis = null;
		String contentType = null;
		try	{
			// The branch sets both the file suffix and the content type. An image extension takes
			// precedence, then a map name with two candidate files, and otherwise the bare path is
			// used.
			if(_tileImgExtn != null) {
				tilefileName+= ""+_tileImgExtn;
				fis = new FileInputStream(tilefileName);
				contentType = literals[4]+_tileImgExtn;
			} else if (_mapName != null) {
				File file = new File(tilefileName + literals[7]);
				if(file.exists()) {
					fis = new FileInputStream(file);
					contentType = literals[1];
				} else {
					fis = new FileInputStream(tilefileName + literals[3]);
					contentType = literals[2];
				}
			} else {
				fis = new FileInputStream(tilefileName);
				contentType = literals[6];
			}
			return new Tile(fis,contentType);
		} catch (FileNotFoundException fnfe)	{
		}
		// A missing tile file yields null rather than an exception, while other failures still
		// propagate.
		return null;
	}

	@Override
	public boolean isSuperTileLocked(String mapLayerName, int lod, int row, int col) throws Exception {
		// Snaps the row and column to the block's first row and column. With _tileCols 256,
		// basetilecols is 16 and col 37 becomes 32. _tileCols and _tileRows must lie in 1..4096,
		// or a division throws ArithmeticException.
		int basetilecols = 4096/_tileCols;
		int basetilerows = 4096/_tileRows;						
		int sTileX = (col/basetilecols) *basetilecols;
		int sTileY = (row/basetilerows) * basetilerows;
		File lockFile;
		String layerDir = getLayerDir(mapLayerName);
		String tilefileName = tilePath(layerDir, lod, sTileY, sTileX);
		lockFile = new File(  tilefileName + literals[0] );
		return lockFile.exists();
	}
	
	private String tilePath(final String layerDir, final int level, final int row, final int col)	{
		StringBuilder sb = new StringBuilder(layerDir);
		sb.append("");
		String levelStr = String.valueOf(level);
		if(level < 10)
			levelStr = "" + levelStr;		
		sb.append("");
		sb.append(levelStr);
		sb.append("");
		sb.append("");
		// Row and column are written through toHexString with width 8, so the path encodes them in
		// hex.
		sb.append(toHexString(row,8));
		sb.append("");
		sb.append("");
		sb.append(toHexString(col,8));		
		return sb.toString();
	}	
	
	
	private static final String literals[] = new String[] {
					/*0*/ "",
					/*1*/ "",
					/*2*/ "",
					/*3*/ "",
					/*4*/ "",
					/*5*/ "",
					/*6*/ "",
					/*7*/ ""
				};
}
