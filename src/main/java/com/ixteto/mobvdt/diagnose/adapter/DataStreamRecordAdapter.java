/*
 * Shows saved diagnostic reports as rows with time, vehicle and VIN, and switches between browsing
 * and a selection mode used for deleting. In browsing mode, tapping a row opens the matching HTML
 * report from EXCEL_DIR in WebViewActivity if the file exists. In selection mode, tapping toggles
 * the row's checkbox and keeps selectedRecords and selectedKeys (keyed by the report's time text)
 * in step. confirmDelete asks for confirmation, gives the collected keys to a DeleteFilesTask
 * through TaskDispatcher, and drops the selected records from the in-memory list. Every tap ends
 * by calling the presenter's updateButtons, so the presenter passed in must be non-null.
 */
package com.ixteto.mobvdt.diagnose.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.source.VdtRepositity;
import com.ixteto.baselibrary.diagnose.LibInfoTool;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.WebViewActivity;
import com.ixteto.mobvdt.data.bean.RecordItem;
import com.ixteto.mobvdt.diagnose.presenter.ReportListContract;
import com.ixteto.mobvdt.diagnose.report.DeleteFilesTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 诊断报告的适配器
 */
public class DataStreamRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's list, used directly; confirmDelete removes entries from it.
     */
    private List<RecordItem> records;
    private List<RecordItem> selectedRecords;
    /**
     * Maps each selected report's time text to an empty string; only the keys matter, and they are
     * handed over as the file names to delete.
     */
    private HashMap<String,String> selectedKeys;
    /**
     * Reports are looked up here by a file name built from VIN, model, brand and time.
     */
    public final static String EXCEL_DIR = LibInfoTool.SCAN_PATH+ "data" + File.separator + "Excel" + File.separator;
    boolean selectionMode = false;
    /**
     * True once every record is selected; a tap that deselects a row clears it.
     */
    boolean allSelected = false;

    private ReportListContract.Presenter listener;

    Context context;

    public DataStreamRecordAdapter(Context context,ReportListContract.Presenter listener) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        selectedRecords=new ArrayList<>();
        selectedKeys=new HashMap<>();
        this.listener=listener;
    }

    /**
     * Replaces the list without clearing the current selection or notifying the view.
     */
    public void setRecords(List<RecordItem> records){
        this.records=records;
    }

    @Override
    public int getCount() {
        int size = 0;
        if (records != null) {
            size = records.size();
        }

        return size;
    }

    @Override
    public Object getItem(int position) {
        Object obj=null;
        if (records != null){
            obj=records.get(position);
        }
        return obj ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final RecordItemHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.report_adapter_item, null);
            holder = new RecordItemHolder();
            holder.timeText=(TextView) view.findViewById(R.id.tv_time);
            holder.vehicleText=(TextView) view.findViewById(R.id.tv_vehicle);
            holder.vinText=(TextView) view.findViewById(R.id.tv_vin);
            holder.checkBox = (CheckBox) view.findViewById(R.id.tv_checkbox);
            holder.arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow_right);

            view.setTag(holder);
        } else {
            holder = (RecordItemHolder) view.getTag();
        }
        // Selection mode shows the checkbox in place of the arrow.
        if (selectionMode) {
            holder.arrowIcon.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setFocusable(false);
        }

        if (allSelected) {
            holder.checkBox.setChecked(true);
        }

        // A new listener is set on every bind, capturing this position; it reads the record again
        // when clicked, so it acts on whatever sits at that position at click time.
        view.setOnClickListener(new View.OnClickListener() {
            RecordItem record=records.get(position);
            @Override
            public void onClick(View v) {
                RecordItem record = records.get(position);
                if (isSelectionMode()) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        // Removing by time text would also drop the key of another selected record
                        // with the same time text, so the keys of the remaining selection are put
                        // back. Example: R1 and R2 both have time "T" and both are selected;
                        // deselecting R1 removes "T", then the loop restores it for R2.
                        selectedKeys.remove(record.getTimeText());
                        selectedRecords.remove(record);
                        for (RecordItem other : selectedRecords) {
                            selectedKeys.put(other.getTimeText(),"");
                        }
                        allSelected = false;
                    } else {
                        holder.checkBox.setChecked(true);
                        selectedKeys.put(record.getTimeText(),"");
                        selectedRecords.add(record);
                        // Example: with 3 records, selecting the third leaves selectedRecords at
                        // size 3 and sets allSelected.
                        if (selectedRecords.size() == records.size()) {
                            allSelected = true;
                        }
                    }
                } else {
                    // Example: VIN "V", model "M", brand "B" and time "T" give "V&M&B&T.html".
                    String name = record.getVin()+"&"+record.getCarModel()+"&"+record.getBrand()+"&"+ record.getTimeText()+".html";
                    File file = new File(EXCEL_DIR + name);
                    // When no such file exists the tap does nothing beyond updating the
                    // presenter's buttons; the context must be an Activity for the cast below.
                    if (file.exists()) {
                        Intent i = new Intent();
                        i.setClass(context, WebViewActivity.class);
                        i.putExtra("title", "Live Report");
                        i.putExtra("data_path", EXCEL_DIR +name);
                        i.putExtra("has_share", true);
                        ((Activity)context).startActivity(i);
                    }
                }
                listener.updateButtons();
            }
        });

        RecordItem record = records.get(position);

        holder.timeText.setText(record.getTimeText());

        // Vehicle text: the unknown string when the brand is empty, the brand alone when the model
        // is empty, otherwise "brand model".
        if (StringUtils.isEmpty(record.getBrand())) {
            holder.vehicleText.setText(R.string.car_brand_unknown);
        }else{
            if(StringUtils.isEmpty(record.getCarModel()))
            {
                holder.vehicleText.setText(record.getBrand());
            }else{
                holder.vehicleText.setText(record.getBrand()+" "+record.getCarModel());
            }
        }
        // The checkbox state ends up from membership in selectedRecords, so rows recycled from
        // other positions show the right state.
        if (selectedRecords.contains(record)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.vinText.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(record.getVin())) {
            holder.vinText.setText(R.string.vin_code_unknown);
        } else {
            holder.vinText.setText(record.getVin());
        }

        return view;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Rebuilds both selection structures to match the flag, then redraws.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        fillSelection(allSelected);
        this.notifyDataSetChanged();
    }


    /**
     * Leaves the selection as it is when records is null; otherwise clears it and, for select-all,
     * adds every record with its time key.
     */
    private void fillSelection(boolean forSelectAll) {
        if (records != null) {
            selectedKeys.clear();
            selectedRecords.clear();
            if (forSelectAll) {
                for (RecordItem two : records) {
                    if (forSelectAll) {
                        selectedRecords.add(two);
                        selectedKeys.put(two.getTimeText(),"");
                    }
                }
            }
        }
    }

    public boolean hasSelection() {
        if (selectedRecords != null && selectedRecords.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dialog is shown only when records is non-empty, and it needs the context to be an
     * Activity.
     */
    public void confirmDelete() {
        if (records != null && records.size() > 0) {

            final MessageBoxDialog dialog = new MessageBoxDialog(this.context);
            dialog.setTitle(this.context.getResources().getString(R.string.baselibrary_dialog_title_tip));
            dialog.setMessage(this.context.getResources().getString(R.string.ensure_delete));

            dialog.setItems(null, null);
            dialog.setEnsureText(this.context.getResources().getString(R.string.ok_button));
            dialog.setEnsureVisibility(View.VISIBLE);
            dialog.setCancelVisibility(View.VISIBLE);
            dialog.setCancelText(this.context.getResources().getString(R.string.cancel_button));
            dialog.setBottomVisibility(View.VISIBLE);

            dialog.setEnsureClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteFilesTask.DeleteFilesParams params=new DeleteFilesTask.DeleteFilesParams(false,new VdtRepositity(context));
                    // A copy of the map is passed, so clearing selectedKeys below does not empty
                    // the map the task holds.
                    params.setFileNames(new HashMap<String,String>(selectedKeys));
                    Logger.log("DataStreamRecordInfAdapter","delete: "+selectedKeys);
                    TaskDispatcher.getInstance().execute(new DeleteFilesTask(),params,null);

                    // The list is updated right after the dispatch call returns, with no result
                    // from the deletion awaited.
                    for (RecordItem dr : selectedRecords) {
                        records.remove(dr);
                    }
                    selectedRecords.clear();
                    selectedKeys.clear();
                    allSelected = false;
                    notifyDataSetChanged();
                    listener.updateButtons();
                    dialog.dismiss();
                }
            });
            dialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.showInActivity((Activity) this.context);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Opens the report at the given full path the same way a browsing tap does; a missing file is
     * ignored.
     */
    public void openReport(String url) {
        File file = new File(url);
        if (file.exists()) {
            Intent i = new Intent();
            i.setClass(context, WebViewActivity.class);
            i.putExtra("title", "Live Report");
            i.putExtra("data_path", url);
            i.putExtra("has_share", true);
            ((Activity)context).startActivity(i);
        }
    }

    private static class RecordItemHolder {
        TextView timeText;
        TextView vehicleText;
        TextView vinText;
        CheckBox checkBox;
        ImageView arrowIcon;
    }
}
