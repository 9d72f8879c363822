/*
 * Contract for one data-stream item: its ID and display order, value, unit and reference text in
 * default, English and metric forms, running statistics, user-defined limits, and graph settings
 * such as color, width and Y scale factor. DataStreamInfo sorts items by getOrderID, picks the
 * English or metric user maximum by isItemEnSystemType, and halves getGraphYenlarge whenever a
 * plotted value exceeds that maximum divided by the factor. Implementations therefore need a
 * nonzero factor for the threshold to be meaningful.
 */
package com.ixteto.baselibrary.data.datastream;

import com.ixteto.baselibrary.data.bean.GraphDataList;

import java.util.List;

/**
 *
 * 数据项抽象接口类
 *
 */
public interface DataStreamItemInfo extends Cloneable {

	/**
	 * Redeclared with a covariant return type so that callers copy an item without a cast.
	 */
	DataStreamItemInfo clone();

	/**
	 * DataStreamInfo uses this ID as the key when looking an item up in CurrentData and
	 * HistoryData.
	 */
	int getItemId();

	boolean isChecked();

	/**
	 * DataStreamInfo.setCheckedAll applies this to every non-null item in the active list.
	 */
	void setChecked(boolean bChecked);

	boolean isSelected();

	void setSelected(boolean bSelected);

	String getName();

	double getMax();

	double getMin();

	String getValue();

	String getRef();

	String getUnit();

	int getUnitType();

	String getEnValue();

	String getEnUnit();

	String getEnRef();

	double getAvg();

	double getEnAvg();

	double getMeAvg();

	double getEnMax();

	double getEnMin();

	void setEnMax(double max);

	void setEnMin(double min);

	double getMeMax();

	double getMeMin();

	void setMeMax(double max);

	void setMeMin(double min);


	String getMeValue();


	String getMeUnit();


	String getMeRef();


	boolean isDigit();

	List<Integer> getMergaStateList();

	void setItemEnSystemType(boolean flag);

	/**
	 * True selects getUserDefineEnMax and false selects getUserDefineMeMax when graph scaling is
	 * computed.
	 */
	boolean isItemEnSystemType();


	int getGraphColor();

	void setGraphColor(int color);


	int getGraphResId();

	void setGraphResId(int resId);


	int getGraphWidth();

	void setGraphWidth(int width);

	double getLastPos();

	void setLastPos(double pos);

	long getLastUpdateTime();

	void setLastUpdateTime(long time);

	/**
	 * 是否支持数据流
	 *
	 */
	public boolean isSupported();

	public void setSupported(boolean isSupported);

	void setListItemState(int state);

	public int getListItemState();


	/**
	 *  获取排序 ID
	 */
	int getOrderID();

	/**
	 *  获取数据流详细说明
	 */
	String getDataStreamDetail();

	/**
	 *  设置数据流详细说明
	 */
	void setDataStreamDetail(String detail);

	/**
	 *  设置排序 ID
	 */
	void setOrderID(int orderiId);

	/**
	 *  查看界面上的显示状态
	 */
	int getItemVisbleState();

	public void setItemVisbleState(int state);


	void setPrecision(int precision);

	int getPrecision();

	public double getExistMax();
	public double getExistMin();

	//英制
	public double getExistEnMax();
	public double getExistEnMin();

	//公制
	public double getExistMeMax();
	public double getExistMeMin();


	//用户自定义最大值系列
	//公制系列
	public void setUserDefineMeMax(double userMeMax);
	public void setUserDefineMeMin(double userMeMin);

	/**
	 * Used as the graph ceiling for items whose unit-system flag is false.
	 */
	public double getUserDefineMeMax();
	public double getUserDefineMeMin();

	//英制系列
	public void setUserDefineEnMax(double userEnMax);
	public void setUserDefineEnMin(double userEnMin);
	/**
	 * Used as the graph ceiling for items whose unit-system flag is true.
	 */
	public double  getUserDefineEnMax();
	public double  getUserDefineEnMin();


	//用户自定义最大值系列(对应单位值)
	public double  getUserDefineMin();
	public double  getUserDefineMax();

	void setMergaState(List<Integer> states);


	//图形系数
	float getGraphYenlarge();

	//图形系数
	void setGraphYenlarge(float yenlarge);


	//  每个图形的当前Y轴系数
	float getMergeGraphYenlarge();

	//  每个图形的当前Y轴系数
	void setMergeGraphYenlarge(float yenlarge);



	boolean isVisble();
	void setVisble(boolean visible);


	GraphDataList getGdl();
	double getGraphMaxValue();

	void setGraphMaxValue(double maxValue);
	double getGraphMinValue();

	void setGraphMinValue(double minValue);


	int getBase();

	void setMode(String mode);

	String getPid();
	void setPid(String pid);

	boolean isAlarm();
	void setAlarm(boolean alarm);

	String getGroupName();

	void setGroupName(String groupName);


	double getMoveDistanceAngle();
	void setMoveDistanceAngle(double moveDistance);

	/**
	 * Outside review, DataStreamInfo reports this as the item's update time.
	 */
	long getTime();

	boolean needHelp();

	String getLastValue();
	void setLastValue(String lastValue);

	String getDescription();

}
