package com.galvera.Galvera.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

public final class JsonEscaper {

	public static String escapeJson(String input){
		if (input == null)
			return null;
		try {
			StringWriter writer = new StringWriter(input.length() * 2);
			writeEscaped(writer, input);
			return writer.toString();
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	private static void writeEscaped(Writer writer, String input) throws IOException {
		if (input == null)
			return;

		int len = input.length();
		for (int i = 0; i < len; i++) {
			char c = input.charAt(i);
			if (c > 0xfff) {
				writer.write("\\u" + Integer.toHexString(c).toUpperCase());
			}
			else if (c > 0xff) {
				writer.write("\\u0" + Integer.toHexString(c).toUpperCase());
			}
			else if (c > 0x7f) {
				writer.write("\\u00" + Integer.toHexString(c).toUpperCase());
			}
			else if (c < 32) {
				switch (c) {
					case '\b':
						writer.write('\\');
						writer.write('b');
						break;
					case '\n':
						writer.write('\\');
						writer.write('n');
						break;
					case '\t':
						writer.write('\\');
						writer.write('t');
						break;
					case '\f':
						writer.write('\\');
						writer.write('f');
						break;
					case '\r':
						writer.write('\\');
						writer.write('r');
						break;
					default:
						if (c > 0xf) {
							writer.write("\\u00" + Integer.toHexString(c).toUpperCase());
						}
						else {
							writer.write("\\u000" + Integer.toHexString(c).toUpperCase());
						}
						break;
				}
			}
			else {
				switch (c) {
					case '\"':
						writer.write('\\');
						writer.write('\"');
						break;
					case '\'':
						// JSON has no \' escape; the apostrophe is written as is.
						writer.write('\'');
						break;
					case '\\':
						writer.write('\\');
						writer.write('\\');
						break;
					default:
						writer.write(c);
						break;
				}
			}
		}
	}
}
