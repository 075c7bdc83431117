/*
 * Downloads the whole body at a URL over HTTP into a byte array, turning a non-200 status or an
 * I/O failure into DibitsExceptionC.
 */
package com.velvaza.dibits2.client.api;

import com.velvaza.dibits2.client.exception.DEC;
import com.velvaza.dibits2.client.exception.DibitsExceptionC;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class ImageAPI {

	private static final int TIMEOUT = 30000;

	public static byte[] getImage(String url) throws DibitsExceptionC {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// The status is scaled by 100 before lookup, e.g. 404 becomes 40400, which DEC
				// matches to CLIENT_RESOURCE_NOT_EXIST; other statuses get a new DEC.
				throw new DibitsExceptionC(DEC.valueOf(status * 100), "can not get the image " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return IOUtils.toByteArray(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new DibitsExceptionC(DEC.Commons.CLIENT_NETWORK, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
