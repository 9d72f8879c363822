/*
 * Buffers frames in memory while not recording and keeps only those updated within the configured
 * look-back window. On startRecording it passes the buffered frames to the parent recorder in
 * arrival order, and normal saving resumes. While buffering, OnSaveFrame returns false instead of
 * delegating to the parent.
 */
package com.ixteto.baselibrary.data.datastream;

import java.util.LinkedList;
import java.util.List;

/**
 *
 * 提前录制管理器
 */

public class AdvanceRecordManager extends RecordManager {
	//提前多长时间录制
	private long              lMillissAnvance    = 0;
	private boolean           isRecording        = false;
	private List<FrameInfo> lstAdvanceFrameInfos = null;


	public AdvanceRecordManager(String strDataFolderPath, long lAdvanceSeconds) {
		super(strDataFolderPath);
		lMillissAnvance = lAdvanceSeconds * 1000;
	}

	@Override
	protected boolean OnSaveFrame(FrameInfo frameInfo) {
		if (!isRecording) {
			frameInfo.nFrameID--;
			if (lstAdvanceFrameInfos == null) {
				lstAdvanceFrameInfos = new LinkedList<FrameInfo>();
			}
			lstAdvanceFrameInfos.add(frameInfo);
			// Trims from the oldest end by each frame's lUpdateTime. With a 5 second window, a
			// frame updated 6000 ms ago is dropped and one updated 4000 ms ago stays.
			while (!lstAdvanceFrameInfos.isEmpty() && lMillissAnvance < System.currentTimeMillis() - lstAdvanceFrameInfos.get(0).lUpdateTime) {
				lstAdvanceFrameInfos.remove(0);
			}
			return false;
		} else {
			return super.OnSaveFrame(frameInfo);
		}
	}

	public void startRecording() {
		isRecording = true;
		int i = 0;
		if (lstAdvanceFrameInfos != null) {
			for (FrameInfo frameInfo : lstAdvanceFrameInfos) {
				// Buffered frames are renumbered 0, 1, 2 and so on, and the live frame continues
				// from there. Three buffered frames therefore put curFrameInfo at ID 3.
				frameInfo.nFrameID = i++;
				super.saveFrame(frameInfo);
			}
		}
		curFrameInfo.nFrameID = i;
		lstAdvanceFrameInfos = null;
		bFirstFrame = false;
		super.writeFirstFrameInfo();
	}

	public void stopRecording() {
		isRecording = false;
	}

}
