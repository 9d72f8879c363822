/*
 * Plain holder for a trouble-code type: an int id, a display name, an int array of system-name
 * groups and a checked flag. The flag is not set by the constructor, so it starts false.
 */
package com.ixteto.baselibrary.data.bean;

/**
 * description: 故障码存取类型 Bean
 *
 *
 */
public class ClearCodeType {

    private int troubleCodeTypeId;
    private String clearTypeName;
    /**
     * The array is stored and returned by reference, so changes a caller makes to it show up in
     * this object.
     */
    private int[] systemNameGroups ;
    private boolean isChecked;

    public ClearCodeType(int troubleCodeTypeId, String clearTypeName, int[] systemNameGroups) {
        this.troubleCodeTypeId = troubleCodeTypeId;
        this.clearTypeName = clearTypeName;
        this.systemNameGroups = systemNameGroups;
    }

    public int getTroubleCodeTypeId() {
        return troubleCodeTypeId;
    }

    public void setTroubleCodeTypeId(int troubleCodeTypeId) {
        this.troubleCodeTypeId = troubleCodeTypeId;
    }

    public String getClearTypeName() {
        return clearTypeName;
    }

    public void setClearTypeName(String clearTypeName) {
        this.clearTypeName = clearTypeName;
    }

    public int[] getSystemNameGroups() {
        return systemNameGroups;
    }

    public void setSystemNameGroups(int[] systemNameGroups) {
        this.systemNameGroups = systemNameGroups;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
