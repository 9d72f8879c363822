package com.ixteto.baselibrary.data.datastream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * Text values of a recording, each stored once. The texts are appended to the text file in UTF-8,
 * and the catalog file holds each one's start and byte count; the catalog position is the text's
 * index, counted from 0 in the order the texts were added. Both files start empty. An empty text
 * is stored as 0 bytes and reads back as null.
 */
public final class TextManger {
	private TextFile textFile = null;
	private TextCatalog textCatalog = null;
	private HashMap<String, Integer> textIndexes = new HashMap<String, Integer>();
	private int nNextIndex = 0;

	public TextManger(String strTextFile, String strTextCatalogFile) throws FileNotFoundException {
		textFile = new TextFile(strTextFile);
		textCatalog = new TextCatalog(strTextCatalogFile);
	}

	/**
	 * The index of the text, adding it to the files the first time it is seen. null counts as "".
	 */
	public synchronized int getTextIndex(String strText) {
		String text = strText == null ? "" : strText;
		Integer index = textIndexes.get(text);
		if (index == null) {
			long lStartPos = 0;
			try {
				lStartPos = textFile.length();
			} catch (IOException e) {
				e.printStackTrace();
			}
			int nBytes = textFile.writeText(text);
			textCatalog.addCatalog(lStartPos, nBytes);
			index = nNextIndex++;
			textIndexes.put(text, index);
		}
		return index;
	}

	/**
	 * The text stored under the index, or null when there is none.
	 */
	public synchronized String getText(int nIndex) {
		TextCatalog.TextCatalogInfo info = textCatalog.getCatalogInfo(nIndex);
		return info != null ? textFile.readText(info.getStartPosInFile(), info.getBytes()) : null;
	}

	public synchronized void closeFile() {
		try {
			textFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		textCatalog.closeFile();
	}

	/**
	 * Empties both files; indexes start again from 0.
	 */
	public synchronized void clearFile() {
		try {
			textFile.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		textCatalog.clear();
		textIndexes.clear();
		nNextIndex = 0;
	}
}
