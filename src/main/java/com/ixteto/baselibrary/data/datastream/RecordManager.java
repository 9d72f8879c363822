/*
 * Records a data stream into one folder per record: four frame and text files are handed to
 * FrameManager, and this class adds a first-frame attribute file and a flag file. The first frame
 * passed to OnSaveFrame is not saved; it writes the attributes from
 * HistoryItemInfo.s_recordItemInfos, which setRecordItemInfo must have filled. onClear closes
 * everything after writing those attributes once more.
 */
package com.ixteto.baselibrary.data.datastream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 数据流记录管理器
 *
 */
class RecordManager extends FrameManager {
	
	/**
	 * 数据流记录路径
	 */
	private static final String DATARECORD_PATH = Util.getDataRecordPath();
	
	/**
	 * 数据流项属性文件
	 */
	private FrameAttributeFile frameAttributeFile = null;
	/**
	 * 数据流标志文件
	 */
	private FlagManager flagManager = null;
	/**
	 * 是否第一帧
	 */
	protected boolean bFirstFrame = true;
	
	/**
	 * 构造方法
	 * @param strFile 记录名
	 */
	public RecordManager(String strFile) {
		// All paths share DATARECORD_PATH plus strFile; the folder is created after the super call
		// and before the files are opened.
		super(DATARECORD_PATH + strFile + "/datastream_record_data_catalog.dat", DATARECORD_PATH 
				+ strFile + "/datastream_record_data.dat", DATARECORD_PATH 
				+ strFile + "/datastream_record_text_catalog.dat", DATARECORD_PATH + strFile + "/datastream_record_text.dat");
		
		createDir(DATARECORD_PATH + strFile);
		openFiles();
		
		try {
			frameAttributeFile = new FrameAttributeFile(DATARECORD_PATH + strFile + "/datastream_record_first_frame.dat");
			flagManager = new FlagManager(DATARECORD_PATH + strFile + "/datastream_record_flag.dat");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	synchronized protected void onClear() {
		super.closeFiles();
		
		try {
			// 在记录结束时，写第一帧属性
			writeFirstFrameInfo();
			frameAttributeFile.close();
			flagManager.close();
			// 结束线程
			if (thread != null) {
				thread.interrupt();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected boolean OnSaveFrame(FrameInfo frameInfo){		
		boolean bRes = false;
		
		// 记录第一帧的属性
		if(bFirstFrame) {
			writeFirstFrameInfo();
			bFirstFrame = false;
			// 第一帧不保存，帧号减一
			frameInfo.nFrameID--;
		} else {
			bRes = super.OnSaveFrame(frameInfo);
		}
		
		return bRes;
	}
	
	/**
	 * 写第一帧属性
	 */
	protected void writeFirstFrameInfo() {
		frameAttributeFile.writeFrameInfo(HistoryItemInfo.s_recordItemInfos);
	}
	
	synchronized public boolean setFlag(int nFlagID) {
		boolean bRes = false;
		
		// Only a current frame with no flag yet (-1) accepts one, so a second call on the same
		// frame returns false.
		if(curFrameInfo != null && curFrameInfo.nFlagID == -1) {
			curFrameInfo.nFlagID = nFlagID;
			bRes = true;
		}
		
		return bRes;
	}
	
	synchronized public void setFlag(int nFlagID, String strFlag) {
		flagManager.setFlag(nFlagID, strFlag);
	}
	
	synchronized public String getFlag(int nFlagID) {
		return flagManager.getFlag(nFlagID);
	}
	
	@Override
	synchronized public ArrayList<DataStreamItemInfo> onGetReferenceItemInfos() {
		return frameAttributeFile.readFrameInfo(this);
	}
}
