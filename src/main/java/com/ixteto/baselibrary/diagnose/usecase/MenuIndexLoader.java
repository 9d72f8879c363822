/*
 * Builds two static lookup tables from string array resources that map menu entry names to their
 * positions. loadMenuIndexes fills nameIndexes with every name in the control name array and its
 * index. Then, for the entries at positions 0 to 12 of that same array, it stores a map from each
 * third level function name to its index in that entry's own array. The tables are static and
 * shared, cleared and refilled on every load, and isLoaded reports whether a load has completed. A
 * MenuIndexLoader instance only holds a Context and runs the load from handleRequest.
 */
package com.ixteto.baselibrary.diagnose.usecase;

import android.content.Context;

import com.ixteto.baselibrary.Presenter;
import com.ixteto.baselibrary.R;

import java.util.HashMap;

/**
 * @desc  从资源加载索引
 *
 */
public class MenuIndexLoader extends Presenter<MenuIndexLoader.MenuParams, Presenter.Response> {

    public static class MenuParams implements Request {
    }

    /**
     * Kept only so handleRequest can pass it to the static loader; its resources supply every
     * array.
     */
    private Context context;

    public MenuIndexLoader(Context context) {
        this.context = context;
    }

    @Override
    protected void handleRequest(MenuParams params) {
        loadMenuIndexes(context);
    }

    private static boolean loaded = false;
    /**
     * Maps a first or second level menu name to its position in the control name array; with
     * duplicate names the later position wins, as HashMap.put overwrites.
     */
    public static HashMap<String, Integer> nameIndexes = null;
    // <Auto ID:<Function Name:Index>>
    public static HashMap<String, HashMap<String, Integer>> funcIndexes = null;

