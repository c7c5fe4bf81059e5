package com.cynorio.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载, 走缓存机制
 *
 */
public class DownIndexPNGTask extends AsyncTask<Void, Void, Long> {
	private URL url;
	private File file;
	private OutputStream outputStream;

	/**
	 *
	 * @param urlString
	 *            下载的url
	 * @param dirPath
	 *            保存的目录
	 * @param fileName
	 *            保存的文件名
	 */
	public DownIndexPNGTask(String urlString, String dirPath, String fileName) {
		// If the URL is malformed, url and file stay null, and the later download fails inside its
		// catch block, returning 0.
		try {
			url = new URL(urlString);

			if (!new File(dirPath).exists()) {
				new File(dirPath).mkdirs();
			}
			file = new File(dirPath, fileName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 下载, 使用url中的文件名
	 *
	 * @param urlString
	 *            下载的url
	 * @param dirPath
	 *            保存的路径
	 */
	public DownIndexPNGTask(String urlString, String dirPath) {
		try {
			url = new URL(urlString);
			// The saved name is the last path segment of the URL's file part.
			String fileName = new File(url.getFile()).getName();

			if (!new File(dirPath).exists()) {
				new File(dirPath).mkdirs();
			}
			file = new File(dirPath, fileName);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Long doInBackground(Void... params) {
		return download();
	}

	/**
	 * Returns 1 when a cached copy matches, otherwise the number of bytes copied, or 0 if the
	 * download fails before any copy.
	 */
	private long download() {
		long result = 0;
		try {
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(5 * 1000);

			int length = urlConnection.getContentLength(); // 获取文件大小

			Log.d(getClass().getSimpleName(), file.getAbsolutePath());
			// 当存在此文件且文件大小一致时返回
			if (file.exists() && length == file.length()) {
				Log.d(getClass().getSimpleName(), "file have exist...");
				return 1;
			}

			// Opening the stream truncates any existing file with this name.
			outputStream = new FileOutputStream(file);

			result = copy(urlConnection.getInputStream(), outputStream);

			if (result != length && length != -1) {
				Log.d(getClass().getSimpleName(), "download complete...");
			}
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private int copy(InputStream in, OutputStream output) {
		byte[] b = new byte[1024 * 8];
		int total = 0;
		BufferedInputStream inputStream = new BufferedInputStream(in, b.length);

		BufferedOutputStream outputStream = new BufferedOutputStream(output,
				b.length);
		try {
			int read;
			while ((read = inputStream.read(b, 0, b.length)) != -1) {
				outputStream.write(b, 0, read);
				total += read;
			}
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the buffered streams also closes the streams they wrap, including the
			// connection's input.
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return total;
	}
}
