/*
 * Loads trouble code types filtered to the current app language, or uploads a list of types, using
 * the params' data operator. Both modes answer through onEvent with a TroubleCodeTypeResult.
 */
package com.ixteto.mobvdt.diagnose.report;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.bean.TroubleCodeType;
import com.ixteto.baselibrary.data.source.IOperatorDatasInterface;
import com.ixteto.baselibrary.utils.LocaleSettings;

import java.util.ArrayList;
import java.util.List;

public class TroubleCodeTypeTask extends Presenter<TroubleCodeTypeTask.TroubleCodeTypeParams, TroubleCodeTypeTask.TroubleCodeTypeResult> {

    public static class TroubleCodeTypeParams implements Request {
        /**
         * True loads and filters the types; false uploads typesToUpload.
         */
        boolean loadAll;
        List<TroubleCodeType> typesToUpload = null;
        IOperatorDatasInterface dataOperator = null;

        public TroubleCodeTypeParams(final boolean operator, final IOperatorDatasInterface paramIDatasOperator) {
            loadAll = operator;
            dataOperator = paramIDatasOperator;
        }

        public void setTypesToUpload(final List<TroubleCodeType> paramTroubleCodeTypes) {
            typesToUpload = paramTroubleCodeTypes;
        }

    }

    public static class TroubleCodeTypeResult implements Response {
        List<TroubleCodeType> troubleCodeTypes = null;
        boolean success;

        public List<TroubleCodeType> getTroubleCodeTypes() {
            return troubleCodeTypes;
        }
    }

    @Override
    protected void handleRequest(TroubleCodeTypeParams params) {
        if (params.loadAll) {
            List<TroubleCodeType> troubleCodeTypes = params.dataOperator.loadAllTroubleCodeType();
            List<TroubleCodeType> resultCodeTypes = new ArrayList<TroubleCodeType>();
            // Keeps only the types whose language equals LocaleSettings.getLanguage(), ignoring
            // case; the language is read again for each item. If none match, the result is an
            // empty list, never null.
            for (TroubleCodeType troubleCodeType : troubleCodeTypes)
                if (LocaleSettings.getLanguage().equalsIgnoreCase(troubleCodeType.getLanguage())) {
                    resultCodeTypes.add(troubleCodeType);
                }
            TroubleCodeTypeResult troubleCodeTypeResult = new TroubleCodeTypeResult();
            troubleCodeTypeResult.troubleCodeTypes = resultCodeTypes;
            getCallback().onEvent(troubleCodeTypeResult);

        } else {
            if (params.typesToUpload != null) {
                params.dataOperator.uploadTroubleCodeType(params.typesToUpload);
            }
            TroubleCodeTypeResult troubleCodeTypeResult = new TroubleCodeTypeResult();
            // Reports success even when typesToUpload was null and nothing was uploaded.
            troubleCodeTypeResult.success = true;
            getCallback().onEvent(troubleCodeTypeResult);
        }
    }

}
