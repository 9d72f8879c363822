/*
 * Front end for data-stream history that sends frame work to one of two managers: the
 * RecordManager while a recording is active, otherwise a FreezeManager created on first use.
 * Incoming item values are copied into ITEM snapshots and queued on the chosen manager, and review
 * calls read frames back through the same manager. The first review frame and its time are cached
 * here until setReview, clearHistoryData or clearFirstReviewFrameTime resets the time. Switching
 * recording on or off with setRecord changes which manager later calls reach.
 */
package com.ixteto.baselibrary.data.datastream;

import java.util.ArrayList;

public final class HistoryData {
	private DataStreamInfo dataStreamInfo;
	private ArrayList<DataStreamItemInfo> arrItemInfosForReview = null;		//回看显示参数信息列表
	private FrameInfo firstFrameInfo = null;								//读取的第一个FrameInfo
	/**
	 * Zero means not yet read; getFirstReviewFrameUpdateTime fills it together with
	 * firstFrameInfo.
	 */
	private long lFirstReviewFrameUpdateTime = 0;							//第一个FrameInfo时间
	/**
	 * Chooses the manager in getFrameManager; setRecord sets it after swapping the recorder.
	 */
	private boolean bRecording = false;										//当前是否在录制
	
	private FreezeManager freezeManager = null;								//Freeze管理 Freeze缓冲文件
	private RecordManager recordManager = null;								//Record录制数据管理
	
	//Freeze功能所使用的数据项的定义
	static class ITEM
	{
		boolean bDigit = false;
		String strEnValue = null;
		String strMeValue = null;
		float fEnMinExist = 0;
		float fMeMinExist = 0;
		float fEnMaxExist = 0;
		float fMeMaxExist = 0;
		float fEnAvg = 0;
		float fMeAvg = 0;
		long lUpdTime = 0;
		int precition = 0;
		
		public ITEM(){}
		
		ITEM(boolean				bDigit,
				String				strEnValue,
				String				strMeValue,
				float				fEnMinExist,
				float				fMeMinExist,
				float				fEnMaxExist,
				float				fMeMaxExist,
				float				fEnAvg,
				float				fMeAvg,
				long				lUpdTime,
				int					precition
				)
		{
			this.bDigit = bDigit;
			this.strEnValue = strEnValue;
			this.strMeValue = strMeValue;
			this.fEnMinExist = fEnMinExist;
			this.fMeMinExist = fMeMinExist;
			this.fEnMaxExist = fEnMaxExist;
			this.fMeMaxExist = fMeMaxExist;
			this.fEnAvg = fEnAvg;
			this.fMeAvg = fMeAvg;
			this.lUpdTime = lUpdTime;
			this.precition = precition;
		}
		
		public void setITEM(
				boolean				bDigit,
				String				strEnValue,
				String				strMeValue,
				float				fEnMinExist,
				float				fMeMinExist,
				float				fEnMaxExist,
				float				fMeMaxExist,
				float				fEnAvg,
				float				fMeAvg,
				long				lUpdTime,
				int					precition)
		{
			this.bDigit = bDigit;
			this.strEnValue = strEnValue;
			this.strMeValue = strMeValue;
			this.fEnMinExist = fEnMinExist;
			this.fMeMinExist = fMeMinExist;
			this.fEnMaxExist = fEnMaxExist;
			this.fMeMaxExist = fMeMaxExist;
			this.fEnAvg = fEnAvg;
			this.fMeAvg = fMeAvg;
			this.lUpdTime = lUpdTime;
			this.precition = precition;
		}
	}
	
	public HistoryData()
	{
		new ITEM();
	}
	
	public void setDataStreamInfo(DataStreamInfo dataStreamInfo)
	{
		this.dataStreamInfo = dataStreamInfo;
	}
	
	/**
	 * 获取当前回放总帧数
	 */
	public int getTotalReviewFrameCount() 
	{
		FrameInfo f = getFrameManager().getLastReviewFrame();
		// Count is the last review frame's ID plus one, e.g. 10 when it is frame 9; 1 is reported
		// when there is no such frame.
		return f != null ? f.nFrameID + 1 : 1;
	}
	
	/**
	 * 添加解析好的可读值
	 * 
	 * @param nMainIndex 数据项Main索引
	 */
	public void addHisData(int nMainIndex, DataStreamItemInfo item)
	{
		if (item == null) {
			return;
		}
		// A copy of the values as they are now: the item keeps changing while the writer thread
		// works through the queue.
		ITEM hisItem = new ITEM(item.isDigit(), item.getEnValue(), item.getMeValue(),
				(float) item.getExistEnMin(), (float) item.getExistMeMin(),
				(float) item.getExistEnMax(), (float) item.getExistMeMax(),
				(float) item.getEnAvg(), (float) item.getMeAvg(),
				item.getTime(), item.getPrecision());
		// Goes to whichever manager is active now, so values queued just before setRecord switches
		// stay with the old manager.
		getFrameManager().addHisData(nMainIndex, hisItem);
	}
	
