/*
 * Lists saved reports with time, vehicle and code columns, and gives rows two behaviours chosen by
 * editMode. Outside edit mode a click opens ReportDetailActivity with the report id and the
 * parcelable entity; inside it a click toggles the row's checkbox. Selection is held twice, as ids
 * in selectedIds and as entities in selectedReports, and every change to one list is mirrored in
 * the other. Each row click ends by asking the presenter to updateButtons, so the screen's buttons
 * follow the selection. deleteSelected confirms in a dialog, hands a copy of the selected ids to
 * DeleteFilesTask and drops the same entities from the shown list at once.
 */
package com.ixteto.mobvdt.diagnose.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.bean.ReportEntity;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.data.source.VdtRepositity;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.presenter.ReportListContract;
import com.ixteto.mobvdt.diagnose.report.DeleteFilesTask;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set by setReports and shrunk by deleteSelected, so the caller's list loses the deleted
     * reports too.
     */
    private List<ReportEntity> reports;
    private LayoutInflater inflater;
    /**
     * Parallel to selectedReports: the ids go to the delete task, while the entities are removed
     * from reports and decide each checkbox.
     */
    private List<Long> selectedIds;
    private List<ReportEntity> selectedReports;
    private boolean allowSelection = false;

    /**
     * Becomes true once every report is selected, by clicks or by setAllSelected; any single
     * deselection clears it.
     */
    private boolean allSelected = false;

    private boolean editMode = false;

    ReportListContract.Presenter callback;

    public ReportAdapter(Context context,ReportListContract.Presenter callback) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        selectedIds = new ArrayList<>();
        selectedReports = new ArrayList<>();
        this.callback = callback;
    }

    public void setReports(List<ReportEntity> reports) {
        this.reports = reports;
    }

    public void setAllowSelection(boolean allow) {
        allowSelection = allow;
    }

    @Override
    public int getCount() {
        return reports != null ? reports.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (reports != null) ? reports.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return reports != null ? reports.get(position).getId() : 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.report_adapter_item, null);
            holder = new ViewHolder();
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.vehicleView = (TextView) view.findViewById(R.id.tv_vehicle);
            holder.vinView = (TextView) view.findViewById(R.id.tv_vin);
            holder.checkBox = (CheckBox) view.findViewById(R.id.tv_checkbox);
            holder.arrowView = (ImageView) view.findViewById(R.id.iv_arrow_right);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (editMode) {
            holder.arrowView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setFocusable(false);
        }

        final ViewHolder finalHolder = holder;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks the report up at click time, so the position must still be valid in
                // reports when the row is tapped.
                ReportEntity report = reports.get(position);
                if (editMode) {
                    if (finalHolder.checkBox.isChecked()) {
                        finalHolder.checkBox.setChecked(false);
                        // getId yields a long, which cannot narrow to int, so this call boxes it
                        // and removes by value rather than by index.
                        selectedIds.remove(report.getId());
                        selectedReports.remove(report);
                        allSelected = false;
                    } else {
                        finalHolder.checkBox.setChecked(true);
                        selectedIds.add(report.getId());
                        selectedReports.add(report);
                        // For example, with 4 reports, checking the fourth row makes both sizes 4
                        // and sets allSelected.
                        if (selectedReports.size() == reports.size()) {
                            allSelected = true;
                        }
                    }

                } else {
                    // Opens the detail screen through an implicit intent with this action string,
                    // so the target activity must declare a matching intent filter.
                    Intent intent = new Intent("com.ixteto.mobvdt.diagnose.ReportDetailActivity");
                    intent.putExtra("scanrecord", report.getId());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("scanrecord_item", report);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

                callback.updateButtons();
            }
        });

        ReportEntity entity = reports.get(position);
        if (allSelected) {
            holder.checkBox.setChecked(true);
        }
        // Membership in selectedReports decides the final checked state, since this branch
        // overrides the line above; selectAll fills selectedReports whenever all rows are
        // selected.
        if (selectedReports.contains(entity)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.timeView.setText(Util.getSimpleDataFormat().format(entity.getScanTime()));

        // A missing brand shows the unknown-brand string; a brand without a year shows the brand
        // alone, otherwise brand and year are joined by a space.
        if (StringUtils.isEmpty(entity.getCarBrand())) {
            holder.vehicleView.setText(R.string.car_brand_unknown);
        } else if (StringUtils.isEmpty(entity.getCaryear())) {
            holder.vehicleView.setText(entity.getCarBrand());
        } else {
            holder.vehicleView.setText(entity.getCarBrand() + " " + entity.getCaryear());
        }

        holder.vinView.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(entity.getVciCode())) {
            holder.vinView.setText(R.string.vin_code_unknown);
        } else {
            holder.vinView.setText(entity.getVciCode());
        }
        return view;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Rows redraw twice here, once inside selectAll and once after it.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        selectAll(allSelected);
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Does not refresh the list; notifyDataSetChanged is needed before rows show or hide their
     * checkboxes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    private static class ViewHolder {
        TextView timeView;
        TextView vehicleView;
        TextView vinView;
        CheckBox checkBox;
        ImageView arrowView;
    }

    /**
     * Rebuilds both selection lists from scratch and writes the flag into each entity's status;
     * with false the lists stay empty. Leaves the allSelected field unchanged, since the parameter
     * shadows it, and does nothing while no reports are set.
     */
    public void selectAll(boolean allSelected) {
        if (reports != null) {
            selectedIds.clear();
            selectedReports.clear();
            for (ReportEntity reportEntity : reports) {
                reportEntity.setStatus(allSelected);
                if (allSelected) {
                    selectedIds.add(reportEntity.getId());
                    selectedReports.add(reportEntity);
                }
            }
            notifyDataSetChanged();
        }

    }

    public boolean hasSelection() {
        return selectedReports != null && selectedReports.size() > 0;
    }

    /**
     * Returns without showing a dialog when nothing is selected.
     */
    public void deleteSelected() {
        Log.i("ReportItemAdapter", "delete: " + selectedIds + selectedReports);
        if (selectedReports == null || selectedIds == null || selectedReports.size() == 0 || selectedIds.size() == 0) {
            return;
        }

        final MessageBoxDialog dialog = new MessageBoxDialog(context);
        dialog.setTitle(context.getResources().getString(R.string.baselibrary_dialog_title_tip));
        dialog.setMessage((CharSequence) context.getResources().getString(R.string.ensure_delete));
        dialog.setItems(null, null);
        dialog.setEnsureText(context.getResources().getString(R.string.ok_button));
        dialog.setEnsureVisibility(View.VISIBLE);
        dialog.setCancelVisibility(View.VISIBLE);
        dialog.setCancelText(context.getResources().getString(R.string.cancel_button));
        dialog.setBottomVisibility(View.VISIBLE);
        dialog.setEnsureClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteFilesTask.DeleteFilesParams params = new DeleteFilesTask.DeleteFilesParams(true, new VdtRepositity(context));
                params.setDeleteRecords(true);
                // The ids are copied because both selection lists are cleared right after the task
                // is queued.
                params.setScanItemIds(new ArrayList<>(selectedIds));

                TaskDispatcher.getInstance().execute(new DeleteFilesTask(), params, null);
                // Entities leave the shown list immediately, without waiting for the delete task
                // to finish.
                for (ReportEntity reportEntity : selectedReports) {

                    reports.remove(reportEntity);
                }
                selectedReports.clear();
                selectedIds.clear();
                allSelected = false;
                notifyDataSetChanged();
                callback.updateButtons();
                dialog.dismiss();
            }
        });
        dialog.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The context given to the constructor has to be an Activity, or this cast throws
        // ClassCastException.
        dialog.showInActivity((Activity) context);
        dialog.setCanceledOnTouchOutside(true);
    }

}
