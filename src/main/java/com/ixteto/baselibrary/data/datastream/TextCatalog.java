/*
 * Maps text entry IDs to a start offset and byte count. addCatalog appends each pair to the
 * catalog file and to an in-memory list that keeps the newest 100, and getCatalogInfo serves from
 * that list when it can and reads the file otherwise. IDs are treated as consecutive in add order,
 * so list position equals ID minus nStartIDInList.
 */
package com.ixteto.baselibrary.data.datastream;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 文本目录
 *
 */
final class TextCatalog {
	/**
	 * 文本目录文件
	 */
    private CatalogFile catalogFile = null;
    /**
     * List 中保存的最大个数
     */
    private final int MAX_LEN_IN_LIST = 100;
    
    /**
     * List中保存第一个信息的目录项索引
     */
   private int nStartIDInList = 0;
   /**
    * 文本目录信息
    */
   private LinkedList<TextCatalogInfo> lstCatalogInfos = null;
   
   /**
    * 构造方法
    * @param strCatalogFileName 目录文件名
    */
    public TextCatalog(String strCatalogFileName) {
    	try {
			catalogFile = new CatalogFile(strCatalogFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }

    /**
     * 添加 Catalog 信息
     */
    public void addCatalog(long startPosInFile, int nBytes) {
    	// Created lazily, which also rebuilds the list after clear has dropped it.
    	if(lstCatalogInfos == null)
    		lstCatalogInfos = new LinkedList<TextCatalogInfo>();
    	
        doAddCatalog(new TextCatalogInfo(startPosInFile, nBytes));
        
        catalogFile.writeCatlog(startPosInFile, nBytes);
    }
    
    private void doAddCatalog(TextCatalogInfo catalogInfo) {
    	lstCatalogInfos.add(catalogInfo);
    	
        // Example: the 101st add raises the size to 101, drops the entry for ID 0 and sets
        // nStartIDInList to 1, so ID 0 is served from the file from then on.
        if(lstCatalogInfos.size() > MAX_LEN_IN_LIST) {
        	lstCatalogInfos.removeFirst();
        	nStartIDInList++;
        }
    }
    
    /**
     * 获取 Catalog
     */
    public TextCatalogInfo getCatalogInfo(int nCatalogID) {
    	TextCatalogInfo textCatalogInfo = null;
    	
    	// Example: with nStartIDInList 1 and 100 entries, ID 1 maps to index 0 and ID 100 to index
    	// 99; ID 0 or 101 falls through to the file, and a null pair leaves the result null.
    	if(lstCatalogInfos != null && nCatalogID > -1 && nCatalogID - nStartIDInList > -1 && nCatalogID - nStartIDInList < lstCatalogInfos.size()) {
    		textCatalogInfo= lstCatalogInfos.get(nCatalogID - nStartIDInList);
    	} else {
    		Pair<Long, Integer> pair = catalogFile.readCatlog(nCatalogID);
    		if(pair != null)
    			textCatalogInfo = new TextCatalogInfo(pair.first, pair.second);
    	}
    	
        return textCatalogInfo;
    }
    
    /**
     * Resets the window and truncates the catalog file, so IDs start again from 0; clearFile only
     * truncates the file and leaves the list as it is.
     */
    public void clear() {
    	lstCatalogInfos = null;
    	nStartIDInList = 0;
    	
    	try {
			catalogFile.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void closeFile() {
    	try {
			catalogFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    public void clearFile() {
    	try {
			catalogFile.setLength(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    static class TextCatalogInfo {
        private long lStartPosInFile;
        private int nBytes;

        public TextCatalogInfo(long startPosInFile, int nBytes) {
            this.lStartPosInFile = startPosInFile;
            this.nBytes = nBytes;
        }

        @Override
        public TextCatalogInfo clone() {
        	return new TextCatalogInfo(lStartPosInFile, nBytes);
        }

        public int getBytes() {
            return nBytes;
        }

        public long getStartPosInFile() {
            return lStartPosInFile;
        }
    }
}
