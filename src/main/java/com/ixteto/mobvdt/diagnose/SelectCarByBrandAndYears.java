/*
 * Lets the user choose a vehicle and a model year in a search view and confirm them with the
 * toolbar's right button. On confirm, the chosen brand, year and model are pushed into the native
 * interfaces and the shared vehicle info. The cars-info presenter is then reset over the message
 * bus, selection is escaped and the screen closes. Without a selected vehicle the confirm does
 * nothing.
 */
package com.ixteto.mobvdt.diagnose;

import android.os.Message;
import android.view.View;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.Vehicle;
import com.ixteto.baselibrary.diagnose.jniinterface.CarsInfJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.DTCJniInterface;
import com.ixteto.baselibrary.diagnose.jniinterface.SelectCarAndYearInterface;
import com.ixteto.baselibrary.utils.StringUtils;
import com.ixteto.mobvdt.AbBaseActivity;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.view.SeachCarView;

import java.util.Map;

public class SelectCarByBrandAndYears extends AbBaseActivity {

    private SeachCarView searchView = null;

    @Override
    protected int getThemeColor() {
        return getResources().getColor(R.color.datastream_status_bar_color);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_car_by_brand_years;
    }

    @Override
    protected void initViews() {
        setLeftIcon(R.mipmap.tool_return);
        titleView.setText(R.string.select_cars);
        // The right toolbar button is the screen's confirm (onRightClick): it stays shown.
        setRightText(R.string.ok_button);
        searchView = (SeachCarView) findViewById(R.id.search_view);
    }

    @Override
    protected String getPageTag() {
        return SelectCarByBrandAndYears.class.getName();
    }

    @Override
    protected void onDataUpdated(Map<String, Integer> data) {

    }

    @Override
    protected void onLeftClick() {
        onBackPressed();
    }

    @Override
    protected void onRightClick() {

        // If the search view is missing, confirming simply leaves the screen.
        if (searchView == null) {
            onBackPressed();
            return;
        }
        Vehicle vehicle = searchView.getSelectVehicle();
        String year = searchView.getSelectYears();
        // An empty year falls back to "2016", so a vehicle can be confirmed without picking a
        // year.
        if (StringUtils.isEmpty(year)) {
            year = "2016";
        }
        if (vehicle != null) {
            // The brand and year go to the native side first and are then mirrored into the
            // vehicle info read through DTCJniInterface.
            CarsInfJniInterface.onSetCarBrandAndYear(vehicle.getBrand(), year);

            DTCJniInterface.getVehicleInfo().setCarBrand(vehicle.getBrand());
            CarsInfJniInterface.setVehicleMode(vehicle.getVehicleModel());
            DTCJniInterface.getVehicleInfo().setCarYear(year);

            Message msg = Message.obtain();
            msg.what = 2;
            // The presenter is looked up by class name and its callback is used directly, so that
            // client must be registered with the bus before confirm is pressed.
            MessageBoxPresenter presenter = MsgBusManager.getInstance().getClient("com.ixteto.mobvdt.diagnose.presenter.CarsInfActivityPresenter");
            MsgBusManager.getInstance().postResetMessage(presenter.getCallback());
            // Selection is escaped after the reset is posted and before the screen closes.
            SelectCarAndYearInterface.onEsc();
            onBackPressed();
        }

    }

    @Override
    protected boolean handleMessage2(Message message) {
        return false;
    }
}
