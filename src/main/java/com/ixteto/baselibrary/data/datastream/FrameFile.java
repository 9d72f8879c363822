package com.ixteto.baselibrary.data.datastream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The frame data file. A frame is written as its update time (8 bytes) and flag id (4 bytes),
 * then per item: item index (4), digit flag (1), English and metric value or text index, existing
 * min and max of both systems and both averages (10 floats, 40 bytes), and the item time (8).
 * The item count and the frame's start position are kept in the catalog file.
 */
final class FrameFile extends RandomAccessFile {
	private final FrameManager frameManager;

	public FrameFile(String strDataFilePathAndName, FrameManager frameManager) throws FileNotFoundException {
		super(strDataFilePathAndName, "rw");
		this.frameManager = frameManager;
	}

	/**
	 * Appends the frame at the end of the file.
	 */
	public void writeFrame(FrameInfo frame) {
		try {
			seek(length());
			writeLong(frame.lUpdateTime);
			writeInt(frame.nFlagID);
			for (HistoryItemInfo item : frame.arrItemInfos) {
				writeInt(item.getItemIndex());
				writeBoolean(item.isDigit());
				writeFloat(item.getEnValueOrStrIndex());
				writeFloat(item.getMeValueOrStrIndex());
				writeFloat(item.getEnMinExist());
				writeFloat(item.getMeMinExist());
				writeFloat(item.getEnMaxExist());
				writeFloat(item.getMeMaxExist());
				writeFloat((float) item.getEnAvg());
				writeFloat((float) item.getMeAvg());
				writeLong(item.getTime());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the frame that starts at lStartPos and holds nItemCount items.
	 */
	public FrameInfo readFrame(long lStartPos, int nFrameID, int nItemCount) throws IOException {
		FrameInfo frame = new FrameInfo(frameManager, nFrameID);
		seek(lStartPos);
		frame.lUpdateTime = readLong();
		frame.nFlagID = readInt();
		for (int i = 0; i < nItemCount; i++) {
			int nItem = readInt();
			boolean bDigit = readBoolean();
			float fEnValueOrStrIndex = readFloat();
			float fMeValueOrStrIndex = readFloat();
			float fEnMinExist = readFloat();
			float fMeMinExist = readFloat();
			float fEnMaxExist = readFloat();
			float fMeMaxExist = readFloat();
			float fEnAvg = readFloat();
			float fMeAvg = readFloat();
			long lTime = readLong();
			frame.addReadItem(HistoryItemInfo.newHisItemInfo(frameManager.getTextManger(), nItem, bDigit,
					fEnValueOrStrIndex, fMeValueOrStrIndex, fEnMinExist, fMeMinExist,
					fEnMaxExist, fMeMaxExist, fEnAvg, fMeAvg, lTime));
		}
		return frame;
	}
}
