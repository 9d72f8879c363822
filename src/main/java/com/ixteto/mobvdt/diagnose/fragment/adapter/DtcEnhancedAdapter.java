package com.ixteto.mobvdt.diagnose.fragment.adapter;

import android.content.Context;

import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.mobvdt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Enhanced trouble codes grouped by the system they were found in. Groups follow the order of the
 * program's system names; a system without codes gets no group, and a code without a system name
 * goes under "unknown".
 */
public class DtcEnhancedAdapter extends ExpandableCodeAdapter {

    private final String unknownSystemName;

    public DtcEnhancedAdapter(Context context) {
        super(new ArrayList<String>(), new HashMap<String, List<TroubleCode>>(), context);
        unknownSystemName = context.getResources().getString(R.string.baselibrary_un_know);
    }

    public void setData(List<String> systemNames, List<TroubleCode> troubleCodes) {
        groupNames.clear();
        codesByGroup.clear();
        if (troubleCodes != null) {
            for (TroubleCode code : troubleCodes) {
                String name = code.getSystemName() == null ? unknownSystemName : code.getSystemName();
                List<TroubleCode> codes = codesByGroup.get(name);
                if (codes == null) {
                    codes = new ArrayList<TroubleCode>();
                    codesByGroup.put(name, codes);
                }
                codes.add(code);
            }
        }
        if (systemNames != null) {
            for (String name : systemNames) {
                if (codesByGroup.containsKey(name) && !groupNames.contains(name)) {
                    groupNames.add(name);
                }
            }
        }
        // Systems the name list lacks come last, in the order their first code arrived.
        if (troubleCodes != null) {
            for (TroubleCode code : troubleCodes) {
                String name = code.getSystemName() == null ? unknownSystemName : code.getSystemName();
                if (!groupNames.contains(name)) {
                    groupNames.add(name);
                }
            }
        }
        notifyDataSetChanged();
    }
}
