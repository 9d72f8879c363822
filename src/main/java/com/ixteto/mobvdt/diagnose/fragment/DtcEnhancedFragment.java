/*
 * Shows trouble codes grouped under subsystem headings in an animated expandable list. Both lists
 * come from the fragment arguments. Group taps are taken over to expand or collapse with
 * animation. Child taps build a detail-screen Intent with item type 3 and send it over the message
 * bus to the top client's callback. A scroll listener keeps an at-bottom flag while the host is
 * DTCActivity, and onBackPressed reports whether the list shows its first row from the top.
 */
package com.ixteto.mobvdt.diagnose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixteto.baselibrary.BaseFragment;
import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.diagnose.jniinterface.DTCJniInterface;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.DTCActivity;
import com.ixteto.mobvdt.diagnose.fragment.adapter.DtcEnhancedAdapter;
import com.ixteto.mobvdt.imageupload.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * DTC enhanced code fragment
 */
public class DtcEnhancedFragment extends BaseFragment {
    private AnimatedExpandableListView expandableList = null;
    /**
     * Group titles; passed to the adapter together with dtcList.
     */
    private List<String> subsystemList = null;
    private List<TroubleCode> dtcList = null;
    private TextView noDataText = null;
    /**
     * Starts as true and is changed only by the scroll listener, and only while the host activity
     * is a DTCActivity.
     */
    private boolean atBottom = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        subsystemList = bundle.getStringArrayList("subsystem_list");
        dtcList = bundle.getParcelableArrayList("dtcdatas_list");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtc_enhanced, null);
        expandableList = (AnimatedExpandableListView) view.findViewById(R.id.elv_enhanced);
        noDataText = (TextView)view.findViewById(R.id.tv_no_data_tip);
        // Whether the list is empty is decided by dtcList alone; the subsystem list is not
        // checked.
        if (null == dtcList || 0 == dtcList.size()){
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getActivity().getResources().getString(R.string.have_no_trouble_code_this_type));
            expandableList.setVisibility(View.INVISIBLE);
        }else{
            noDataText.setVisibility(View.INVISIBLE);
            expandableList.setVisibility(View.VISIBLE);
            final DtcEnhancedAdapter adapter = new DtcEnhancedAdapter(this.getActivity());
            adapter.setData(subsystemList, dtcList);
            expandableList.setAdapter(adapter);
            // Registered before the child listener so that group taps use the animated expand and
            // collapse instead of the default toggle.
            registerGroupClickListener();
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    TroubleCode code = (TroubleCode) adapter.getChild(groupPosition, childPosition);
                    Intent intent =  new Intent("com.ixteto.mob_vdt.diagnose.DTCDetailActivity");
                    // Every code here is sent with type 3, whereas DtcCommonTypeFragment sends the
                    // type from its arguments.
                    intent.putExtra("dtc_data_item_type", 3);
                    // The raw cast requires getTrCodeTypeList to return an ArrayList at runtime;
                    // any other List type throws ClassCastException.
                    intent.putParcelableArrayListExtra("LIST_DTC_TYPE", (ArrayList) DTCJniInterface.getTrCodeTypeList());
                    intent.putExtra("dtc_code", code);
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = intent;
                    MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
                    // With no top client on the bus, the tap is consumed but nothing is sent.
                    if (null != presenter) {
                        MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
                    }
                    // Returning true marks the child click as handled.
                    return true;
                }
            });
        }

        expandableList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (DtcEnhancedFragment.this.getActivity() instanceof DTCActivity) {
                    // Example: first visible 10 plus 5 visible is 15, so with 15 items atBottom is
                    // true and with 16 it is false; an empty list gives 0 >= 0, which is true.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                        atBottom = true;
                    } else {
                        atBottom = false;
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Handle back event
     */
    @Override
    public boolean onBackPressed() {
        // true only when the list shows its first line from the top
        if (expandableList != null) {
            // Same top-of-list test as the common fragment: position 0 with a top of at least 0,
            // or no child at all, returns true.
            if (expandableList.getFirstVisiblePosition() == 0) {
                View child = expandableList.getChildAt(0);
                if ((child != null && child.getTop() >= 0) || (child == null)) {
                    return true;
                }

            }
        }

        return false;
    }

    private void registerGroupClickListener() {
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
                // The listener returns true, so only the animated call runs and the default expand
                // or collapse does not also happen.
                if (expandableList.isGroupExpanded(groupPosition)) {
                    expandableList.collapseGroupWithAnimation(groupPosition);
                } else {
                    expandableList.expandGroupWithAnimation(groupPosition);
                }

                return true;
            }
        });
    }
}