    /**
     * Needs at least 13 entries in the control name array, since positions 0 to 12 are used as
     * keys; a shorter array throws ArrayIndexOutOfBoundsException after the tables were cleared,
     * and loaded then keeps its earlier value.
     */
    public static void loadMenuIndexes(Context context) {
        // 第一、二级菜单
        if (nameIndexes == null) {
            nameIndexes = new HashMap<>();
        }

        // 三级菜单
        if (funcIndexes == null) {
            funcIndexes = new HashMap<>();
        }

        // Clearing rather than replacing keeps the same map objects, so code holding a reference
        // to them sees the reloaded content.
        nameIndexes.clear();
        funcIndexes.clear();

        String[] name_control = context.getResources().getStringArray(R.array.baselibrary_ui_control_name);

        if (name_control != null) {
            // 第一、二级菜单
            for (int i = 0; i < name_control.length; i++) {
                nameIndexes.put(name_control[i], i);
            }

            // 三级菜单 -- dtc
            HashMap<String, Integer> dtc = new HashMap<String, Integer>();
            String[] dtc_control = context.getResources().getStringArray(R.array.baselibrary_ui_dtc_func_name);
            for (int i = 0; i < dtc_control.length; i++) {
                dtc.put(dtc_control[i], i);
            }
            // The maps are not added in position order: dtc goes under entry 2, data stream 1,
            // message box 7, freze frame 5, cars 0, emission 3, exhaust gas check 4, hm pg 6, mil
            // status 8, then 9 to 12 in order.
            funcIndexes.put(name_control[2], dtc);

            // 三级菜单 -- data stream
            HashMap<String, Integer> datastream = new HashMap<String, Integer>();
            String[] datastream_control = context.getResources().getStringArray(
                    R.array.baselibrary_ui_datastream_func_name);
            for (int i = 0; i < datastream_control.length; i++) {
                datastream.put(datastream_control[i], i);
            }
            funcIndexes.put(name_control[1], datastream);

            // 三级菜单 -- message_box
            HashMap<String, Integer> message_box = new HashMap<String, Integer>();
            String[] message_box_control = context.getResources().getStringArray(
                    R.array.baselibrary_ui_message_box_func_name);
            for (int i = 0; i < message_box_control.length; i++) {
                message_box.put(message_box_control[i], i);
            }
            funcIndexes.put(name_control[7], message_box);

            // 三级菜单 -- freze fream data
            HashMap<String, Integer> freze_fream = new HashMap<String, Integer>();
            String[] freze_fream_control = context.getResources().getStringArray(
                    R.array.baselibrary_ui_freze_frame_func_name);
            for (int i = 0; i < freze_fream_control.length; i++) {
                freze_fream.put(freze_fream_control[i], i);
            }
            funcIndexes.put(name_control[5], freze_fream);

            // 三级菜单 -- Cars Select
            HashMap<String, Integer> carsinf = new HashMap<String, Integer>();
            String[] carsinf_control = context.getResources().getStringArray(R.array.baselibrary_ui_carsinf_func_name);
            for (int i = 0; i < carsinf_control.length; i++) {
                carsinf.put(carsinf_control[i], i);
            }
            funcIndexes.put(name_control[0], carsinf);

            // 三级菜单 -- Emission
            HashMap<String, Integer> emission = new HashMap<String, Integer>();
            String[] emission_control = context.getResources().getStringArray(R.array.baselibrary_ui_emission_func_name);
            for (int i = 0; i < emission_control.length; i++) {
                emission.put(emission_control[i], i);
            }
            funcIndexes.put(name_control[3], emission);

            // 三级菜单 -- exhaust gas check menu
            HashMap<String, Integer> exhaust_gas_check = new HashMap<String, Integer>();
            String[] exhaust_gas_check_control = context.getResources().getStringArray(
                    R.array.baselibrary_ui_exhaust_gas_check_func_name);
            for (int i = 0; i < exhaust_gas_check_control.length; i++) {
                exhaust_gas_check.put(exhaust_gas_check_control[i], i);
            }
            funcIndexes.put(name_control[4], exhaust_gas_check);

            // 三级菜单 -- hm pg menu
            HashMap<String, Integer> hm_pg_menu = new HashMap<String, Integer>();
            String[] hm_pg_menu_control = context.getResources().getStringArray(
                    R.array.baselibrary_ui_hm_pg_menu_func_name);
            for (int i = 0; i < hm_pg_menu_control.length; i++) {
                hm_pg_menu.put(hm_pg_menu_control[i], i);
            }
            funcIndexes.put(name_control[6], hm_pg_menu);

            // 三级菜单 -- mil status menu
            HashMap<String, Integer> mil_status_menu = new HashMap<String, Integer>();
            String[] mil_status_control = context.getResources().getStringArray(
                    R.array.baselibrary_ui_mil_status_func_name);
            for (int i = 0; i < mil_status_control.length; i++) {
                mil_status_menu.put(mil_status_control[i], i);
            }
            funcIndexes.put(name_control[8], mil_status_menu);

            // 9 -- firmware update (固件升级)
            HashMap<String, Integer> firmware_update = new HashMap<String, Integer>();
            String[] firmware_update_control = context.getResources().getStringArray(
                    R.array.baselibraray_ui_firmware_update);
            for (int i = 0; i < firmware_update_control.length; i++) {
                firmware_update.put(firmware_update_control[i], i);
            }
            // Lookups go by name: funcIndexes.get(name_control[9]).get(x) returns the position of
            // x in the firmware update array, or null if x is absent.
            funcIndexes.put(name_control[9], firmware_update);

            HashMap<String, Integer> default_Public = new HashMap<String, Integer>();
            String[] default_Public_control = context.getResources().getStringArray(
                    R.array.baselibraray_ui_default_public);
            for (int i = 0; i < default_Public_control.length; i++) {
                default_Public.put(default_Public_control[i], i);
            }
            funcIndexes.put(name_control[10], default_Public);

            HashMap<String, Integer> select_car_and_year = new HashMap<String, Integer>();
            String[] select_car_and_year_control = context.getResources().getStringArray(
                    R.array.baselibrary_ui_select_car_and_year);
            for (int i = 0; i < select_car_and_year_control.length; i++) {
                select_car_and_year.put(select_car_and_year_control[i], i);
            }
            funcIndexes.put(name_control[11], select_car_and_year);

            HashMap<String, Integer> ui_group = new HashMap<String, Integer>();
            String[] ui_group_control = context.getResources().getStringArray(
                    R.array.baselibrary_ui_UIGroupListJniInterface);
            for (int i = 0; i < ui_group_control.length; i++) {
                ui_group.put(ui_group_control[i], i);
            }
            funcIndexes.put(name_control[12], ui_group);

            // Set only after all thirteen function maps are stored, so a true value means both
            // tables were filled in full.
            loaded = true;
        }

    }

    public static boolean isLoaded() {
        return loaded;
    }
}
