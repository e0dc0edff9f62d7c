/*
 * Reads text assets through the libGDX internal file system. Both methods strip one leading slash
 * from the path. readText collects the bytes in 1000-byte chunks and decodes them once with the
 * platform's default charset.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.taltavik.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TextFileLoader
{

	public static String readText(String path) throws IOException
	{
		if (path.startsWith("/")) //root directory
			path = path.substring(1);
		Logger.logCode("Loading..." + path, (short) 64);
		InputStream is = Gdx.files.internal(path).read();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] chunk;
		// readChunk returns null at end of stream, which ends the loop.
		while ((chunk = readChunk(is)) != null)
		{
			result.write(chunk);
		}
		// Decoded once at the end, so a letter split between chunks stays whole.
		return result.toString();
	}

	public static boolean exists(String path)
	{
		if (path.startsWith("/")) //root directory
			path = path.substring(1);
		// A leading slash is treated the same way as in readText, so both methods resolve the same
		// file.
		return Gdx.files.internal(path).exists();
	}
	private static byte[] readChunk(InputStream is) throws IOException
	{
		byte[] buff = new byte[1000];
		int size = is.read(buff, 0, buff.length);
		byte[] result = null;
		// A read of 0 or -1 returns null; otherwise exactly the bytes read are copied. Example: a
		// 2500-byte file gives chunks of 1000, 1000 and 500 bytes.
		if (size != 0 && size != -1)
		{
			result = new byte[size];
			System.arraycopy(buff, 0, result, 0, size);
		}
		return result;
	}
}