	/**
	 * 清理阅读缓存和录制缓存
	 */
	public void clear()
	{
		// The recorder leaves review before its caches are cleared; the freeze buffer is cleared
		// in every case.
		if(getRecordManager() != null){
			getRecordManager().setReview(false);
			getRecordManager().clear();
		}
		
		clearHistoryData();
	}
	
	/**
	 * 清理阅读缓存文件
	 */
	public void clearHistoryData()
	{
		lFirstReviewFrameUpdateTime = 0;
		firstFrameInfo = null;
		// FreezeManager.clear truncates the freeze files through onClear before review is turned
		// off.
		getFreezeManager().clear();
		getFreezeManager().setReview(false);
	}
	
	/**
	 * 设置开始/结束录制状态
	 * 
	 * @param bSetRecordFlag 开始(true)/结束(false) 录制
	 * @param strRecordFolderName 录制文件路径
	 * @param dataStreamInfo 读取相关信息的对象
	 * 
	 */
	public void setRecord(boolean bSetRecordFlag, String strRecordFolderName, DataStreamInfo dataStreamInfo)
	{
		if(bSetRecordFlag) {
			//设置讯息使用的参量
			ArrayList<DataStreamItemInfo> itemInfos = new ArrayList<DataStreamItemInfo>();
            // With no current data an empty list is passed, so the recording starts with no item
            // info.
            if(dataStreamInfo.getCurrentData() != null && dataStreamInfo.getCurrentData().s_arrItemsInfos != null) {
                for (DataStreamItemInfo item : dataStreamInfo.getCurrentData().s_arrItemsInfos) {
                    itemInfos.add(item);
                }
            }
			HistoryItemInfo.setRecordItemInfo(itemInfos);
			
			recordManager = new RecordManager(strRecordFolderName);
		}
		else {
			// Stopping clears the recorder and drops it, so later calls fall back to the freeze
			// buffer.
			if(recordManager != null)
				recordManager.clear();
			recordManager = null;
		}
		
		this.bRecording = bSetRecordFlag;
	}
	
	/**
	 * 获取录制文件的帧量
	 */
	public int getRecordFrameCount() {
		// 0 when not recording.
		return recordManager != null ? recordManager.getTotalFrameCount() : 0;
	}
	
	/**
	 * 设置录制文件的Flag标记
	 */
	public boolean setRecordFlag(int flagFrameID){
		//如果录制管理不存在
		if(recordManager == null)
			return false;
		
		return recordManager.setFlag(flagFrameID);
	}
	
	/**
	 * 设置录制文件的Flag标记
	 */
	public void setRecordFlag(int flagFrameID, String flagText){
		if(recordManager != null) {
			recordManager.setFlag(flagFrameID, flagText);
		}
	}
	
	/**
	 * 获取录制文件的Flag标记Frame
	 */
	public String getRecordFlag(int flagFrameID){
		return recordManager != null ? recordManager.getFlag(flagFrameID) : null;
	}
	
	/**
	 * 获得当前回看信息列表
	 */
	public ArrayList<DataStreamItemInfo> getItemInfosForReview()
	{
		return arrItemInfosForReview;
	}

	/**
	 * 获取当前回看Frame相应编号数据项 
	 * 
	 * @param nMainIndex 数据项Main索引
	 */
	public DataStreamItemInfo getItemInfo(int nMainIndex) {
		// Reads the list captured by the last setReview call; that list must exist and nMainIndex
		// must lie inside it.
		return this.arrItemInfosForReview.get(nMainIndex);
	}
	
	/**
	 * 初始化FrameManager回看状态 
	 * 
	 * @param bReview 开始、结束回看标志
	 */
	public boolean setReview(Boolean bReview) 
	{
		// The first-frame time is reset so it is read again from the manager now in use.
		arrItemInfosForReview = getFrameManager().setReview(bReview);
		lFirstReviewFrameUpdateTime = 0;
		return true;
	}

	/**
	 * 设置当前回看FrameID 
	 * 
	 * @param nCurReviewFrameID 设置回放当前帧号
	 * @return 当前回看帧的Flag ID，失败返回-1
	 */
	public int setCurReviewFrame(int nCurReviewFrameID) 
	{
		int nFlagID = -1;
		// -1 when the manager refuses the ID or has no review frame afterwards.
		if (getFrameManager().setCurReviewFrame(nCurReviewFrameID)) {
			FrameInfo f = getFrameManager().getCurrentReviewFrame();
			if (f != null) {
				nFlagID = f.nFlagID;
			}
		}
		return nFlagID;
	}
	
