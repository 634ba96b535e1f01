/*
 * Holds a screen position together with an image, and offers readUtf8, which reads a stream to its
 * end and decodes it as UTF-8.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Image;

public class PositionedImage {
	int x;
	int y;
	Image image;

	PositionedImage(int x, int y, Image image) {
		this.x = x;
		this.y = y;
		this.image = image;
	}

	public PositionedImage() {
	}

	public static String readUtf8(InputStream is) throws IOException {
		ByteArrayOutputStream bos = null;
		try {
			byte[] buffer = new byte[1024];
			bos = new ByteArrayOutputStream();
			int len;
			// Reads until read returns 0 or -1; the input stream is left open for the caller to
			// close.
			while ((len = is.read(buffer)) > 0) {
				bos.write(buffer, 0, len);
			}
			byte[] encoded = bos.toByteArray();
			try {
				String utf8 = new String(encoded, "UTF-8");
				return utf8;
			} catch (UnsupportedEncodingException e) {
				// Uses the platform default encoding if UTF-8 is not supported.
				return new String(encoded);
			}
		} finally {
			GeoUtils.closeQuietly(bos);
		}
	}
}
