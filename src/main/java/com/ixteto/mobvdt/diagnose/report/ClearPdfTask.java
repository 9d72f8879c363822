package com.ixteto.mobvdt.diagnose.report;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.data.bean.TroubleCode;
import com.ixteto.pdfgenerator.core.pdf.PdfGenerator;

import java.util.HashMap;
import java.util.List;

public class ClearPdfTask extends Presenter<ClearPdfTask.ClearPdfParams, ClearPdfTask.ClearPdfResult> {

    /**
     * handleRequest reads only pdfGenerator from these parameters.
     */
    public static class ClearPdfParams implements Request {
        HashMap<String, List<TroubleCode>> troubleCodeMap = new HashMap<String, List<TroubleCode>>();
        List<String> names = null;
        PdfGenerator pdfGenerator = null;

        public ClearPdfParams(PdfGenerator paramPdfGenerator) {
            this.pdfGenerator = paramPdfGenerator;
        }
    }

    public static class ClearPdfResult implements Response {

    }

    @Override
    protected void handleRequest(ClearPdfParams params) {
        // onStart comes before clear(). If clear() throws, onEvent is never sent.
        getCallback().onStart();
        params.pdfGenerator.clear();
        // The result passed to onEvent is always null; the cast only chooses the parameter type.
        getCallback().onEvent((ClearPdfResult) null);
    }
}
