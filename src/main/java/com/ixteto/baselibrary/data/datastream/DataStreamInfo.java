/*
 * Process-wide singleton holding the state of the data-stream screen: the live item list,
 * recording and review flags, scroll positions, title and OK-button settings, plus lazily created
 * CurrentData and HistoryData holders. Most queries are routed by the review flag. Outside review
 * they go to CurrentData and the live list; in review they go to HistoryData and a separately
 * built review list sorted by order ID. New values arrive through SetValue, are stored in
 * CurrentData and then forwarded to HistoryData. Uninit resets all of it, and Init does nothing
 * else.
 */
package com.ixteto.baselibrary.data.datastream;

import android.os.Message;
import android.util.Log;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.GraphData;
import com.ixteto.baselibrary.data.bean.GraphDataList;
import com.ixteto.baselibrary.diagnose.jniinterface.CarsInfJniInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * 数据流原始信息，包含查看信息，录制信息和回看信息，
 * 查看信息是临时缓存在内存中的
 * 录制信息和回看信息则存储在文件中
 */

public class DataStreamInfo {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	private static volatile DataStreamInfo instance = null;


	public static int DATASTREAM_SCROLL_TOP = 0;
	public static int DATASTREAM_SCROLL_POS = 0;

	public boolean ISUNITS = false;// 国内外单位系统

	public long  startTime           = 0L;
	public boolean updateFlag            = false;
	public int     updateDataCount       = 0;
	public boolean isFirstCreated        = true;
	public boolean isBacked              = false;// 返回后, 保存当前
	// scroll 位置
	public int     iCurScrollPos         = 0;
	public boolean startGraphTimeFlag    = false;
	public boolean startGraphDataFlag    = false;

	private boolean bEnSystem = false;//英文系统单位标识

	private CurrentData curCurrentData = null;
	private HistoryData hisHistoryData = null;


	//记录当前查看到的所有数据项
	private ArrayList<DataStreamItemInfo> s_userItemsInfos                = new ArrayList<DataStreamItemInfo>();
	//记录回看时的全部数据项
	private ArrayList<DataStreamItemInfo> s_userItemsInfosForReviewArrayList = null;

	private boolean isOKButtonEnabled = false;// 完成按钮
	private String  strOKButtonText   = "";// 完成btn text
	private String  strTitle          = "";//代码诊断名称

	public boolean s_bItemChanged = true; // 动态数据流列表更新标识
	//数据录制参数项
	private String  strRecordDataFolder = null;
	public  GraphDataList graphDatas   = new GraphDataList();
	private boolean s_bRecording = false;
	/**
	 * Counts the flags HistoryData has accepted since recording last changed state.
	 */
	private int     s_nRecordFlagCount = 0;
	private long    s_lRecordTime      = 0;

	//回看参数项
	private boolean s_bReview = false;

	//内部静态排序类
	public static class ItemOrderIDSortComparator implements Comparator<DataStreamItemInfo> {
		@Override
		public int compare(DataStreamItemInfo lhs, DataStreamItemInfo rhs) {
			int leftOrderID = (lhs).getOrderID();
			int rightOrderID = (rhs).getOrderID();
			// Sorts ascending by order ID; for example, 3 comes before 7 because 3 - 7 is
			// negative.
			return leftOrderID - rightOrderID;
		}
	}

	private DataStreamInfo() {
	}

	public static DataStreamInfo getInstance() {
		if (null == instance) {
			synchronized (DataStreamInfo.class) {
				// Checked again under the lock so that two threads racing past the first check
				// create only one instance.
				if (null == instance) {
					instance = new DataStreamInfo();
				}
			}
		}
		return instance;
	}


	public void setEnSystem(boolean flag) {
		this.bEnSystem = flag;
	}

	public boolean isEnSystem() {
		return bEnSystem;
	}


	public CurrentData getCurrentData() {
		if (curCurrentData == null) {
			curCurrentData = new CurrentData();
			// The holder gets a reference back to this object when it is created.
			curCurrentData.setDataStreamInfo(this);
		}
		return curCurrentData;
	}

	public HistoryData getHistoryData() {
		if (hisHistoryData == null) {
			hisHistoryData = new HistoryData();
			hisHistoryData.setDataStreamInfo(this);
		}
		return hisHistoryData;
	}


