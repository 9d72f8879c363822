/*
 * Stores UTF-8 text in one random-access file: writeText appends at the end and reports how many
 * bytes it wrote, and readText decodes a byte range from its start offset and length.
 */
package com.ixteto.baselibrary.data.datastream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文本文件管理
 *
 */
final class TextFile extends RandomAccessFile {
	public TextFile(String strFileName) throws FileNotFoundException {
		super(strFileName, "rw");
	}
	
	/**
	 * 读文件
	 * @param lStartPos 开始位置
	 * @param nBytes 字节数
	 * @return 读到的字符
	 */
	public String readText(long lStartPos, int nBytes) {
		String str = null;
		
		// Negative starts, non-positive lengths and ranges running past the end of the file all
		// yield null.
		if(lStartPos > -1 && nBytes > 0) {
			try {
				if(lStartPos + nBytes <= length()) {
					byte[] arrBytes = new byte[nBytes];
					seek(lStartPos);
					read(arrBytes, 0, nBytes);
					str = new String(arrBytes, "UTF-8");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return str;
	}
	
	/**
	 * 写文件
	 * @param strText 文本内容
	 * @return 写到的字节数
	 */
	public int writeText(String strText) {
		int nBytes = 0;
		
		// 记录起始位置
		long lStartPos = 0;
		// 记录结束位置
		long lEndPos = 0;
		try {
			// The start offset is not returned, so a caller that needs it reads length() before
			// calling; an IOException leaves the result at 0.
			lStartPos = length();
			seek(length());
			write(strText.getBytes("UTF-8"));
			lEndPos = length();
			nBytes = (int)(lEndPos - lStartPos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return nBytes;
	}
}
