/*
 * Keeps the freeze buffer: a FrameManager whose four files sit in a fixed Scan/Data/Freeze folder
 * under external storage and are emptied when each instance is built and again whenever it is
 * cleared.
 */
package com.ixteto.baselibrary.data.datastream;

import com.ixteto.baselibrary.utils.DeviceUtils;

import java.io.File;
import java.util.ArrayList;

final class FreezeManager extends FrameManager {

    private final static String ROOT_PATH = DeviceUtils.getExternalStoragePath() + File.separator;
    private static final String DATAFREEZE_PATH = ROOT_PATH + "Scan/Data/Freeze/";

    public FreezeManager() {
        super(DATAFREEZE_PATH + "datastream_freeze_data_catalog.dat",
                DATAFREEZE_PATH + "datastream_freeze_data.dat",
                DATAFREEZE_PATH + "datastream_freeze_text_catalog.dat",
                DATAFREEZE_PATH + "datastream_freeze_text.dat");

        // The folder must exist before openFiles opens files in it; clearFile then drops data left
        // from earlier runs.
        createDir(DATAFREEZE_PATH);//判断目录是否存在，不存在就创建

        openFiles();
        clearFile();
    }


    @Override
    protected synchronized void onClear() {
        // clear calls this before emptying the caches, so the freeze files are truncated too.
        super.clearFile();
    }

    @Override
    public synchronized ArrayList<DataStreamItemInfo> onGetReferenceItemInfos() {
        ArrayList<DataStreamItemInfo> arrReferenceItemInfo = new ArrayList<DataStreamItemInfo>();
        for (DataStreamItemInfo item : DataStreamInfo.getInstance().getCurrentData().getItemInfos()) {
            arrReferenceItemInfo.add(item);
        }
        return arrReferenceItemInfo;
    }

}
