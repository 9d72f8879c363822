/*
 * Stores a flat run of fixed 12-byte catalog entries, each an 8-byte data-file offset followed by
 * a 4-byte item count. Entry n starts at byte n*12.
 */
package com.ixteto.baselibrary.data.datastream;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class CatalogFile extends RandomAccessFile {

	public CatalogFile(String strDataFilePathAndName) throws FileNotFoundException {
		super(strDataFilePathAndName, "rw");
	}

	/**
	 * Always appends after the last entry. Returns true if the entry was written, false on failure.
	 */
	public boolean writeCatlog(long lStartPosInDataFile, int nItemCount) {
		try {
			seek(length());
			writeLong(lStartPosInDataFile);
			writeInt(nItemCount);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}


	public Pair<Long, Integer> readCatlog(int nCatlogIndex) {
		if (nCatlogIndex > -1) {
			long lPos = nCatlogIndex * 12;
			try {
				// The whole 12-byte entry must fit. With a 36-byte file, index 2 (offset 24) is
				// read, while index 3 returns null.
				if (lPos <= length() - 12) {
					seek(nCatlogIndex * 12);
					long l = readLong();
					int n = readInt();
					return new Pair<Long, Integer>(l, n);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	public int getLastCatalogIndex() {
		int lastIndex = 0;
		try {
			// An empty file gives -1, and a partial trailing entry is dropped by the integer
			// division.
			lastIndex = (int) (length() / 12) - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastIndex;
	}
}
