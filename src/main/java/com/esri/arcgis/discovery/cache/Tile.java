/*
 * Presents a cached tile as an InputStream over one of two sources: a plain stream, to which every
 * call is delegated, or a RandomAccessFile whose reads are capped at contentLength bytes from its
 * current position. The fileBacked flag picks the source in each method. The remaining field
 * counts bytes not yet served, so read, skip, available and reset keep it in step with the file
 * pointer.
 */
package com.esri.arcgis.discovery.cache;

import com.esri.arcgis.discovery.util.Args;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** 
 * This class provides methods for accessing the image(tile) content and type from cache.
 */
public class Tile extends InputStream {
	private String contentType=null;
	private InputStream inStream=null;
	private  RandomAccessFile randomAccessFile=null;
	private boolean fileBacked=false;
	private long contentLength=0;
	// bytes still to be served from the file-backed tile
	private long remaining=0;
	
	public Tile(InputStream inStream, String contentType) {
		Args.checkForNull( inStream, contentType );
		this.inStream = inStream;
		this.contentType =  contentType;
	}
	
	public Tile(RandomAccessFile randomAccessFile, long contentLength, String contentType) {
		Args.checkForNull( randomAccessFile, contentType );
		this.randomAccessFile = randomAccessFile;
		this.fileBacked=true;
		// A negative length leaves contentLength and remaining at zero, so the tile then reads as
		// empty.
		if(contentLength>=0){
			this.contentLength = contentLength;
			this.remaining = this.contentLength;
		}		
		this.contentType =  contentType;
	}
	
	public String getContentType(){
		return contentType;
	}
	
	public long getContentLength(){
		return contentLength;
	}

	public int read() throws IOException {
		if(!fileBacked)
			return inStream.read();
		if(remaining > 0) {
			remaining--;
			return randomAccessFile.read();
		}
		return -1;
	}

	public int read(byte[] b) throws IOException, NullPointerException {
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException, NullPointerException {
		if(!fileBacked)
			return inStream.read(b,off,len);
		// Clamps the request to remaining. A zero-byte result, including when len is 0 or the file
		// ends early, is reported as -1 for end of stream.
		int bytes = (remaining > len) ? len : (int) remaining;		
		bytes = randomAccessFile.read(b, off, bytes);
		if(bytes > 0) remaining -= bytes;
		return bytes > 0 ? bytes : -1;
	}

	public int available() throws IOException {
		if(!fileBacked)
			return inStream.available();
		return (int) remaining;
	}

	public void close() throws IOException {
		if(fileBacked){
			randomAccessFile.close();
		} else {
			super.close();
			inStream.close();
		}
	}

	public synchronized void mark(int readlimit) {
		if(!fileBacked)
			inStream.mark(readlimit);
	}

	public boolean markSupported() {		
		if(fileBacked)
			return false;
		return inStream.markSupported();
	}

	public synchronized void reset() throws IOException {
		if(fileBacked) {
			// back to the tile's first byte, which lies as far behind as the bytes already served
			randomAccessFile.seek(randomAccessFile.getFilePointer() - (contentLength - remaining));
			// With contentLength 1000 and remaining 300, the seek above moved back 700 bytes, and
			// the full length can be read again.
			remaining = contentLength;
		} else
			inStream.reset();
	}

	public long skip(long n) throws IOException {
		if(!fileBacked)
			return inStream.skip(n);
		// skipBytes takes an int, so larger requests are refused. The skip is also capped at
		// remaining, so it never passes the tile's end.
		if(n > Integer.MAX_VALUE)
			throw new IOException(errorMessage);		
		int skipped = randomAccessFile.skipBytes((int) Math.min(n, remaining));
		remaining -= skipped;
		return skipped;
	}
	
	private static final String errorMessage="";
}