	public ArrayList<DataStreamItemInfo> getUserItemsInfo() {
		// In review mode the list is built once and then reused until review ends. Each entry
		// comes from getReviewItemInfo, or from an empty placeholder when that returns null, and
		// the list is then sorted by order ID.
		if (isReview()) {
			if (s_userItemsInfosForReviewArrayList == null) {
				s_userItemsInfosForReviewArrayList = new ArrayList<DataStreamItemInfo>();
				if (getHistoryData().getItemInfosForReview() == null) {
					// The empty list has already been assigned here. A second call therefore
					// returns that empty list rather than null.
					return null;
				}
				for (DataStreamItemInfo info : getHistoryData().getItemInfosForReview()) {
					DataStreamItemInfo item1 = getHistoryData().getReviewItemInfo(info.getItemId());
					if (item1 != null) {
						s_userItemsInfosForReviewArrayList.add(item1);
					} else {
						HistoryItemInfo item = HistoryItemInfo.mewEmptyHistoryItemInfo(getHistoryData().getTextManger(), info.getItemId(), getHistoryData().getItemInfo(info.getItemId()));
						s_userItemsInfosForReviewArrayList.add(item);
					}
				}
				ItemOrderIDSortComparator comp = new ItemOrderIDSortComparator();
				Collections.sort(s_userItemsInfosForReviewArrayList, comp);
			}
			return s_userItemsInfosForReviewArrayList;
		} else {
			return s_userItemsInfos;
		}
	}

	public void clearHistoryData() {
		getHistoryData().clearHistoryData();
		getCurrentData().clearHistoryData();
	}

	//录制相关
	public void setRecord(boolean bRecord, String strRecordDataFolder) {
		// Acts only on an actual change, resetting the flag count. The folder is kept even when
		// stopping, which lets saveDatasToExecl still export.
		if (s_bRecording != bRecord) {
			s_nRecordFlagCount = 0;
			s_bRecording = bRecord;
			getHistoryData().setRecord(bRecord, strRecordDataFolder, this);
			this.strRecordDataFolder = strRecordDataFolder;
		}
	}

	public boolean isRecording() {
		return s_bRecording;
	}

	public void setRecordFlag() {
		// The counter advances only when HistoryData accepts the flag.
		if (getHistoryData().setRecordFlag(s_nRecordFlagCount)) {
			s_nRecordFlagCount++;
		}
	}

	public void setRecordFlag(int nFrameIndex, String strFlag) {
		getHistoryData().setRecordFlag(nFrameIndex, strFlag);
	}

	public String getRecordFlag(int nFrameId) {
		return getHistoryData().getRecordFlag(nFrameId);
	}

	public int getCurrentRecordFlagCount() {
		return s_nRecordFlagCount;
	}

	public int getCurrentRecordFrameCount() {
		return getHistoryData().getRecordFrameCount();
	}

	public long getRecordingTime() {
		return s_lRecordTime;
	}

	public void setRecordingTime(long lRecordTime) {
		s_lRecordTime = lRecordTime;
	}

	public void setRecordingReview(boolean bRecording, String strRecordDataFolder) {
		// Recording and review are switched together with the same flag.
		setRecord(bRecording, strRecordDataFolder);
		setReview(bRecording);
	}

	//回看相关
	public boolean isReview() {
		return s_bReview;
	}

	public boolean setReview(boolean bReview) {
		boolean bRet = true;
		if (s_bReview != bReview) {
			if (bReview) {
				// Review turns on only if HistoryData agrees; on failure s_bReview stays false and
				// false is returned.
				bRet = s_bReview = getHistoryData().setReview(bReview);
				Log.e("SetReview true", "*****************");
			} else {
				Log.e("SetReview false", "*****************");
				getHistoryData().setReview(bReview);
				// Turning review off always succeeds and discards the cached review list, so the
				// next review rebuilds it.
				s_userItemsInfosForReviewArrayList = null;
				s_bReview = bReview;
			}
			// Listeners are notified only when the state actually changed.
			updateReview();
		}
		return bRet;
	}

	/**
	 *
	 * 切换当前回看帧
	 */
	public int setCurReviewFrame(int nCurReviewFrameID) {
		return getHistoryData().setCurReviewFrame(nCurReviewFrameID);
	}


	//通知顶层客户端回看状态已变化
	public void updateReview() {
		MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();

		// Does nothing when no top client is registered.
		if (presenter != null) {
			Message msg = new Message();
			msg.what = 21;
			MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
		}
	}


	public void clearUserItemsInfos() {
		if (s_userItemsInfosForReviewArrayList != null) {
			s_userItemsInfosForReviewArrayList.clear();
		}
		s_userItemsInfosForReviewArrayList = null;
	}

	public int getTotalFrameCountWhenReview() {
		return getHistoryData().getTotalReviewFrameCount();
	}


