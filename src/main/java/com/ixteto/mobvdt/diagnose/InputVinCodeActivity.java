/*
 * Lets the user enter a VIN, either typed or passed in through the "codedContent" extra, and lists
 * the vehicle brands whose stored VIN fragments occur in it. Each edit is forced to upper case and
 * stripped of a trailing non-alphanumeric character. Once the text has 3 or more characters, a
 * SEARCH_VIN_MSG is posted 400 ms later on the message bus, and handleMessage2 runs matchVehicles
 * against the list that VehicleBrandLoader fills in the background. brandData, which backs the
 * adapter, and matches are kept index-aligned. Tapping a row sets the brand and model in the JNI
 * interfaces, may start online VIN decoding, and closes the screen.
 */
package com.ixteto.mobvdt.diagnose;

import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.bean.Vehicle;
import com.ixteto.baselibrary.diagnose.jniinterface.CarsInfJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.DTCJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.DefaultPublicInterface;
import com.ixteto.baselibrary.diagnose.usecase.VehicleBrandLoader;
import com.ixteto.baselibrary.utils.LocaleSettings;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputVinCodeActivity extends AbBaseActivity {

    private EditText vinEdit;
    /**
     * Rows are produced by the SimpleAdapter from brandData, so row positions equal indexes in
     * brandData and in matches.
     */
    private ListView carsListView = null;//车型品牌listview

    /**
     * Each map holds one "brand" entry, which the adapter binds to R.id.tv_brand_name. The adapter
     * keeps this same list, so it is cleared and refilled in place, never replaced.
     */
    private List<HashMap<String, String>> brandData = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter adapter;

    /**
     * Stays null until the brand loader's onEvent delivers its result. handleMessage2 keeps
     * re-posting the search until then.
     */
    private List<Vehicle> vehicles = null;
    /**
     * Holds the result of the last search. Entry i describes row i of brandData.
     */
    private List<VinMatch> matches = null;
    /**
     * Read from CarsInfJniInterface at start-up but not used by the search, which reads the edit
     * text.
     */
    private String vinCode;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_vincode;
    }

    @Override
    protected void initViews() {
        vinCode = CarsInfJniInterface.getVinCode();
        setToolbarVisibility(View.VISIBLE);
        titleView.setText(R.string.input_vin);
        setLeftIcon(R.mipmap.tool_return);
        setRightContainerVisibility(View.INVISIBLE);
        setRightContainer2Visibility(View.INVISIBLE);
        vinEdit = (EditText) this.findViewById(R.id.et_search);
        vinEdit.setHint(R.string.input_vin);
        // Asks the keyboard for capitals. The TextWatcher below still upper-cases whatever
        // arrives, for example pasted text.
        vinEdit.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        carsListView = (ListView) this.findViewById(R.id.elv_all_cars_inf);
        if (adapter == null) {
            adapter = new SimpleAdapter(this, brandData,
                    R.layout.adapter_search_vin,
                    new String[]{"brand"},
                    new int[]{R.id.tv_brand_name});
        }
        carsListView.setAdapter(adapter);

        carsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Guards against a click on a stale row after the list has shrunk. matches is
                // non-null here, because rows are only added by matchVehicles, which also sets
                // matches.
                if (position < brandData.size()) {
                    VinMatch vm = matches.get(position);
                    HashMap<String, String> brand = brandData.get(position);
                    DTCJniInterface.getVehicleInfo().setCarBrand(vm.brandName);
                    String car = vm.modelName;
                    CarsInfJniInterface.setVehicleMode(car);
                    CarsInfJniInterface.onSetCarBrandAndYear(vm.brandName, "");

                    Message msg = Message.obtain();
                    msg.what = 2;
                    // Looks up the message client registered under that presenter's class name and
                    // posts a reset to its callback. msg is built but is not passed on.
                    MessageBoxPresenter client = MsgBusManager.getInstance().getClient("com.ixteto.mobvdt.diagnose.presenter.CarsInfActivityPresenter");
                    MsgBusManager.getInstance().postResetMessage(client.getCallback());

                    String input = vinEdit.getText().toString();
                    // vm.vin holds the whole input as it was at search time. Decoding therefore
                    // runs only if the current text still contains that input and has at least 11
                    // characters. For example, "ABC" searched and "ABCDEFGHIJK" now typed (11
                    // characters) passes.
                    if (!StringUtils.isEmpty(input) && input.contains(vm.vin)) {
                        if (input.length() >= 11) {
                            DefaultPublicInterface.startOnlineVinDecord(input, vm.modelName, vm.area);
                        }
                    }
                    InputVinCodeActivity.this.finish();
                }
            }
        });
        vinEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The listener is removed while the text is replaced, so setText does not call
                // this watcher again and recurse. Then the cursor is moved to the end and the
                // listener is re-attached.
                vinEdit.removeTextChangedListener(this);
                vinEdit.setText(s.toString().toUpperCase());
                vinEdit.setSelection(s.toString().length());
                vinEdit.addTextChangedListener(this);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (input.length() > 0) {
                    // Only the newest character is checked. Digits and letters schedule a search
                    // at once. Anything else is deleted from the end, so typing "AB-" leaves "AB".
                    String last = input.substring(input.length() - 1, input.length());
                    char[] chars = last.toCharArray();
                    if (null != chars && chars.length > 0) {
                        char c = chars[0];
                        if (c >= '0' && c <= '9') {
                            scheduleVinSearch(s);
                            return;
                        } else if (c >= 'A' && c <= 'Z') {
                            scheduleVinSearch(s);
                            return;
                        } else if (c >= 'a' && c <= 'z') {
                            scheduleVinSearch(s);
                            return;
                        } else {
                            s.delete(input.length() - 1, input.length());
                        }
                    }
                    // Reached only after a non-alphanumeric character was removed. The shortened
                    // text is written back and then searched or cleared like any other edit.
                    vinEdit.setTextKeepState(s);
                    scheduleVinSearch(s);
                }
            }
        });

        // A VIN handed over by the caller is placed in the field, and a search is queued without
        // waiting for a keystroke.
        String codedContent = this.getIntent().getStringExtra("codedContent");
        if (!StringUtils.isEmpty(codedContent)) {
            vinEdit.setText(codedContent);
            Message msg = Message.obtain();
            msg.what = SEARCH_VIN_MSG;
            MsgBusManager.getInstance().dispatchToFiltersDelayed(msg, MSG_DELAY_SEARCH_VIN, 400);
        }

        // load brands.
        VehicleBrandLoader task = new VehicleBrandLoader();
        VehicleBrandLoader.BrandLoadRequest request = new VehicleBrandLoader.BrandLoadRequest();
        request.setContext(InputVinCodeActivity.this);
        // Only onEvent is used. It stores the vehicle list that the queued searches wait on. The
        // other callbacks are left empty.
        TaskDispatcher.getInstance().execute(task, request, new Presenter.Callback<VehicleBrandLoader.BrandResult>() {
            @Override
            public void onEvent(VehicleBrandLoader.BrandResult result) {
                vehicles = result.getVehicles();
            }

            @Override
            public void onResponse(VehicleBrandLoader.BrandResult result) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onNotify(Presenter.Notification2 notification) {
            }
        });
    }

    /**
     * Inputs of 3 or more characters post a delayed search under the MSG_DELAY_SEARCH_VIN tag.
     * Shorter inputs clear any rows shown, and both index-aligned lists are emptied together. For
     * example, going from "ABC" to "AB" removes the rows.
     */
    public void scheduleVinSearch(Editable s) {
        if (s.length() >= 3) {
            Message msg = Message.obtain();
            msg.what = SEARCH_VIN_MSG;
            MsgBusManager.getInstance().dispatchToFiltersDelayed(msg, MSG_DELAY_SEARCH_VIN, 400);
        } else if (s.length() < 3 && brandData.size() > 0) {
            brandData.clear();
            matches.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private static final int SEARCH_VIN_MSG = 0x101;
    private static final String MSG_DELAY_SEARCH_VIN = "MsgDelaySearchVin";

    /**
     * Registers the delayed-search tag with its message code in the map passed in by the base
     * activity.
     */
    @Override
    protected void onDataUpdated(Map<String, Integer> handlers) {
        handlers.put(MSG_DELAY_SEARCH_VIN, SEARCH_VIN_MSG);
    }

    @Override
    protected boolean handleMessage2(Message message) {
        boolean handled = true;
        switch (message.what) {
            case SEARCH_VIN_MSG:
                // While the brand list is still loading, the same message is posted again every
                // 400 ms, so a search typed early runs once the data arrives.
                if (vehicles == null) {
                    Message msg = Message.obtain();
                    msg.what = SEARCH_VIN_MSG;
                    MsgBusManager.getInstance().dispatchToFiltersDelayed(msg, MSG_DELAY_SEARCH_VIN, 400);
                } else {
                    Editable editable = vinEdit.getText();
                    if (null != editable) {
                        String input = editable.toString().toUpperCase();
                        if (!StringUtils.isEmpty(input)) {
                            // brandData is emptied before matchVehicles refills it row by row. The
                            // toast appears when nothing matched, and the adapter is refreshed in
                            // either case so old rows disappear.
                            brandData.clear();
                            matches = matchVehicles(input);
                            if (matches == null || matches.size() <= 0) {
                                Toast.makeText(this, R.string.vin_not_exist, Toast.LENGTH_SHORT).show();
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    @Override
    protected void onLeftClick() {
        super.onLeftClick();
        onBackPressed();
    }

    @Override
    protected String getPageTag() {
        return null;
    }

    /**
     * Returns null when there are no vehicles or the input is empty. Otherwise it returns a list,
     * possibly empty. A vehicle matches when any of its VIN entries is a substring of the input,
     * for example the entry "ABC" in the input "XABCD". The break stops at the first hit, so each
     * vehicle adds at most one row. Each row is added to results and brandData together, which
     * keeps them index-aligned.
     */
    private List<VinMatch> matchVehicles(String input) {
        List<VinMatch> results = null;
        if (vehicles != null && vehicles.size() > 0 && !StringUtils.isEmpty(input)) {
            results = new ArrayList<VinMatch>();
            VinMatch match;
            for (Vehicle vehicle : vehicles) {
                if (vehicle.getVinList() != null && vehicle.getVinList().size() > 0) {
                    for (Vehicle.VIN vv : vehicle.getVinList()) {
                        if (input.contains(vv.getVin()) || input.equals(vv.getVin())) {
                            match = new VinMatch();
                            match.vin = input;
                            match.modelName = vehicle.getVehicleModel();
                            match.area = vv.getArea();
                            // The brand name shown follows the device language: the Chinese name
                            // when LocaleSettings reports Chinese, the English name otherwise.
                            match.brandName = LocaleSettings.isChinese() ? vehicle.getBrandNameCn() : vehicle.getBrandNameEn();
                            results.add(match);
                            // update list.
                            HashMap<String, String> car = new HashMap<String, String>();
                            car.put("brand", match.brandName);
                            brandData.add(car);
                            break;
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * One search hit. vin is the full input string at search time, not the stored VIN fragment
     * that matched.
     */
    private class VinMatch {
        String modelName;
        String vin;
        String brandName;
        String area;
    }
}
