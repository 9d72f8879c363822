/*
 * Builds a brand list, an A-Z SideBar and a year list from one inflated layout, and fills both
 * lists from a load it starts through TaskDispatcher in the constructor. The lists are backed by
 * the fields vehicles and years, which showBrands refills in place before telling each adapter. A
 * tap stores the choice in selectVehicle or selectYears, which the two getters read back. Touching
 * a sidebar letter scrolls the brand list to the first brand in that section.
 */
package com.ixteto.mobvdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.TaskDispatcher;
import com.ixteto.baselibrary.data.bean.Vehicle;
import com.ixteto.baselibrary.diagnose.usecase.VehicleBrandLoader;
import com.ixteto.mobvdt.R;
import com.ixteto.mobvdt.diagnose.adapter.VehicleBrandAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks a vehicle and a model year: the brands of the brand file (VehicleBrandLoader) in A-Z
 * sections with a SideBar to jump between them, and the model years beside them. Nothing is
 * picked until the user taps a brand and a year.
 */
public class SeachCarView extends LinearLayout {

    /**
     * This is the list handed to brandAdapter. It is only ever refilled in place and never
     * reassigned, so the adapter and the click handler always index the same rows.
     */
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<String> years = new ArrayList<>();
    private final ListView brandList;
    private final ListView yearList;
    private final VehicleBrandAdapter brandAdapter;
    private final ArrayAdapter<String> yearAdapter;

    private Vehicle selectVehicle;
    private String selectYears;

    public SeachCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot is true, so the inflated views are added under this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.vehicle_search_car, this, true);

        brandList = (ListView) findViewById(R.id.lv_vehicle_brands);
        yearList = (ListView) findViewById(R.id.lv_vehicle_years);
        SideBar sideBar = (SideBar) findViewById(R.id.sb_vehicle_letters);

        brandAdapter = new VehicleBrandAdapter(context, vehicles, sideBar, -1);
        brandList.setAdapter(brandAdapter);
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row in the sorted vehicles list, so this reads the brand that
                // was tapped. The adapter then redraws so it can mark that row.
                selectVehicle = vehicles.get(position);
                brandAdapter.setSelectedPosition(position);
                brandAdapter.notifyDataSetChanged();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Only the letter's first character is used. A negative position means no brand
                // starts with that letter, and the list stays where it is.
                int position = brandAdapter.getPositionForSection(letter.charAt(0));
                if (position >= 0) {
                    brandList.setSelection(position);
                }
            }
        });

        yearAdapter = new ArrayAdapter<>(context, R.layout.vehicle_year_item, years);
        yearList.setAdapter(yearAdapter);
        // Single choice mode lets the list show the tapped year as checked. The chosen text itself
        // is kept in selectYears.
        yearList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        yearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectYears = years.get(position);
            }
        });

        // The load runs once per view. Until its result arrives, both lists are empty and both
        // getters return null.
        loadBrands();
    }

    /** The vehicle tapped last, or null. */
    public Vehicle getSelectVehicle() {
        return selectVehicle;
    }

    /** The model year tapped last, or null. */
    public String getSelectYears() {
        return selectYears;
    }

    private void loadBrands() {
        VehicleBrandLoader.BrandLoadRequest request = new VehicleBrandLoader.BrandLoadRequest();
        request.setContext(getContext());
        // Of the four callbacks only onEvent acts: it hands the loaded brands and years to
        // showBrands.
        TaskDispatcher.getInstance().execute(new VehicleBrandLoader(), request,
                new Presenter.Callback<VehicleBrandLoader.BrandResult>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNotify(Presenter.Notification2 notification) {
                    }

                    @Override
                    public void onResponse(VehicleBrandLoader.BrandResult result) {
                    }

                    @Override
                    public void onEvent(VehicleBrandLoader.BrandResult result) {
                        showBrands(result.getVehicles(), result.getYears());
                    }
                });
    }

    /** The loader's lists are shared, so they are copied; the brands are sorted for the A-Z sections. */
    private void showBrands(List<Vehicle> loaded, List<String> loadedYears) {
        vehicles.clear();
        if (loaded != null) {
            vehicles.addAll(loaded);
        }
        // String.valueOf turns a missing English name into the text "null", so such a brand sorts
        // among the N entries instead of throwing. compareToIgnoreCase keeps "audi" next to
        // "Audi".
        Collections.sort(vehicles, new Comparator<Vehicle>() {
            @Override
            public int compare(Vehicle a, Vehicle b) {
                return String.valueOf(a.getBrandNameEn()).compareToIgnoreCase(String.valueOf(b.getBrandNameEn()));
            }
        });
        brandAdapter.notifyDataSetChanged();

        years.clear();
        if (loadedYears != null) {
            // Newest first: the years a car is most likely from come at the top.
            for (int i = loadedYears.size() - 1; i >= 0; i--) {
                years.add(loadedYears.get(i));
            }
        }
        yearAdapter.notifyDataSetChanged();
    }
}