	public int getCurReviewFrameID() {
		return getHistoryData().getCurReviewFrameID();
	}


	public long getFirstReviewFrameUpdateTime() {
		long time = getHistoryData().getFirstReviewFrameUpdateTime();
		// A stored time of 0 is replaced by the current clock, so durations measured from it start
		// at now.
		if (time == 0) {
			time = System.currentTimeMillis();
		}
		return time;
	}


	public Long getDurtionTime() {
		return Long.valueOf(getLastReviewFrameUpdateTime() - getFirstReviewFrameUpdateTime());
	}


	public long getFirstReviewFrameItemUpdateTime(int nItemID) {
		return getHistoryData().getFirstReviewFrameItemUpdateTime(nItemID);
	}


	public long getCurrentReviewFrameUpdateTime() {
		return getHistoryData().getCurrentReviewFrameUpdateTime();
	}


	public long getLastReviewFrameUpdateTime() {
		return getHistoryData().getLastReviewFrameUpdateTime();
	}


	public int getMaxFrameId() {
		int nMax = getHistoryData().getMaxFrameId();
		// A negative maximum, such as -1 for an empty catalog, is reported as 0.
		if (nMax < 0) {
			return 0;
		}
		return nMax;
	}


	public DataStreamItemInfo getItemInfo(int nItemId) {
		return (!isReview()) ? getCurrentData().getItemInfo(nItemId) : getHistoryData().getReviewItemInfo(nItemId);
	}


	public ArrayList<ValueTimePair> getItemValues(int nItemId) {
		return (isReview()) ? getHistoryData().getItemValues(nItemId) : getCurrentData().getItemValues(nItemId);
	}


	public long getCurrentTime(int nItemId) {
		ArrayList<ValueTimePair> values = getItemValues(nItemId);
		// A null or empty value list yields 0.
		int nCount = values != null ? values.size() : 0;
		if (nCount == 0) {
			return 0L;
		}
		return values.get(nCount - 1).getTime();
	}


	public long getItemUpdateTime(int nItemId) {
		// Outside review each item has its own time; in review every item shares the current
		// review frame's time.
		return (!isReview()) ? getItemInfo(nItemId).getTime() : getHistoryData().getCurrentReviewFrameUpdateTime();
	}


	public List<GraphData> getGraphData(int nItemId) {
		List<GraphData> list = new ArrayList<GraphData>();
		ArrayList<ValueTimePair> arrayList = getItemValues(nItemId);
		DataStreamItemInfo info = getItemInfo(nItemId);
		int nCount = (arrayList != null) ? arrayList.size() : 0;
		if (nCount > 0) {
			// The X value is seconds before a reference time: now when live, the current review
			// frame's time in review. For example, now at 10000 ms and a value at 7500 ms give
			// 2.5.
			long comparedTime = (isReview()) ? getCurrentReviewFrameUpdateTime() : System.currentTimeMillis();
			long lastTime = comparedTime;
			for (int i = nCount - 1; i >= 0; i--) {
				long time = arrayList.get(i).getTime();
				long duceTime = lastTime - time;
				if (isReview()) {
					if (i == 0) {
						// In review the oldest point is clamped so it never starts before the
						// first review frame.
						time = Math.max(arrayList.get(i).getTime(), getFirstReviewFrameUpdateTime());
					}
					duceTime = comparedTime - time;
				}
				GraphData graph = new GraphData(duceTime / 1000.0, arrayList.get(i).getValue(), arrayList.get(i).getTime());
				list.add(graph);
				// The threshold is the user maximum divided by the factor, and halving the factor
				// doubles it. With max 100 and factor 1, a value of 150 sets the factor to 0.5 and
				// the next threshold to 200.
				if (arrayList.get(i).getValue() > (getMax(info) / info.getGraphYenlarge())) {
					info.setGraphYenlarge(info.getGraphYenlarge() / 2.0f);
				}
			}
		}
		return list;
	}

	public double getMax(DataStreamItemInfo info) {
		// The item's unit-system flag chooses between the English and metric user maximum.
		return (info.isItemEnSystemType()) ? info.getUserDefineEnMax() : info.getUserDefineMeMax();
	}

	public int graphDataSize(int nItemId) {
		// Builds the graph list twice just to read its size.
		int size = (getGraphData(nItemId) != null) ? getGraphData(nItemId).size() : 0;
		return size;
	}


	public int getItemCount() {
		// In review this reads the cached review list, so getUserItemsInfo must have built it
		// first.
		int nCount = (!isReview()) ? getCurrentData().getItemCount() : s_userItemsInfosForReviewArrayList.size();
		return nCount;
	}

