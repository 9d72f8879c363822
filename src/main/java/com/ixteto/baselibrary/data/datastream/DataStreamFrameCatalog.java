/*
 * Keeps the per-frame catalog: where each frame's items start in the data file and how many items
 * it has. Every added entry is appended to a CatalogFile, and the newest 100 entries are also held
 * in a linked list. nStartIDInList is the frame index of the list's first element, so lookups
 * inside that window are served from memory and older ones are read back from the file. clearFile
 * resets the file and the memory window together.
 */
package com.ixteto.baselibrary.data.datastream;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;

/**
 * 数据流快照目录管理
 */

final class DataStreamFrameCatalog implements Cloneable {

    private CatalogFile         catalogFile     = null;
    private final int           MAX_LEN_IN_LIST = 100;
    private       int           nStartIDInList  = 0;
    /**
     * Created lazily on the first add and set back to null by clearFile.
     */
    private      LinkedList<FrameCatalogInfo> lstCatalogInfos = null;

    static class FrameCatalogInfo {
        public FrameCatalogInfo(long lStartPosInFile, int nItemCount, int nFrameID) {
            this.lStartPosInFile = lStartPosInFile;
            this.nItemCount = nItemCount;
            this.nFrameID = nFrameID;
        }

        @Override
        public FrameCatalogInfo clone() {
            FrameCatalogInfo obj = new FrameCatalogInfo(lStartPosInFile, nItemCount, nFrameID);
            return obj;
        }

        public int getItemCount() {
            return nItemCount;
        }

        public long getStartPosInFile() {
            return lStartPosInFile;
        }

        private long lStartPosInFile;
        private int  nItemCount;
        private int  nFrameID;
    }


    /**
     * The argument is used directly as the catalog file path. If opening fails, the exception
     * reaches the caller and no catalog is built.
     */
    DataStreamFrameCatalog(String strDataFolder) throws FileNotFoundException {
        try {
            catalogFile = new CatalogFile(strDataFolder);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void addFrameCatalog(FrameCatalogInfo frameCatalog) {
        // Adds a copy, so later changes to the caller's object do not reach the cached list.
        doAdd(new FrameCatalogInfo(frameCatalog.lStartPosInFile, frameCatalog.nItemCount, frameCatalog.nFrameID));
    }


    public void addFrameCatalog(long lStartPosInDataFile, int nItemCount, int nFrameID) {
        doAdd(new FrameCatalogInfo(lStartPosInDataFile, nItemCount, nFrameID));
    }


    private void doAdd(FrameCatalogInfo frameCatalog) {
        if (lstCatalogInfos == null) {
            lstCatalogInfos = new LinkedList<FrameCatalogInfo>();
        }
        lstCatalogInfos.add(frameCatalog);
        //控制lstFrameCatalog最大长度
        if (MAX_LEN_IN_LIST < lstCatalogInfos.size()) {
            // On the 101st add the oldest cached entry is dropped and nStartIDInList becomes 1.
            // This keeps list index equal to frame index minus nStartIDInList.
            lstCatalogInfos.removeFirst();
            nStartIDInList++;
        }

        // Only the offset and count are written; a frame's ID is implied by its entry's position
        // in the file.
        catalogFile.writeCatlog(frameCatalog.getStartPosInFile(), frameCatalog.getItemCount());
    }


    public int getMaxFrameID() {
        // This is the index of the last complete entry in the file, so an empty catalog gives -1.
        return catalogFile.getLastCatalogIndex();
    }


    public FrameCatalogInfo getCatalogInfo(int nFrameIndex) {
        FrameCatalogInfo frameCatalog = null;
        // With nStartIDInList 5 and 100 cached entries, frame 104 maps to list index 99, while
        // frames 105 and 4 fall through to the file.
        if (lstCatalogInfos != null && nFrameIndex > -1 && nFrameIndex - nStartIDInList > -1 && nFrameIndex - nStartIDInList < lstCatalogInfos.size()) {
            frameCatalog = lstCatalogInfos.get(nFrameIndex - nStartIDInList);
        } else {
            Pair<Long, Integer> pair = catalogFile.readCatlog(nFrameIndex);
            if (pair != null) {
                // The requested index becomes the frame ID because the file stores no ID.
                frameCatalog = new FrameCatalogInfo(pair.first, pair.second, nFrameIndex);
            }
        }
        return frameCatalog;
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
            // The file is truncated, and the in-memory list and nStartIDInList are reset with it.
            catalogFile.setLength(0);
            lstCatalogInfos = null;
            nStartIDInList = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
