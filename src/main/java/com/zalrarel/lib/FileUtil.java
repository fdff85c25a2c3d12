package com.zalrarel.lib;

import com.zalrarel.format.Keys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtil
{
	/**
	 * News pictures are saved where AHot, APersonal and AContent read them back.
	 */
	public static final String FILE_NEWS_PATH = Keys.SAVE_FOLDER;

	/**
	 * Opens the url and returns its body, or null when it cannot be read or the reply is not
	 * HTTP 200. The caller closes the stream.
	 */
	public static InputStream returnStream(String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// On 200 the connection stays open, because the returned stream reads from it.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				return conn.getInputStream();
			// Non-200 replies are disconnected here and give null.
			conn.disconnect();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the stream to the file at path, making its folders, and closes the stream. False
	 * for a null stream or an I/O failure.
	 */
	public static boolean saveToExternal(InputStream is, String path)
	{
		if(is == null)
			return false;
		try
		{
			File file = new File(path);
			// The path must name a folder. For a bare file name getParentFile() is null.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while((count = is.read(buffer)) != -1)
				fos.write(buffer, 0, count);
			fos.close();
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				// The input stream is closed on every path, success or failure. A close error is
				// ignored because the result is already decided.
				is.close();
			}
			catch(IOException e)
			{
			}
		}
	}

	/**
	 * The square crop of a picture is kept in the same folder, its name prefixed with "crop_":
	 * /a/b/photo.jpg gives /a/b/crop_photo.jpg.
	 */
	public static String getCropPath(String path)
	{
		File file = new File(path);
		// new File(null, name) is allowed, so a bare name such as photo.jpg gives crop_photo.jpg.
		return new File(file.getParentFile(), "crop_" + file.getName()).getPath();
	}
}