	public boolean isOKButtonEnabled() {
		return isOKButtonEnabled;
	}

	public String getOKButtonText() {
		return strOKButtonText;
	}

	public String getTitle() {
		return strTitle;
	}


	//获取保存帧的总个数
	public int getDataNotesCount() {
		return (30 * 60);
	}


	//动态数据流逻辑
	public void Init(int[] nIDs, boolean bSelect) {
		// The arguments are ignored; the call only resets state through Uninit.
		this.Uninit();
	}

	public void setCheckedAll(boolean isCheck) {
		ArrayList<DataStreamItemInfo> items = getUserItemsInfo();
		if (items == null) {
			return;
		}
		for (DataStreamItemInfo dataItem : items) {
			if (dataItem != null) {
				dataItem.setChecked(isCheck);
			}
		}
	}

	public void Uninit() {
		s_bReview = false;
		s_bRecording = false;
		isBacked = false;
		isFirstCreated = true;
		isOKButtonEnabled = false;
		strRecordDataFolder = null;
		strOKButtonText = "";
		s_lRecordTime = 0;
		s_nRecordFlagCount = 0;

		this.getCurrentData().clear();
		this.getHistoryData().clear();
		this.clearHistoryData();
		// Clears the live list in place, so references held by callers see it empty.
		s_userItemsInfos.clear();
		s_userItemsInfosForReviewArrayList = null;
		iCurScrollPos = 0;

		DATASTREAM_SCROLL_TOP = 0;
		DATASTREAM_SCROLL_POS = 0;
	}

	public DataStreamItemInfo AddItem(String strColName, String strValUnit, boolean IsSel, String strColRef, String strENColName, String strENValUnit, String strENColRef, String strMECOLNAME, String strMECoLUNIT, int nDigits, int nFuncID) {
		CurrentData.ItemInfo itemInfo = getCurrentData().AddItem(strColName, strValUnit, IsSel, strColRef, strENColName, strENValUnit, strENColRef, strMECOLNAME, strMECoLUNIT, nDigits, nFuncID);
		// The item's index in the live list becomes its history ID; for example, the third item
		// added is registered as 2.
		s_userItemsInfos.add(itemInfo);
		getHistoryData().addHisData(s_userItemsInfos.size() - 1, itemInfo);
		return itemInfo;
	}

	public void SetItemInfoEx(int nItemState, String strDefValMin, String strDefValMax, boolean bEnSystem, double dMinVal, double dMaxVal, double dMinVal_ME, double dMaxVal_ME, int nFuncID, boolean bFuncName, String strImgKey, boolean bChecked) {
		getCurrentData().SetItemInfoEx(nItemState, strDefValMin, strDefValMax, bEnSystem, dMinVal, dMaxVal, dMinVal_ME, dMaxVal_ME, nFuncID, bFuncName, strImgKey, bChecked);
	}

	public void SetValue(int nItemId, String strVal, String strValEn, int nCurrentUnit, int nStyle) {
		getCurrentData().SetValue(nItemId, strVal, strValEn, nCurrentUnit, nStyle);
		// Runs after CurrentData is updated, so HistoryData receives the item with the new value.
		getHistoryData().addHisData(nItemId, getCurrentData().getItemInfo(nItemId));
	}

	public void SetUnit(int itemId, String strUnit, String strUnitEn) {
		getCurrentData().SetUnit(itemId, strUnit, strUnitEn);
	}

	public void SetRef(int itemId, String strRef, String strRefEn) {
		getCurrentData().SetRef(itemId, strRef, strRefEn);
	}

	public void SetTitle(String strNew) {

		strTitle = Util.newString(strNew);
	}

	public void EnableOkBtn(boolean bEnabled) {
		isOKButtonEnabled = bEnabled;
	}

	public void SetOkBtnText(String strNew) {
		strOKButtonText = strNew;
	}


	public void saveDatasToExecl() {

		// Export runs only once a record folder has been set; vehicle details come from the JNI
		// interface.
		if (strRecordDataFolder != null) {
			String          strVinCode   = CarsInfJniInterface.getVinCode();
			String          strCarYear   = CarsInfJniInterface.getCarYear();
			String          strCarBrand  = CarsInfJniInterface.getCarBrand();
			getCurrentData().saveDataToExcel(strVinCode,strCarYear,strCarBrand,strRecordDataFolder);
		}
	}

	public long getFirstTime(){

		return getCurrentData().getStartListenTime();
	}

}
