package com.soltaza.thechaek.v3.common;

/**
 * Turns the image values of the server's book data into URIs the image loader can fetch.
 */
public class ImageUtil {

	/** Host that serves the images whose value is a path on the server. */
	private static final String DEF_IMAGE_HOST = "http://service.bookstore.example";

	/**
	 * Returns a value that already carries a scheme (http, https, file, content, drawable, ...)
	 * unchanged, and a server path ("/upload/cover/1.jpg" or "upload/cover/1.jpg") as a URL on the
	 * image host. null and "" are returned as they are, so the loader shows its empty-URI image.
	 */
	public static String getPath(String strPath) {
		if (strPath == null) {
			return null;
		}
		String strValue = strPath.trim();
		// A scheme is a letter followed by letters, digits, "+", "." or "-", then "://". A value
		// like "data:..." has no "//" and is treated as a path. A trimmed value is returned.
		if (strValue.length() == 0 || strValue.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
			return strValue;
		}
		// The value's own slash is kept, so the URL has exactly one slash after the host.
		if (strValue.startsWith("/")) {
			return DEF_IMAGE_HOST + strValue;
		}
		return DEF_IMAGE_HOST + "/" + strValue;
	}
}
