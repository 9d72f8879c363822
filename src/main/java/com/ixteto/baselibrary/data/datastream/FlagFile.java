/*
 * Persists a list of (frame index, flag text) pairs as one record: a 4-byte count, then for each
 * pair a 4-byte index and a length-prefixed byte string. writeFlags truncates the file and
 * rewrites it whole; readFlags parses it from the start.
 */
package com.ixteto.baselibrary.data.datastream;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.List;

final class FlagFile extends RandomAccessFile {
	public FlagFile(String strDataFilePathAndName) throws FileNotFoundException {
		super(strDataFilePathAndName, "rw");
	}

	public List<Pair<Integer, String>> readFlags() {
		List<Pair<Integer, String>> lstFlags = null;
		try {
			seek(0);
			// Null is returned for a file of 4 bytes or less, for a count of zero or less, and on
			// any read error.
			if (length() > 4) {
				int nFlagCount = readInt();
				if (nFlagCount > 0) {
					lstFlags = new LinkedList<Pair<Integer, String>>();
					for (int i = 0; i < nFlagCount; ++i) {
						int nFrameIndex = readInt();
						String strFlag = readString();
						lstFlags.add(new Pair<Integer, String>(nFrameIndex, strFlag));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			lstFlags = null;
		}
		return lstFlags;
	}

	private String readString() throws IOException {
		int nLen = readInt();
		String str = null;
		if (nLen > 0) {
			byte[] bytes = new byte[nLen];
			read(bytes);
			// Bytes are decoded with the platform default charset, matching getBytes in
			// writeString.
			str = new String(bytes);
		}
		return str;
	}

	public void writeFlags(List<Pair<Integer, String>> lstFlags) {
		try {
			setLength(0);
			seek(length());
			writeInt(lstFlags.size());
			for (Pair<Integer, String> pair : lstFlags) {
				writeInt(pair.first);
				writeString(pair.second);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeString(String str) throws IOException {
		if (str != null && !str.equals("")) {
			byte[] bytes = str.getBytes();
			writeInt(bytes.length);
			write(bytes);
		} else {
			// Both null and the empty string are written as length 0, which readString turns back
			// into null.
			writeInt(0);
		}
	}
}
