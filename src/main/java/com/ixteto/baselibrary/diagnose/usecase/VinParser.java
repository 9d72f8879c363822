/*
 * Runs one online VIN decode through the native VdtPublicJniInterface and passes the resulting
 * string, with the same vin, language and key, to CarsInfJniInterface. A request is ignored while
 * another decode is still running, or when the vin, language or key is empty.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.diagnose.jniinterface.CarsInfJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.utils.log.Logger;

public class VinParser extends Presenter<VinParser.VinParseRequest, Presenter.Response> {

    // guards against starting a second online parse while one is running
    private static boolean running = false;

    @Override
    protected void handleRequest(VinParseRequest request) {
        Logger.log("StartOnLineVinParseLib","----startOnLineVinParseLib ---begin");
        if (running){
            return;
        }
        if (StringUtils.isEmpty(request.vin) || StringUtils.isEmpty(request.lang)||StringUtils.isEmpty(request.key)){
            return;
        }
        // The flag is set only after validation, so a rejected request never leaves the parser
        // blocked.
        running = true;
        String result =  VdtPublicJniInterface.startOnLineVinParseLib(request.vin, request.lang, request.key);
        Logger.log("StartOnLineVinParseLib","----startOnLineVinParseLib---end  --result="+result);
        // The decode result is handed on together with the inputs that produced it; the last
        // argument is always true here.
        CarsInfJniInterface.SetDecordVINOnLineResult(request.vin, request.lang, request.key, result, true);

        running = false;
    }


    /**
     * Holds the three inputs fixed at construction; every one must be non-empty or the request
     * does nothing.
     */
    public static class VinParseRequest implements Presenter.Request {
        private String vin;
        private String lang;
        private String key;

        public VinParseRequest(String vin, String lang, String key){
            this.vin = vin;
            this.lang = lang;
            this.key = key;
        }
    }
}
