/*
 * Shows the details of one trouble code, namely id, description, type, VIN and a list of cause
 * lines, and lets the user step to the previous or next code in a list. execute() reads the code,
 * the list and display options from the intent, falls back to the list of DTCJniInterface, finds
 * the code's position in that list and fills the view. showPreviousCode() and showNextCode() move
 * selectedIndex, swap troubleCode and refresh the details and buttons. CauseAdapter splits each
 * detail's cause text into one row per line.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixteto.baselibrary.data.bean.DTCItemDetail;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.data.source.VdtRepositity;
import com.ixteto.baselibrary.diagnose.jniinterface.DTCJniInterface;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.mobvdt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TroubleCodeDetailPresenter implements BaseListContract.Presenter {

    /**
     * -1 when the intent has no "dtc_data_item_type" extra; then the page has no bottom
     * navigation, uses the detail title and skips the index search, so selectedIndex stays 0.
     */
    private int dataItemType = -1;

    private TroubleCode troubleCode = null;

    private List<TroubleCode> troubleCodes;

    private List<TroubleCodeType> troubleCodeTypes;

    private Activity activity;

    private BaseListContract.View2 view;

    /**
     * Set when the page is closed because no trouble code came with the intent.
     */
    private boolean finished = false;

    private CauseAdapter detailAdapter = null;

    /**
     * Position of troubleCode within troubleCodes; it drives the enabled state of the previous and
     * next buttons.
     */
    private int selectedIndex = 0;

    /**
     * Set from the "dis_freezeframe_bt" extra, default true; updateFreezeFrameButtons() shows the
     * freeze frame button only while it is true.
     */
    private boolean showFreezeFrame = true;

    public TroubleCodeDetailPresenter(Activity activity, BaseListContract.View2 view) {
        this.activity = activity;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void execute() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            dataItemType = intent.getIntExtra("dtc_data_item_type", -1);
            troubleCode = intent.getParcelableExtra("dtc_code");
            showFreezeFrame = intent.getBooleanExtra("dis_freezeframe_bt", true);
            troubleCodes = intent.getParcelableArrayListExtra("LIST_DTC");
            troubleCodeTypes = intent.getParcelableArrayListExtra("LIST_DTC_TYPE");
        }
        // Without a code nothing can be shown, so a toast is raised and the page closed before any
        // other view setup.
        if (troubleCode == null) {
            Toast.makeText(activity, R.string.get_trouble_code_inf_failed, Toast.LENGTH_SHORT)
                .show();
            finished = true;
            view.closePage();
            return;
        }

        if (troubleCodes == null) {
            troubleCodes = DTCJniInterface.getTroubleCodeList();
        }

        detailAdapter = new CauseAdapter(activity, troubleCode.getDetailList());
        view.setAdapter(detailAdapter);
        view.setCodeVisibility(View.VISIBLE);
        if (dataItemType != -1) {
            view.setBottomNavVisibility(View.VISIBLE);
            view.setTitleText2(activity.getResources().getString(R.string.trouble_code));
            // A list entry matches on vehicle index, code id, system id and type id; the three
            // compared with Objects.equals also match when both are null, and without a match
            // selectedIndex stays 0.
            for (int i = 0; i < troubleCodes.size(); i++) {
                TroubleCode code = troubleCodes.get(i);
                if (Objects.equals(code.getVehicleInfoIndex(), troubleCode.getVehicleInfoIndex())
                        && code.getTroubleCodeId().equals(troubleCode.getTroubleCodeId())
                        && Objects.equals(code.getSystemId(), troubleCode.getSystemId())
                        && Objects.equals(code.getTroubleCodeTypeId(), troubleCode.getTroubleCodeTypeId())) {
                    selectedIndex = i;
                    break;
                }

            }
        } else {
            view.setBottomNavVisibility(View.GONE);
            view.setTitleText2(activity.getResources().getString(R.string.title_detail));
        }

        VdtRepositity provider = new VdtRepositity(activity);
        // The VIN line uses the VCI code of the vehicle stored under the code's vehicle index, or
        // the "unknown" string when it is empty.
        VehicleInfo vehicle = provider.loadVehicleInfo(troubleCode.getVehicleInfoIndex().longValue());
        String vin =
            StringUtils.isEmpty(vehicle.getVciCode()) ? activity.getResources().getString(R.string.baselibrary_un_know)
                : vehicle.getVciCode();
        view.setVinText("VIN: " + vin);
        // Details are refreshed before updateDetailButton() so that details loaded from the
        // repository count when the no-data tip is chosen.
        refreshDetails();

        updateFreezeFrameButtons();
        updateDetailButton();
        // Previous is disabled at index 0 and next at the last index; a list of zero or one code
        // disables both.
        if (selectedIndex <= 0) {
            view.setPreviewEnabled(false);
        }

        if (selectedIndex >= troubleCodes.size() - 1) {
            view.setNextEnabled(false);
        }

        if (troubleCodes.size() <= 1) {
            view.setNextEnabled(false);
            view.setPreviewEnabled(false);
        }

    }

    /**
     * When the code carries no details they are loaded from the repository by vehicle index and
     * the id and name joined, for example id P0101 and name MAF give the key "P0101MAF", then
     * stored on troubleCode so later calls and updateDetailButton() see them.
     */
    private void refreshDetails() {
        view.setCodeText("Code: " + troubleCode.getTroubleCodeId());
        view.setCodeText2(activity.getResources().getString(R.string.freeze_frame_description) + ": "
            + troubleCode.getTroubleCodeName());

        List<DTCItemDetail> details = troubleCode.getDetailList();
        if (details == null || details.size() <= 0) {
            VdtRepositity diagnoseRepository = new VdtRepositity(activity.getApplicationContext());
            details =
                diagnoseRepository.loadDTCItemDetails(troubleCode.getVehicleInfoIndex(),
                    troubleCode.getTroubleCodeId() + troubleCode.getTroubleCodeName());
            troubleCode.setDTCItemDetail(details);
        }
        // setDetailList clears the rows already shown when given a null or empty list.
        detailAdapter.setDetailList(details);
        // Type ids below 3 show the type name, others the code's system name; with no matching
        // type the previous type text stays.
        if (troubleCodeTypes != null) {
            for (TroubleCodeType type : troubleCodeTypes) {
                if (type.getTroubleCodeTypeId().equals(troubleCode.getTroubleCodeTypeId())) {
                    if (type.getTroubleCodeTypeId() < 3) {
                        view.setTypeText("Type: " + type.getTroubleCodeTypeName());
                    } else {
                        view.setTypeText("Type: " + troubleCode.getSystemName());
                    }

                    break;
                }
            }
        }
    }

    @Override
    public boolean isLoadingMore() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void showPreviousCode() {
        if (selectedIndex > 0) {
            selectedIndex--;
            troubleCode = troubleCodes.get(selectedIndex);
            refreshDetails();
            updateDetailButton();
            view.setNextEnabled(true);
            if (selectedIndex + 1 >= troubleCodes.size() - 1) {
                view.setNextFlag(false);
            } else {
                view.setNextFlag(true);
            }
            updateFreezeFrameButtons();
            if (selectedIndex <= 0) {
                view.setPreviewEnabled(false);
            } else {
                view.setPreviewEnabled(true);
                if (selectedIndex - 1 <= 0) {
                    view.setPreviewFlag(false);
                } else {
                    view.setPreviewFlag(true);
                }
            }
        }
    }

    @Override
    public void showNextCode() {
        if (selectedIndex < troubleCodes.size() - 1) {
            selectedIndex++;
            troubleCode = troubleCodes.get(selectedIndex);
            refreshDetails();
            updateDetailButton();
            view.setPreviewEnabled(true);
            if (selectedIndex - 1 <= 0) {
                view.setPreviewFlag(false);
            } else {
                view.setPreviewFlag(true);
            }

            updateFreezeFrameButtons();
            if (selectedIndex >= troubleCodes.size() - 1) {
                view.setNextEnabled(false);
            } else {
                view.setNextEnabled(true);
                if (selectedIndex + 1 >= troubleCodes.size() - 1) {
                    view.setNextFlag(false);
                } else {
                    view.setNextFlag(true);
                }
            }
        }

    }

    private void updateFreezeFrameButtons() {
        // The button shows only when the code has a freeze frame and the intent allows it; showing
        // it also forces the bottom navigation visible, and the else branch leaves that navigation
        // as it was.
        if (troubleCode.getIsFreezeFrame() && showFreezeFrame) {
            view.setFreezeFrameVisibility(View.VISIBLE);
            view.setBottomNavVisibility(View.VISIBLE);
        } else {
            view.setFreezeFrameVisibility(View.GONE);
        }

    }

    private void updateDetailButton() {
        // The no-data tip follows the details held on troubleCode, including those cached by
        // refreshDetails().
        if (troubleCode.getDetailList() == null || troubleCode.getDetailList().size() <= 0) {
            view.setNoDataVisibility(View.VISIBLE);
        } else {
            view.setNoDataVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void jumpToFreezeFrame() {
        DTCJniInterface.jumpToShowFreezeFrame();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages are not handled, no name is given and no message names are registered for this
        // page.
        return false;
    }

    @Override
    public String getPresenterName() {
        return null;
    }

    @Override
    public void registerMessages(Map<String, Integer> messages) {

    }

    /**
     * Each DTCItemDetail's cause description is split on "\r\n" and every piece becomes a row, so
     * "Loose wire\r\nBad sensor" gives two rows; a null or empty list at construction leaves
     * causes null and the count 0.
     */
    private static class CauseAdapter extends BaseAdapter {

        private List<String> causes = null;

        private LayoutInflater inflater;

        List<DTCItemDetail> details;

        public CauseAdapter(Context context, List<DTCItemDetail> detailList) {
            inflater = LayoutInflater.from(context);
            this.details = detailList;
            if (this.details != null && this.details.size() > 0) {
                causes = new ArrayList<String>();
                for (DTCItemDetail detail : details) {
                    // getCauseDescribe() must be non-null here, as split is called on it directly.
                    String[] detailstrs = detail.getCauseDescribe().split("\\r\\n");
                    if (detailstrs != null) {
                        for (String detailStr : detailstrs) {
                            causes.add(detailStr);
                        }
                    }
                }
            }
        }

        public void setDetailList(List<DTCItemDetail> detailList) {
            // A null or empty list clears the current rows.
            if (detailList != null && detailList.size() > 0) {
                this.details = detailList;
                if (causes == null) {
                    causes = new ArrayList<String>();
                }
                // Clearing first keeps rows from an earlier code from piling up under the new
                // ones.
                causes.clear();
                for (DTCItemDetail detail : details) {
                    String[] detailstrs = detail.getCauseDescribe().split("\\r\\n");
                    if (detailstrs != null) {
                        for (String detailStr : detailstrs) {
                            causes.add(detailStr);
                        }
                    }
                }
                notifyDataSetChanged();
            } else if (causes != null) {
                causes.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return causes != null ? causes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return causes != null ? causes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given; the inflated layout's root is used directly as
            // a TextView.
            View view = convertView == null ? inflater.inflate(R.layout.adapter_detail_item, null) : convertView;
            ((TextView) view).setText((String) getItem(position));
            return view;
        }
    }
}
