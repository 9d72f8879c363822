/*
 * Saves and restores a recording's per-item settings as one binary block. writeFrameInfo truncates
 * the file and writes the count, then calls writeItem for each item. readFrameInfo reads the count
 * and calls readItem that many times. The file carries no field tags, so writeItem and readItem
 * must list the same fields in the same order and types, and a new field has to be added to both.
 * Numbers and booleans use RandomAccessFile's big-endian DataOutput forms. Both public methods are
 * synchronized on this object, so a write and a read cannot interleave.
 */
package com.ixteto.baselibrary.data.datastream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * The item attributes of a recording (names, units, references, limits, user limits, display
 * settings), which review consults for everything a frame does not hold. The file is rewritten
 * whole: an item count, then each item's attributes in the order of writeItem. Strings are a
 * 4-byte UTF-8 byte count (-1 for null) and the bytes.
 */
final class FrameAttributeFile extends RandomAccessFile {

	public FrameAttributeFile(String strFilePathAndName) throws FileNotFoundException {
		// Mode "rw" creates a missing file and leaves existing bytes in place until writeFrameInfo
		// truncates them.
		super(strFilePathAndName, "rw");
	}

	public synchronized void writeFrameInfo(ArrayList<DataStreamItemInfo> arrItemInfos) {
		try {
			// Truncating first keeps a shorter list from leaving bytes of the previous one at the
			// end.
			setLength(0);
			seek(0);
			if (arrItemInfos == null) {
				// A null list is saved as count 0, so it reads back as an empty list.
				writeInt(0);
				return;
			}
			writeInt(arrItemInfos.size());
			for (DataStreamItemInfo item : arrItemInfos) {
				writeItem(item);
			}
		} catch (IOException e) {
			// A failure mid-write leaves the file partly written; readFrameInfo then returns the
			// items read before the break.
			e.printStackTrace();
		}
	}

	/**
	 * The items as written, rebuilt as CurrentData.ItemInfo without values. Empty, never null,
	 * when the file holds nothing or cannot be read; items read before an error are kept.
	 */
	public synchronized ArrayList<DataStreamItemInfo> readFrameInfo(FrameManager frameManager) {
		ArrayList<DataStreamItemInfo> arrItemInfos = new ArrayList<DataStreamItemInfo>();
		try {
			// A file under 4 bytes, such as a new one, cannot hold even the count.
			if (length() < 4) {
				return arrItemInfos;
			}
			seek(0);
			int nCount = readInt();
			for (int i = 0; i < nCount; i++) {
				arrItemInfos.add(readItem());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return arrItemInfos;
	}

	private void writeItem(DataStreamItemInfo item) throws IOException {
		writeString(item.getName());
		writeString(item.getEnRef());
		writeString(item.getMeRef());
		writeString(item.getEnUnit());
		writeString(item.getMeUnit());
		writeDouble(item.getEnMin());
		writeDouble(item.getMeMin());
		writeDouble(item.getEnMax());
		writeDouble(item.getMeMax());
		writeInt(item.getBase());
		writeBoolean(item.isDigit());
		writeBoolean(item.needHelp());
		writeInt(item.getPrecision());
		writeInt(item.getItemId());
		writeString(item.getPid());
		writeInt(item.getUnitType());
		writeInt(item.getOrderID());
		writeBoolean(item.isChecked());
		writeBoolean(item.isSelected());
		writeBoolean(item.isSupported());
		writeBoolean(item.isVisble());
		writeInt(item.getItemVisbleState());
		writeInt(item.getListItemState());
		writeBoolean(item.isItemEnSystemType());
		writeString(item.getDescription());
		writeString(item.getGroupName());
		writeDouble(item.getUserDefineEnMin());
		writeDouble(item.getUserDefineEnMax());
		writeDouble(item.getUserDefineMeMin());
		writeDouble(item.getUserDefineMeMax());
		writeBoolean(item.isAlarm());
		writeInt(item.getGraphColor());
		writeInt(item.getGraphWidth());
		writeInt(item.getGraphResId());
		writeDouble(item.getGraphMinValue());
		writeDouble(item.getGraphMaxValue());
		writeFloat(item.getGraphYenlarge());
		writeFloat(item.getMergeGraphYenlarge());
		// The list is written as -1 for null and as its size otherwise, so null and an empty list
		// stay apart: [3, 5] is stored as 2, 3, 5.
		List<Integer> mergeStates = item.getMergaStateList();
		writeInt(mergeStates == null ? -1 : mergeStates.size());
		if (mergeStates != null) {
			for (Integer state : mergeStates) {
				writeInt(state);
			}
		}
	}

	private DataStreamItemInfo readItem() throws IOException {
		String strName = readString();
		String strEnRef = readString();
		String strMeRef = readString();
		String strEnUnit = readString();
		String strMeUnit = readString();
		double dEnMin = readDouble();
		double dMeMin = readDouble();
		double dEnMax = readDouble();
		double dMeMax = readDouble();
		int nBase = readInt();
		boolean bDigit = readBoolean();
		boolean bHelp = readBoolean();
		int nPrecision = readInt();
		// The first thirteen fields feed the constructor; the rest go through setters in
		// writeItem's order.
		CurrentData.ItemInfo item = new CurrentData.ItemInfo(strName, null, null, strEnRef, strMeRef,
				strEnUnit, strMeUnit, dEnMin, dMeMin, dEnMax, dMeMax, nBase, bDigit, bHelp, nPrecision);
		item.setItemId(readInt());
		item.setPid(readString());
		item.setUnitType(readInt());
		item.setOrderID(readInt());
		item.setChecked(readBoolean());
		item.setSelected(readBoolean());
		item.setSupported(readBoolean());
		item.setVisble(readBoolean());
		item.setItemVisbleState(readInt());
		item.setListItemState(readInt());
		item.setItemEnSystemType(readBoolean());
		// Reads the string written from getDescription.
		item.setMode(readString());
		item.setGroupName(readString());
		item.setUserDefineEnMin(readDouble());
		item.setUserDefineEnMax(readDouble());
		item.setUserDefineMeMin(readDouble());
		item.setUserDefineMeMax(readDouble());
		item.setAlarm(readBoolean());
		item.setGraphColor(readInt());
		item.setGraphWidth(readInt());
		item.setGraphResId(readInt());
		item.setGraphMinValue(readDouble());
		item.setGraphMaxValue(readDouble());
		item.setGraphYenlarge(readFloat());
		item.setMergeGraphYenlarge(readFloat());
		int nMergeStates = readInt();
		// For -1, setMergaState is not called, so the item keeps whatever list the constructor
		// gives it.
		if (nMergeStates > -1) {
			List<Integer> mergeStates = new ArrayList<Integer>();
			for (int i = 0; i < nMergeStates; i++) {
				mergeStates.add(readInt());
			}
			item.setMergaState(mergeStates);
		}
		return item;
	}

	private void writeString(String str) throws IOException {
		if (str == null) {
			writeInt(-1);
		} else {
			// The prefix counts UTF-8 bytes, not chars: "é" is 1 char but 2 bytes.
			byte[] bytes = str.getBytes("UTF-8");
			writeInt(bytes.length);
			write(bytes);
		}
	}

	private String readString() throws IOException {
		int nLen = readInt();
		// Any negative length reads as null, though only -1 is written.
		if (nLen < 0) {
			return null;
		}
		byte[] bytes = new byte[nLen];
		// An early end of file throws EOFException, which readFrameInfo catches.
		readFully(bytes);
		return new String(bytes, "UTF-8");
	}
}
