package com.lanravio.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanravio.utils.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One file part of a multipart upload: the form field name, a file name, the content type and
 * the bytes. ProtocolClient.postWithFile sends it.
 */
public class FormFile {
	private String parameterName;
	private String filename;
	private String contentType;
	private byte[] data;

	public FormFile(String parameterName, String filename, String contentType, byte[] data) {
		this.parameterName = parameterName;
		this.filename = filename;
		this.contentType = contentType;
		this.data = data;
	}

	/**
	 * Loads the picture at path, scales it down to fit maxWidth by maxHeight and compresses it as
	 * JPEG. Throws when the path is not a readable picture.
	 */
	public static FormFile buildFormFile(String path, int maxWidth, int maxHeight,
			String formFieldName) throws IOException {
		BitmapFactory.Options options = ImageUtil.getOptions(path);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new FileNotFoundException("not a picture: " + path);
		}
		Bitmap bitmap = ImageUtil.getBitmapByPath(path, options, maxWidth, maxHeight);
		if (bitmap == null) {
			throw new IOException("cannot decode: " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		bitmap.recycle();
		return new FormFile(formFieldName, new File(path).getName(), "image/jpeg", out.toByteArray());
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getFilename() {
		return filename;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getData() {
		return data;
	}
}
