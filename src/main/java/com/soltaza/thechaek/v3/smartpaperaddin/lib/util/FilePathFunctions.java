/*
 * Reads a whole file into a byte array, copying it through an 8 KB buffer into an in-memory stream
 * and closing the file stream even when a read throws.
 */
package com.soltaza.thechaek.v3.smartpaperaddin.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilePathFunctions {

	/** 파일 전체를 읽어 바이트 배열로 돌려준다 */
	public static byte[] readFile(String strPath) throws IOException {
		InputStream is = new FileInputStream(strPath);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int nLen;
			while ((nLen = is.read(buffer)) != -1)
				bos.write(buffer, 0, nLen);
			return bos.toByteArray();
		} finally {
			is.close();
		}
	}
}
