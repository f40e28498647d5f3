/*
 * Renders text as a CODE_128 barcode PNG through ZXing, and hands it out either as Base64 text or
 * as a temp file path. Both public methods build the image with createPng and return an empty
 * string when encoding fails.
 */
package com.dravonex.plugin.queryconfigview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 生成条形码（CODE_128）PNG
 */
public class CreateBarCode {
	/**
	 * These are the requested size in pixels; the matrix ZXing returns can be wider, so createPng
	 * reads the real width and height from it.
	 */
	private static final int WIDTH = 600;
	private static final int HEIGHT = 200;
	private static CreateBarCode instance;

	public static synchronized CreateBarCode getInstance() {
		if (instance == null)
			instance = new CreateBarCode();
		return instance;
	}

	/** 条形码 PNG 的 Base64 */
	public String getBase64(String content) {
		try {
			// NO_WRAP keeps the Base64 on a single line, with no line breaks inserted.
			return Base64.encodeToString(createPng(content), Base64.NO_WRAP);
		} catch (WriterException e) {
			return "";
		}
	}

	/** 条形码 PNG 保存到应用缓存目录（java.io.tmpdir），返回文件路径 */
	public String getImagePath(String content) {
		try {
			// Each call creates a new, uniquely named file in java.io.tmpdir.
			File file = File.createTempFile("barcode", ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(createPng(content));
			}
			return file.getAbsolutePath();
		} catch (WriterException | IOException e) {
			return "";
		}
	}

	private byte[] createPng(String content) throws WriterException {
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, WIDTH, HEIGHT);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		// Pixels are filled row by row: point (x, y) lands at y * width + x, so with width 600 the
		// point (3, 2) is index 1203.
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