	/**
	 * 获取当前回看帧号 
	 * 
	 * @return 当前帧号
	 */
	public int getCurReviewFrameID()
	{
		FrameInfo f = getFrameManager().getCurrentReviewFrame();
		return f != null ? f.nFrameID : 0;
	} 
	
	/**
	 * 获取最大FrameID
	 * 
	 * @return 最大FrameID
	 */
	public int getMaxFrameId()
	{
		return getFrameManager().getMaxFrameId();
	}
	
	/**
	 * 获取回放第一个Frame帧时间
	 */
	public long getFirstReviewFrameUpdateTime()
	{
		// Zero marks the cache empty; with no first frame the current wall-clock time is cached
		// instead and firstFrameInfo stays null.
		if(0 == lFirstReviewFrameUpdateTime) {
			firstFrameInfo = getFrameManager().getFirstFrame();
			lFirstReviewFrameUpdateTime = firstFrameInfo != null ? firstFrameInfo.lUpdateTime : System.currentTimeMillis();
		}
		
		return lFirstReviewFrameUpdateTime;
	}
	/**
	 * 获取回放第一个Frame帧
	 * 
	 * @return first frame
	 */
	public FrameInfo getFirstReviewFrame()
	{
		return getFrameManager().getFirstFrame();
	}
	
	/**
	 * 清理回放第一帧帧时间
	 */
	public void clearFirstReviewFrameTime()
	{
		this.lFirstReviewFrameUpdateTime = 0;
	}

	/**
	 * 获取回放第一个Frame对应数据项更新时间
	 */
	public long getFirstReviewFrameItemUpdateTime(int nMainIndex)
	{
		// Uses the frame cached by getFirstReviewFrameUpdateTime; 0 if it was never loaded or the
		// index is out of range.
		if(firstFrameInfo != null && nMainIndex > -1 && nMainIndex < firstFrameInfo.arrItemInfos.size()){
			return firstFrameInfo.arrItemInfos.get(nMainIndex).getTime();
		}
		return 0;
	}
	
	/**
	 * 获取当前回放帧时间
	 * 
	 * @return 当前回放帧更新时间
	 */
	public long getCurrentReviewFrameUpdateTime()
	{
		// Falls back to the current time when there is no review frame.
		return getFrameManager().getCurrentReviewFrame() != null ? getFrameManager().getCurrentReviewFrame().getUpdateTime() : System.currentTimeMillis();
	}
	
	/**
	 * 获取最后一个回放帧时间
	 * 
	 * @return 最后帧更新时间
	 */
	public long getLastReviewFrameUpdateTime()
	{
		// Falls back to the current time when the last review frame cannot be read.
		return getFrameManager().getLastReviewFrame() != null ? getFrameManager().getLastReviewFrame().getUpdateTime() : System.currentTimeMillis();
	}
	
	/**
	 * 阅读状态获取当前Frame指定数据项内容，数据项Main索引
	 * 
	 * @param nMainIndex 数据项索引
	 */
	public DataStreamItemInfo getReviewItemInfo(int nMainIndex)
	{
		return getFrameManager().getCurReviewItemInfo(nMainIndex, dataStreamInfo);
	}
	
	/**
	 * 阅读状态获取指定数据项全部可读值
	 * 
	 * @param nMainIndex 数据项Main索引
	 * @return 数据项全部可读值
	 */
	public ArrayList<ValueTimePair> getItemValues(int nMainIndex)
	{
		return getFrameManager().getReviewItemValues(nMainIndex, dataStreamInfo);
	}
	
	/**
	 * 获取文本信息管理对象 
	 */
	public TextManger getTextManger()
	{
		return getFrameManager().getTextManger();
	}

	
	/////////////////////////////////////内部方法//////////////////////////////////////////
	/** 是否正在录制数据流
	 */
	private boolean isRecording(){
		return bRecording;
	}
	
	/** 获取Freeze管理
	 */
	private FreezeManager getFreezeManager() {
		// Created on first use; its constructor empties the freeze files.
		if(freezeManager == null)
			freezeManager = new FreezeManager();
		return freezeManager;
	}
	
	/** 获取录制管理
	 */
	private RecordManager getRecordManager() {
		return recordManager;
	}
	
	/** 获取当前状态管理
	 */
	private FrameManager getFrameManager()
	{
		// bRecording is true only after setRecord(true) has created a RecordManager.
		return isRecording() ? getRecordManager() : getFreezeManager();
	}
}
