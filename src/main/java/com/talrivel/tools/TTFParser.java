/*
 * Opens a font file, checks its version tag, walks the table directory to the name table and
 * stores the first family-name record, which getFontName then returns. Until parse succeeds the
 * name is the empty string, a failed parse throws IOException and keeps the earlier name, and the
 * file is closed on every exit.
 */
package com.talrivel.tools;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the font family name from the "name" table of a TrueType font file.
 */
public class TTFParser {

	private static final int NAME_FAMILY = 1;

	private String fontName = "";

	public void parse(String path) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "r");
		try {
			int version = file.readInt();
			if (version != 0x00010000 && version != 0x74727565 && version != 0x4F54544F) {
				throw new IOException("not a TrueType font: " + path);
			}
			int numTables = file.readUnsignedShort();
			// Skips the three 16-bit search fields; each table record is then 16 bytes: tag,
			// checksum (skipped), offset, length (skipped).
			file.skipBytes(6);
			for (int i = 0; i < numTables; i++) {
				byte[] tag = new byte[4];
				file.readFully(tag);
				file.skipBytes(4);
				// Masked into a long so offsets of 2^31 or more stay positive.
				long offset = file.readInt() & 0xFFFFFFFFL;
				file.skipBytes(4);
				if (new String(tag, StandardCharsets.US_ASCII).equals("name")) {
					fontName = readFamily(file, offset);
					return;
				}
			}
			throw new IOException("no name table: " + path);
		} finally {
			file.close();
		}
	}

	private static String readFamily(RandomAccessFile file, long table) throws IOException {
		file.seek(table + 2);
		int count = file.readUnsignedShort();
		long strings = table + file.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			// Records are 12 bytes after a 6-byte header, so record 2 starts at table + 30.
			file.seek(table + 6 + 12L * i);
			int platform = file.readUnsignedShort();
			file.skipBytes(4);
			int nameId = file.readUnsignedShort();
			int length = file.readUnsignedShort();
			int offset = file.readUnsignedShort();
			if (nameId == NAME_FAMILY) {
				byte[] text = new byte[length];
				file.seek(strings + offset);
				file.readFully(text);
				// Unicode and Windows names are UTF-16BE; Macintosh names are single-byte.
				return new String(text, platform == 1 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_16BE);
			}
		}
		throw new IOException("no family name");
	}

	public String getFontName() {
		return fontName;
	}
}
