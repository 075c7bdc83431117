/*
 * Commons HttpClient multipart part that sends an in-memory byte array as binary data with a given
 * name and content type.
 */
package com.velvaza.dibits2.client.util;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.PartBase;

public class ByteArrayPart extends PartBase {

	private final byte[] data;

	public ByteArrayPart(byte[] data, String name, String contentType) throws IOException {
		super(name, contentType, null, "binary");
		// Null data is rejected at construction, so lengthOfData and sendData always have an
		// array.
		if (data == null) {
			throw new IOException("no data for part " + name);
		}
		this.data = data;
	}

	@Override
	protected long lengthOfData() throws IOException {
		return data.length;
	}

	@Override
	protected void sendData(OutputStream out) throws IOException {
		out.write(data);
	}

}
