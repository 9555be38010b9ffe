package com.esri.arcgis.portal.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * This class provides the methods to convert streams to string/byte array and vice versa.
 * 
 *
 */
public class StreamUtil {

	final private static String stringConstant;
	private static final int BUFFER_SIZE = 1024;

	/**
	 * Reads the inStream and returns the string representation of the same.
	 * 
	 * @param inStream
	 *            input stream.
	 * @return a string object read from stream.
	 * @throws IOException
	 *             if the stream is unable to read.
	 */
	public static String readStringFromStream(InputStream inStream) throws Exception {
		if (inStream == null) {
			throw new NullPointerException(strings[6]);
		}
		InputStreamReader inputReader = new InputStreamReader(inStream, strings[5]);
		BufferedReader bufferedReader = new BufferedReader(inputReader);
		StringBuilder contents = new StringBuilder();
		char[] buffer = new char[BUFFER_SIZE];
		int len = 0;
		while ((len = bufferedReader.read(buffer, 0, BUFFER_SIZE)) != -1) {
			contents.append(buffer, 0, len);
			if (StringUtil.b) {
				break;
			}
		}
		return contents.toString();
	}

	/**
	 * Reads input stream and returns the stream data in the form of byte array.
	 * 
	 * @param inStream
	 *            any input stream.
	 * @param length
	 *            the size of the blocks of data to be read; a negative value picks a default.
	 * @return byte array representation of the stream data.
	 * @throws IOException
	 *             if stream is unable to read data.
	 */
	public static byte[] readBytesFromStream(InputStream inStream, int length) throws Exception {
		if (inStream == null) {
			throw new NullPointerException(strings[1]);
		}
		if (length < 0) {
			if (inStream instanceof FileInputStream) {
				length = ((FileInputStream) inStream).available();
			} else {
				length = BUFFER_SIZE;
			}
		}
		if (length == 0) {
			return new byte[0];
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			BufferedInputStream bInpStrm = new BufferedInputStream(inStream, 65535); // 64k read buffer
			BufferedOutputStream bOutStrm = new BufferedOutputStream(outputStream, 65535); // 64k write buffer
			byte[] buffer = new byte[length];
			int len = 0;
			while ((len = bInpStrm.read(buffer, 0, length)) != -1) {
				bOutStrm.write(buffer, 0, len);
				if (StringUtil.b) {
					break;
				}
			}

			// just flush - don't close or it will automatically close the outputStream which
			// we always want to do via finally.
			bOutStrm.flush();

			return outputStream.toByteArray();
		} finally {
			try {
				outputStream.close();
			} catch (Exception ex1) {
				// ignore
			}
		}
	}

	/**
	 * Reads input stream and returns the stream data in the form of byte array.
	 * 
	 * @param inStream
	 *            any input stream.
	 * @return byte array representation of the stream data.
	 * @throws IOException
	 *             if stream is unable to read data.
	 */
	public static byte[] readBytesFromStream(InputStream inStream) throws Exception {
		return readBytesFromStream(inStream, -1);
	}

	/**
	 * Writes string to output stream.
	 * 
	 * @param data
	 *            the string data for output stream.
	 * @param outStream
	 *            a valid output stream
	 * @throws IOException
	 *             if stream is unable to write data.
	 */
	public static void writeStringToStream(String data, OutputStream outStream) throws Exception {

		if (outStream == null || data == null) {
			throw new NullPointerException(strings[4]);
		}

		BufferedOutputStream outputStream = new BufferedOutputStream(outStream);
		outputStream.write(data.getBytes(Charset.forName(strings[3])));
		outputStream.flush();
		outputStream.close();
		outStream.close();
	}

	/**
	 * Writes bytes to output stream.
	 * 
	 * @param data
	 *            the bytes data for output stream.
	 * @param outStream
	 *            the output stream.
	 * @throws IOException
	 *             if stream is unable to write data.
	 */
	public static void writeBytesToStream(byte[] data, OutputStream outStream) throws Exception {

		if (outStream == null || data == null) {
			throw new NullPointerException(strings[2]);
		}

		BufferedOutputStream outputStream = new BufferedOutputStream(outStream);
		outputStream.write(data);
		outputStream.flush();
		outputStream.close();
		outStream.close();
	}

	public static void writeToStream(InputStream inStream, OutputStream outStream) throws Exception {

		byte[] buffer = new byte[BUFFER_SIZE];
		int len = 0;

		try (InputStream input = new BufferedInputStream(inStream);
				OutputStream output = new BufferedOutputStream(outStream)) {
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				if (StringUtil.b) {
					break;
				}
			}
			output.flush();
		}
	}

	public static void writeToStreamNoBuffer(InputStream inStream, OutputStream outStream) throws Exception {

		byte[] buffer = new byte[BUFFER_SIZE];
		int len = 0;
		try (inStream; outStream) {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
				if (StringUtil.b) {
					break;
				}
			}

			outStream.flush();
		}
	}

	/**
	 * Converts the text data to stream.
	 * 
	 * @param data
	 *            the string data for conversion to stream.
	 * @return input stream of the data.
	 * @throws UnsupportedEncodingException
	 *             if the encoding is not supported.
	 */
	public static InputStream convertToStream(String data) throws Exception {

		return new ByteArrayInputStream(data.getBytes(strings[0]));
	}

	private static final String[] strings = new String[7];
	static{
		stringConstant = decode("");
		String[] encoded = { "", "", "", "", "", "", "" };
		for (int index = 0; index < strings.length; index++) {
			strings[index] = decode(encoded[index]);
		}
	}

	// XORs each character with a repeating five-value key
	private static String decode(String value) {
		char[] ca = value.toCharArray();
		for(int p=0;p<ca.length;p++){
			int t = ca[p];
			switch ( p % 5 ) {
				case 0: t ^= 54; break;
				case 1: t ^= 22; break;
				case 2: t ^= 19; break;
				case 3: t ^= 34; break;
				default: t ^= 79; break;
			}
			ca[p] = (char) t;
		}
		return new String(ca).intern();
	}}
