/*
 * Backs an animated expandable list with trouble codes in groups. The name list gives the group
 * order, and each name keys its codes in the map. Both collections are held by reference and
 * filled by subclasses (DtcEnhancedAdapter rebuilds them in setData), so a change shows only after
 * notifyDataSetChanged. Group rows show the name, the code count and an arrow, and child rows show
 * one code each.
 */
package com.ixteto.mobvdt.diagnose.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.imageupload.AnimatedExpandableListView;

import java.util.HashMap;
import java.util.List;

/**
 * Trouble codes in named groups: one group per name, in the order of the name list, each holding
 * the codes the map keeps under that name.
 */
public class ExpandableCodeAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Protected and final so a subclass clears and refills these same objects. A listed name with
     * no map entry gives a group with no children.
     */
    protected final List<String> groupNames;
    protected final HashMap<String, List<TroubleCode>> codesByGroup;
    private final LayoutInflater inflater;

    public ExpandableCodeAdapter(List<String> groupNames, HashMap<String, List<TroubleCode>> codesByGroup, Context context) {
        this.groupNames = groupNames;
        this.codesByGroup = codesByGroup;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Null when the map has no entry for the group's name. getChildItemCount and bindGroup count
     * that as zero codes.
     */
    private List<TroubleCode> getCodes(int groupPosition) {
        return codesByGroup == null ? null : codesByGroup.get(groupNames.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return groupNames == null ? 0 : groupNames.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getCodes(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they change when the groups are reordered; hasStableIds reports
        // this by returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_dtc_goup_item, parent, false);
        }
        // The code list goes along so the group row can show its size, e.g. 3 for a group holding
        // three codes; the arrow points up when isExpanded is true.
        TroubleCodeRows.bindGroup(convertView, groupNames.get(groupPosition), getCodes(groupPosition), isExpanded);
        return convertView;
    }

    @Override
    public View getChildItemView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_dtc_code_item, parent, false);
        }
        TroubleCodeRows.bind(convertView, (TroubleCode) getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * The animated list base asks for a group's child count through this method; a group with no
     * codes gives 0.
     */
    @Override
    public int getChildItemCount(int groupPosition) {
        List<TroubleCode> codes = getCodes(groupPosition);
        return codes == null ? 0 : codes.size();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every code row can be selected.
        return true;
    }
}
