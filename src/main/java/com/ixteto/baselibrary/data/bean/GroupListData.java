/*
 * Builds the data for a grouped list view: a title, a display type, id-keyed attribute and group
 * names, and two-level maps of sub items and attribute values. The add methods create each
 * SparseArray on first use, so every getter can return null until the matching add has run.
 * reSetData empties the collections but keeps the instances, so one object can be refilled.
 */
package com.ixteto.baselibrary.data.bean;

import android.util.SparseArray;

public class GroupListData {
	private String titleName;
	private int viewDisType;

	private SparseArray<String> attributeName;
	private SparseArray<String> groupName;

	private SparseArray<SparseArray<SubItem>> subItemArray; //subItemArray[groupID] SparseArray<SubItem>
	private SparseArray<SparseArray<AttributeValue>>attributeValueArray; //attributeValueArray[itemID] SparseArray<AttributeValue>

	/**
	 * Clears contents without dropping the arrays. References already taken from the getters stay
	 * valid but become empty.
	 */
	public void reSetData(){
		titleName = null;
		viewDisType = 0;
		
		if(attributeName != null){
			attributeName.clear();
		}
		
		if(groupName != null){
			groupName.clear();
		}

		if(subItemArray != null){
			subItemArray.clear();
		}

		if(attributeValueArray != null){
			attributeValueArray.clear();
		}
	}

	public void setTitleName(String strTitle){
		titleName = strTitle;
	}

	public String getTitleName(){
		return titleName;
	}

	public void setViewDisType(int type){
		viewDisType = type;
	}

	public int getViewDisType(){
		return viewDisType;
	}

	public SparseArray<String> getAttributeName(){
		return attributeName;
	}

	public SparseArray<String> getGroupName(){
		return groupName;
	}

	public SparseArray<SparseArray<SubItem>> getSubItemArray(){
		return subItemArray;
	}

	public SparseArray<SparseArray<AttributeValue>> getAttributeValueArray(){
		return attributeValueArray;
	}

	/**
	 * A repeated id replaces the earlier name, since SparseArray.put overwrites.
	 */
	public void addAttributeName(int id, String string){
		if(attributeName == null){
			attributeName = new SparseArray<String>();
		}
		attributeName.put(id, string);
	}

	public void addGoupName(int id, String string){
		if(groupName == null){
			groupName = new SparseArray<String>();
		}
		groupName.put(id, string);
	}

	/**
	 * A null value is ignored. Values are grouped by itemId, then stored under keyId. For example,
	 * values with itemId 3 and keyIds 0 and 1 land in one inner array, and a later value with
	 * itemId 3 and keyId 1 replaces the earlier one.
	 */
	public void addAttributeValue(AttributeValue value){

		if(value == null){
			return;
		}

		if(attributeValueArray == null){
			attributeValueArray = new SparseArray<SparseArray<AttributeValue>>();
		}

		SparseArray<AttributeValue> itemArray = attributeValueArray.get(value.getItemId());
		if(itemArray == null){
			itemArray = new  SparseArray<AttributeValue>();
			attributeValueArray.put(value.getItemId(), itemArray);
		}

		itemArray.put(value.getKeyId(), value);
	}

	/**
	 * Uses the same scheme as addAttributeValue, keyed by groupId and then itemId. A null is
	 * ignored, and a duplicate itemId within a group overwrites the earlier sub item.
	 */
	public void addSubItem(SubItem subItem){

		if(subItem == null){
			return;
		}

		if(subItemArray == null){
			subItemArray = new SparseArray<SparseArray<SubItem>>();
		}
		
		SparseArray<SubItem> objArray = subItemArray.get(subItem.getGroupId());
		if(objArray == null){
			objArray = new SparseArray<SubItem>();
			subItemArray.put(subItem.getGroupId(), objArray);
		}

		objArray.put(subItem.getItemId(), subItem);
	}

	public static class  SubItem{
		private int groupId;
		private int itemId;
		String name;

		public int getGroupId() {
			return groupId;
		}
		public void setGroupId(int groupId) {
			this.groupId = groupId;
		}
		public int getItemId() {
			return itemId;
		}
		public void setItemId(int itemId) {
			this.itemId = itemId;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}

	}

	public static  class  AttributeValue{
		private int itemId;
		private int keyId;
		private String value;

		public int getItemId() {
			return itemId;
		}
		public void setItemId(int itemId) {
			this.itemId = itemId;
		}
		public int getKeyId() {
			return keyId;
		}
		public void setKeyId(int keyId) {
			this.keyId = keyId;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}

	}
}
