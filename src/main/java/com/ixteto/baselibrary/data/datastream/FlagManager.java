package com.ixteto.baselibrary.data.datastream;

import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The texts of a recording's flags, by flag id. Every change rewrites the whole flag file.
 */
final class FlagManager {
	private FlagFile flagFile = null;
	private List<Pair<Integer, String>> lstFlags = null;

	public FlagManager(String strFlagFile) throws FileNotFoundException {
		flagFile = new FlagFile(strFlagFile);
		lstFlags = flagFile.readFlags();
		if (lstFlags == null) {
			lstFlags = new LinkedList<Pair<Integer, String>>();
		}
	}

	/**
	 * Sets the text of a flag, replacing any text it had.
	 */
	public synchronized void setFlag(int nFlagID, String strFlag) {
		for (int i = 0; i < lstFlags.size(); i++) {
			if (lstFlags.get(i).first == nFlagID) {
				lstFlags.remove(i);
				break;
			}
		}
		lstFlags.add(new Pair<Integer, String>(nFlagID, strFlag));
		flagFile.writeFlags(lstFlags);
	}

	/**
	 * The text of a flag, or null when it has none.
	 */
	public synchronized String getFlag(int nFlagID) {
		for (Pair<Integer, String> flag : lstFlags) {
			if (flag.first == nFlagID) {
				return flag.second;
			}
		}
		return null;
	}

	public synchronized void close() throws IOException {
		flagFile.close();
	}
}
