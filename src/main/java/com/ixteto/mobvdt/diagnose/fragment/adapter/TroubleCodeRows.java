package com.ixteto.mobvdt.diagnose.fragment.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.mobvdt.R;

import java.util.List;

/**
 * Binds the rows shared by the trouble code adapters: adapter_dtc_code_item for a code and
 * adapter_dtc_goup_item for a group of codes.
 */
final class TroubleCodeRows {

    private TroubleCodeRows() {
    }

    /**
     * Code, name and system of one trouble code; the freeze frame mark shows when the code has
     * freeze frame data.
     */
    static void bind(View row, TroubleCode code) {
        ((TextView) row.findViewById(R.id.tv_dtc_code)).setText(code.getTroubleCodeId());
        ((TextView) row.findViewById(R.id.tv_dtc_name)).setText(code.getTroubleCodeName());
        TextView systemView = (TextView) row.findViewById(R.id.tv_dtc_system);
        String systemName = code.getSystemName();
        systemView.setText(systemName);
        systemView.setVisibility(systemName == null || systemName.length() == 0 ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.iv_dtc_freeze_frame_mark).setVisibility(code.getIsFreezeFrame() ? View.VISIBLE : View.GONE);
    }

    /**
     * Group name, the number of its codes and the arrow for its open state.
     */
    static void bindGroup(View row, String groupName, List<TroubleCode> codes, boolean isExpanded) {
        ((TextView) row.findViewById(R.id.tv_dtc_groupName)).setText(groupName);
        TextView countView = (TextView) row.findViewById(R.id.tv_dtc_cnt);
        countView.setVisibility(View.VISIBLE);
        countView.setText(String.valueOf(codes == null ? 0 : codes.size()));
        ImageView arrowView = (ImageView) row.findViewById(R.id.iv_dtc_arrow_up_down);
        arrowView.setBackgroundResource(isExpanded ? R.mipmap.arrow_up_float : R.mipmap.arrow_down_float);
    }
}
