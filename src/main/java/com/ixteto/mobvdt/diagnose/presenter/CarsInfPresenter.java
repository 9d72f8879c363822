/*
 * Drives the vehicle information screen of the diagnosis flow: it reacts to numbered messages from
 * the native diagnosis layer, fills a VinDecodeAdapter with decoded VIN rows, and keeps the VIN
 * input, scan and select-car buttons in step with the native VIN, vehicle mode and select-car
 * state. Messages 5 and 2 build the list through fillCarsInfo, which ends in parseOnlineResult
 * either with the native online result or with JSON it assembles from the stored VehicleInfo.
 * Message 256 re-parses a newly arrived online result into the same adapter.
 */
package com.ixteto.mobvdt.diagnose.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.ixteto.baselibrary.data.bean.VehicleInfo;
import com.ixteto.baselibrary.data.bean.VinDecodeResult;
import com.ixteto.baselibrary.diagnose.jniinterface.CarsInfJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.DTCJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.HmPgMenuJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.SelectCarAndYearInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.VdtPublicJniInterface;
import com.ixteto.baselibrary.utils.DeviceUtils;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.baselibrary.widget.msgbox.MessageBoxDialog;
import com.ixteto.mobvdt.diagnose.adapter.VinDecodeAdapter;
import com.ixteto.mobvdt.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarsInfPresenter implements ExpandableListContract.Presenter {
    private Activity activity;
    /**
     * Created on the first fillCarsInfo call and reused afterwards; null until then, so results
     * parsed earlier update VehicleInfo but reach no list.
     */
    private VinDecodeAdapter adapter;
    private ExpandableListContract.View2 view;
    /**
     * The only dialog this presenter shows; showResultDialog reuses it while it is on screen.
     */
    private MessageBoxDialog dialog;

    public CarsInfPresenter(Activity activity, ExpandableListContract.View2 view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void registerMessages(Map<String, Integer> map) {
        // These names map to the ids handleMessage switches on: 256 re-parses the online decode
        // result and 35 resets the adapter's parse state.
        map.put("MsgOnLineDecodeVinResult", 256);
        map.put("MsgOnlineDecodeVinName", 35);
    }

    @Override
    public void execute() {
        view.setTipsVisibility(View.GONE);
        view.setCarsInfVisibility(View.VISIBLE);
        // Buttons are set here from native state alone; handleMessage sets them again after the
        // list is filled.
        refreshButtons();
        view.showTitle(CarsInfJniInterface.getStrTitleName());
    }

    @Override
    public String getPresenterClassName() {
        return "com.ixteto.mobvdt.diagnose.presenter.CarsInfActivityPresenter";
    }


    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public boolean onBackPressed() {
        // Leaving the screen is left to the native layer; returning true tells the caller the back
        // press is consumed.
        CarsInfJniInterface.onEscClick();
        return true;
    }

    @Override
    public void onTitleBackClick() {
        CarsInfJniInterface.onEscClick();
    }

    /**
     * The screen is going away: a scan result dialog still showing is closed with it.
     */
    @Override
    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 is the request code used when starting the VIN scanner
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // A result without data is ignored; otherwise the scanned text is shown behind a
            // "VIN:" prefix in a dialog with an OK button and the scan-result title.
            if (data != null) {
                String vinCode = "VIN:" + data.getStringExtra("codedContent");
                showResultDialog(vinCode, true, true);
            }
        }
    }

    @Override
    public void refreshButtons() {
        // With no VCI connected the button row is left as it was. Examples: empty VIN with a known
        // mode shows all three buttons enabled; a VIN with select-car set or no mode shows them
        // all disabled; empty VIN and empty mode change nothing.
        if (HmPgMenuJniInterface.isVCIConnected()) {
            if (StringUtils.isEmpty(CarsInfJniInterface.getVinCode()) || CarsInfJniInterface.isSelectCar()
                    || StringUtils.isEmpty(CarsInfJniInterface.getVehicleMode())) {
                if (StringUtils.isEmpty(CarsInfJniInterface.getVinCode()) && !StringUtils.isEmpty(CarsInfJniInterface.getVehicleMode())) {
                    view.setTopVinButtonsVisibility(View.VISIBLE);
                    view.setInputVinEnabled(true);
                    view.setScanVinEnabled(true);
                    view.setSelectCarEnabled(true);
                } else if (!StringUtils.isEmpty(CarsInfJniInterface.getVinCode())
                        && (CarsInfJniInterface.isSelectCar() || StringUtils.isEmpty(CarsInfJniInterface.getVehicleMode()))) {
                    view.setTopVinButtonsVisibility(View.VISIBLE);
                    view.setInputVinEnabled(false);
                    view.setScanVinEnabled(false);
                    view.setSelectCarEnabled(false);
                }
            } else if (!CarsInfJniInterface.isParseManyCars()) {
                view.setTopVinButtonsVisibility(View.GONE);
            } else {
                view.setTopVinButtonsVisibility(View.VISIBLE);
                view.setInputVinEnabled(false);
                view.setScanVinEnabled(false);
                view.setSelectCarEnabled(true);
            }
        }
    }

    @Override
    public void onInputVinClick() {
        // A missing target activity or other start failure is only printed, so the click has no
        // visible effect.
        try {
            Intent intent = new Intent("com.ixteto.mob_vdt.diagnose.InputVinCodeActivity");
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onScanVinClick() {
        try {
            Intent intent = new Intent("com.ixteto.mob_vdt.zxing.android.CaptureActivity");
            activity.startActivityForResult(intent, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSelectCarClick() {
        // Same test as the outer one in refreshButtons: a missing VIN or mode, or select-car mode,
        // opens the brand-and-year picker.
        if (StringUtils.isEmpty(CarsInfJniInterface.getVinCode()) || CarsInfJniInterface.isSelectCar()
                || StringUtils.isEmpty(CarsInfJniInterface.getVehicleMode())) {
            try {
                Intent intent = new Intent("com.ixteto.mob_vdt.diagnose.SelectCarByBrandAndYears");
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // With a VIN and mode known, only several parsed cars give something to choose;
            // otherwise the click does nothing.
            if (CarsInfJniInterface.isParseManyCars()) {
                CarsInfJniInterface.showSelectVehicleDialog();
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled = true;
        switch (message.what) {
            // 5 (MsgShow): the program has just opened this screen; 2 (MsgOnResume): it shows it
            // again. Both fill the list.
            case 5:
            case 2: {
                fillCarsInfo();
                // Support is looked up by the native vehicle mode and only changes the tip text
                // chosen in setLoadAll.
                boolean supportEnhanced = SelectCarAndYearInterface.isSupportHighFunc(CarsInfJniInterface.getVehicleMode());
                setLoadAll(supportEnhanced);
                refreshButtons();
            }
            break;
            case 256:
                parseOnlineResult(CarsInfJniInterface.getOnLineResult(), true);
                break;
            case 35: {
                // Expects fillCarsInfo to have run, since adapter is used here without a null
                // check.
                adapter.setParseState(0);
                adapter.notifyDataSetChanged();
            }
            // falls through: the message is still reported as unhandled
            default:
                handled = false;
        }
        return handled;
    }

    /**
     * Builds the rows of one decode result: brand, style and year rows first, then one row per
     * other key under data, all in the base-info group. Brand and year fall back to the stored
     * VehicleInfo when the JSON value is empty or "--", and real values are written back into it.
     * Example: data {"strMake":"--","strYear":"2015"} with stored brand "B" gives brand row "B",
     * year row "2015", and saves 2015 as the car year.
     */
    private void parseOnlineResult(String onLineResult, boolean onLine) {
        if (onLineResult != null) {
            List<VinDecodeResult> extraResults = new ArrayList<>();
            VehicleInfo vehicleInfo = DTCJniInterface.getVehicleInfo();
            // The brand row starts with the stored brand so it still shows a value when data has
            // no strMake key.
            VinDecodeResult result = new VinDecodeResult(activity.getResources().getString(R.string.cars_base_inf));
            result.setKey(activity.getResources().getString(R.string.cars_brand));
            result.setValue(vehicleInfo.getCarBrand());
            extraResults.add(result);

            VinDecodeResult styleResult = new VinDecodeResult(activity.getResources().getString(R.string.cars_base_inf));
            styleResult.setKey(activity.getResources().getString(R.string.cars_style));
            extraResults.add(styleResult);

            VinDecodeResult yearResult = new VinDecodeResult(activity.getResources().getString(R.string.cars_base_inf));
            yearResult.setKey(activity.getResources().getString(R.string.year_style));
            yearResult.setValue(vehicleInfo.getCarYear());
            extraResults.add(yearResult);

            String carBrand = vehicleInfo.getCarBrand();
            String carYear = vehicleInfo.getCarYear();
            {
                try {
                    JSONObject object = new JSONObject(onLineResult);
                    JSONObject data = object.getJSONObject("data");
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();

                        if (key.equals("strMake")) {
                            carBrand = data.getString(key);
                            // If nothing is stored either, the raw empty or "--" value is kept and
                            // shown.
                            if (StringUtils.isEmpty(carBrand) || "--".equals(carBrand)) {
                                if (!StringUtils.isEmpty(vehicleInfo.getCarBrand())) {
                                    carBrand = vehicleInfo.getCarBrand();
                                }
                            } else {
                                vehicleInfo.setCarBrand(carBrand);
                            }
                            result.setValue(carBrand);
                            continue;
                        }

                        if (key.equals("strModel")) {
                            // The style row shows the raw model even when empty or "--"; only a
                            // real model is saved to VehicleInfo.
                            String model = data.getString("strModel");
                            if (!StringUtils.isEmpty(model) && !"--".equals(model)) {
                                vehicleInfo.setCarMode(model);
                            }
                            styleResult.setValue(model);
                            continue;
                        }

                        if (key.equals("strYear")) {
                            carYear = data.getString("strYear");
                            if (StringUtils.isEmpty(carYear) || "--".equals(carYear)) {
                                if (!StringUtils.isEmpty(vehicleInfo.getCarYear())) {
                                    carYear = vehicleInfo.getCarYear();
                                }
                            } else {
                                vehicleInfo.setCarYear(carYear);
                            }
                            yearResult.setValue(carYear);
                            continue;
                        }

                        // Any other key becomes its own row with its raw string, such as the
                        // "more" entry fillCarsInfo may add.
                        VinDecodeResult extra = new VinDecodeResult(activity.getResources().getString(R.string.cars_base_inf));
                        extra.setKey(key);
                        extra.setValue(data.getString(key));
                        extraResults.add(extra);
                    }
                } catch (JSONException e) {
                    // On malformed JSON or a missing data object the loop stops; rows built so far
                    // still go to the adapter below.
                    e.printStackTrace();
                }
            }
            // State 2 needs brand and year both non-empty after fallback, otherwise 1; a kept "--"
            // counts as non-empty.
            if (!StringUtils.isEmpty(carBrand) && !StringUtils.isEmpty(carYear)) {
                if (adapter != null) {
                    adapter.setParseState(2);
                    adapter.notifyDataSetChanged();
                }
            } else {
                if (adapter != null) {
                    adapter.setParseState(1);
                    adapter.notifyDataSetChanged();
                }
            }
            // Without an adapter nothing is displayed, though VehicleInfo has already been updated
            // above.
            if (adapter != null) {
                adapter.setExtraResults(extraResults);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The tip is made visible either way; only its text depends on all.
     */
    public void setLoadAll(boolean all) {
        String support = activity.getResources().getString(R.string.support_enhanced);
        String notSupport = activity.getResources().getString(R.string.not_support_enhanced);
        String status;
        if (all) {
            status = support;
        } else {
            status = notSupport;
        }
        view.setEnhancedTip(status);
        view.setEnhancedTipVisibility(View.VISIBLE);
    }

    private void fillCarsInfo() {
        if (adapter == null) {
            adapter = new VinDecodeAdapter(activity);
        }
        if (CarsInfJniInterface.getVinDecodeResult() != null && CarsInfJniInterface.getVinDecodeResult().size() > 0) {
            // The first group's own list is emptied before the native result is handed over, so
            // each call starts that group empty; parsed rows go in separately through
            // setExtraResults.
            CarsInfJniInterface.getVinDecodeResult().get(0).getListResult().clear();
            adapter.setVinResults(CarsInfJniInterface.getVinDecodeResult());
        } else {
            SparseArray<VinDecodeResult> vinDecodeResults = new SparseArray<>();
            // No native decode result: one empty base-info group at key 0 gives the parsed rows a
            // place to appear.
            vinDecodeResults.put(0, new VinDecodeResult(activity.getResources().getString(R.string.cars_base_inf)));
            adapter.setVinResults(vinDecodeResults);
        }
        view.showCarsList(adapter, adapter.getSize());
        view.setCarsInfVisibility(View.VISIBLE);
        view.setLoadingVisibility(View.GONE);
        view.setTipsVisibility(View.GONE);
        String onLineResult = CarsInfJniInterface.getOnLineResult();
        if (!StringUtils.isEmpty(onLineResult)) {
            parseOnlineResult(onLineResult, false);
        } else {
            // Without an online result, the stored brand, model and year are packed into the same
            // data shape, with empty strings for missing parts, so parseOnlineResult handles both
            // cases alike.
            JSONObject object = new JSONObject();
            JSONObject data = new JSONObject();
            VehicleInfo info = DTCJniInterface.getVehicleInfo();
            String make = "";
            String model = "";
            String year = "";
            try {
                if (!StringUtils.isEmpty(info.getCarBrand())) {
                    make = info.getCarBrand();
                }
                if (!StringUtils.isEmpty(info.getCarMode())) {
                    model = info.getCarMode();
                }
                if (!StringUtils.isEmpty(info.getCarYear())) {
                    year = info.getCarYear();
                }
                data.put("strMake", make);
                data.put("strModel", model);
                data.put("strYear", year);
                // The extra "more" row with value "--" appears only when a VIN and mode are known,
                // a VCI is connected and the native side says the vehicle needs communication.
                if (!StringUtils.isEmpty(CarsInfJniInterface.getVinCode()) && !StringUtils.isEmpty(CarsInfJniInterface.getVehicleMode()) && HmPgMenuJniInterface.isVCIConnected()) {
                    boolean ret = VdtPublicJniInterface.IsVehicleNeedComm(CarsInfJniInterface.getVehicleMode());
                    if (ret) {
                        data.put("more", "--");
                    }
                }
                object.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            parseOnlineResult(object.toString(), false);
        }
    }

    private void showResultDialog(String strNow, boolean haveEnsure, boolean isManual) {

        // A dialog no longer showing is dropped and rebuilt; one still on screen only gets its
        // message replaced, keeping its title and buttons.
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
        }

        if (dialog == null) {

            dialog = new MessageBoxDialog(activity);
            if (isManual) {
                dialog.setTitle(activity.getResources().getString(R.string.scan_result));
            }
            dialog.setMessage(strNow);
            dialog.setItems(null, null);
            if (haveEnsure) {
                dialog.setEnsureText(activity.getResources().getString(R.string.ok_button));
                dialog.setEnsureVisibility(View.VISIBLE);
                dialog.setBottomVisibility(View.VISIBLE);

                dialog.setEnsureClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog field is read at click time, not when the listener is built.
                        dialog.dismiss();
                    }
                });
            } else {
                dialog.setCancelVisibility(View.GONE);
                dialog.setEnsureVisibility(View.GONE);
                dialog.setBottomVisibility(View.GONE);
            }


            dialog.showInActivity(activity);
            // The layout width is applied after showing, using the full screen width.
            dialog.applyWindowLayout(DeviceUtils.getScreenWidth(activity));
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setMessage(strNow);
        }

    }
}
