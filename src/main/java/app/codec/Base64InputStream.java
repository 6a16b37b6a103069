/*
 * Decodes a Base64 text stream into bytes lazily. Each read() that finds the buffer used up pulls
 * the next four Base64 characters from source, skipping CR and LF, and turns them into one to
 * three bytes held in buffer. Later calls hand those bytes out through position.
 */
package app.codec;

import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends InputStream{
	public InputStream source;

	public int[] buffer;

	public int position = 0;

	public boolean eof = false;

	public Base64InputStream(InputStream is) {
		source = is;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	@Override
	public int read() throws IOException {
		// Refill only when no group has been decoded yet, or when every byte of the last group has
		// been returned.
		if (buffer == null || position == buffer.length) { // buffer已经读完，没有可读内容了
			if (eof) { // 数据流已经读到末尾
				return -1;
			}
			char[] chars = new char[4];
			int charCount = 0;
			while (true) {
				int ch = source.read();
				if (ch == -1) {
					if (charCount != 0) {
						throw new IOException("Bad base64 stream");
					} else {
						buffer = new int[0];
						eof = true;
						break;
					}
				}
				char c = (char) ch;
				if ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(c) != -1 || c == '=') {
					chars[charCount++] = c;
				} else if (c == '\r' || c == '\n') {
					// ignore 忽略回车和换行符
				} else {
					// invalid 非法字符
					throw new IOException("Bad base64 stream");
				}
				if (charCount < 4) {
					continue;
				}
				// 在有四个字符的情况下，判断等号是否只出现在末尾
				boolean hasEqualSign = false;
				// '=' may appear only as a trailing run inside the group, so "A=B=" is rejected
				// while "AB==" passes.
				for (int i = 0; i < 4; i++) {
					if (chars[i] == '=') {
						if (!hasEqualSign) {
							hasEqualSign = true;
						}
					} else {
						if (hasEqualSign) {
							throw new IOException("Bad base64 stream");
						}
					}
				}

				int byteCount;
				if (chars[3] == '=') {
					// One data character is less than a byte
					if (chars[1] == '=') {
						throw new IOException("Bad base64 stream");
					}
					byteCount = 2;
					if (chars[2] == '=') {
						byteCount = 1;
					}
					// A padded group must be the last one: nothing, not even a line break, may
					// follow it in source.
					if (source.read() != -1) { // 四个字符后面的必须为eof
						throw new IOException("Bad base64 stream");
					} else {
						eof = true;
					}
				} else {
					byteCount = 3;
				}
				// store the data
				int b = 0;
				// Packs the four 6-bit values into 24 bits, then takes bytes from the top. Example
				// "TWE=": 19<<18 | 22<<12 | 4<<6 = 0x4D6100, and byteCount 2 yields 0x4D and 0x61.
				for (int i = 0; i < 4; i++) {
					if (chars[i] != '=') {
						int v = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".indexOf(chars[i]);
						b |= (v << ((3 - i) * 6));
					}
				}
				buffer = new int[byteCount];
				for (int i = 0; i < byteCount; i++) {
					buffer[i] = ((b >>> ((2 - i) * 8)) & 0x000000FF);
				}
				break;
			}
			if (buffer.length == 0) { // 没有可读内容，结束掉
				buffer = null;
				return -1;
			}
			position = 0;
		}

		return buffer[position++];
	}
}
