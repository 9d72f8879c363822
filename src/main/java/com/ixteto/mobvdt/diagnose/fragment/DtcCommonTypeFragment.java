/*
 * Lists the trouble codes of one type, which come from the fragment arguments together with the
 * type number. Tapping a code builds an Intent for the detail screen. The fragment does not start
 * that Intent itself: it wraps it in a Message with what 4 and dispatches it to the callback of
 * the message bus's top client. A missing or empty list shows a no-codes tip instead, and
 * onBackPressed reports whether the list sits at its very top.
 */
package com.ixteto.mobvdt.diagnose.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixteto.baselibrary.BaseFragment;
import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.baselibrary.diagnose.jniinterface.DTCJniInterface;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.fragment.adapter.DtcCommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * DTC common code fragment
 */
public class DtcCommonTypeFragment extends BaseFragment {
    private ListView listView = null;
    private List<TroubleCode> troubleCodes = null;
    private TextView noDataText = null;
    /**
     * Type number read from the arguments and passed to the detail screen as "dtc_data_item_type".
     */
    private int fragmentType = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle; a null bundle throws here.
        Bundle bundle = this.getArguments();
        fragmentType = bundle.getInt("fragement_type");
        // Null when the key is absent; onCreateView treats null the same as an empty list.
        troubleCodes = bundle.getParcelableArrayList("datas_list");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtc_common, null);
        listView = (ListView)view.findViewById(R.id.lv_dtc_common_list);
        noDataText = (TextView)view.findViewById(R.id.tv_no_data_tip);
        // INVISIBLE keeps the list's space in the layout while the tip is shown.
        if (null == troubleCodes || 0 == troubleCodes.size()){
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getActivity().getResources().getString(R.string.have_no_trouble_code_this_type));
            listView.setVisibility(View.INVISIBLE);
        }else{
            noDataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Declared final so the click listener can read items back from the same adapter.
            final DtcCommonAdapter adapter = new DtcCommonAdapter(this.getActivity());
            adapter.setTroubleCodes(troubleCodes);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TroubleCode code = (TroubleCode) adapter.getItem(position);
                    Intent intent =  new Intent("com.ixteto.mob_vdt.diagnose.DTCDetailActivity");
                    intent.putExtra("dtc_data_item_type", fragmentType);
                    intent.putExtra("dtc_code", code);
                    // The raw cast requires getTrCodeTypeList to return an ArrayList at runtime;
                    // any other List type throws ClassCastException.
                    intent.putParcelableArrayListExtra("LIST_DTC_TYPE", (ArrayList) DTCJniInterface.getTrCodeTypeList());
                    Log.i("kkkk",  "onItemClick: " + code.getDetailList());
                    // The Intent travels in msg.obj; when the bus has no top client the tap does
                    // nothing.
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = intent;
                    MessageBoxPresenter presenter = MsgBusManager.getInstance().getTopClient();
                    if (null != presenter) {
                        MsgBusManager.getInstance().dispatchMessage(msg, presenter.getCallback());
                    }
                }
            });
        }

        // Installed even when the list is hidden; both callbacks are empty.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        return view;
    }
    /**
     * Handle back event
     */
    @Override
    public boolean onBackPressed() {
        // true only when the list shows its first line from the top
        if (listView != null) {
            // Example: first position 0 with the first child's top at 0 returns true; after
            // scrolling 20 px into that row its top is -20 and the result is false. An empty list
            // has no child and also returns true.
            if (listView.getFirstVisiblePosition() == 0) {
                View child = listView.getChildAt(0);
                if ((child != null && child.getTop() >= 0) || (child == null)) {
                    return true;
                }

            }
        }
        return false;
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

}
