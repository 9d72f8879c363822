/*
 * Handles native callbacks for a screen that is opened by posting a string message.
 * NativeCallAppReturnJSON maps the function name through MenuIndexLoader to init, unInit or show,
 * and each of them returns null. show opens or resets the screen's client and usually blocks the
 * native caller until onEsc releases it. isShow is set by show and cleared by init and unInit, and
 * it gates onEsc. isSupportHighFunc is a separate lookup in the enhanced mode list of the vehicle
 * init info.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.VehicleInitXmlInfo;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.diagnose.usecase.VehicleInitLoader;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCarAndYearInterface{
	private static final String TAG = SelectCarAndYearInterface.class
			.getSimpleName();

	/** 接口C层回调Java层的函数 **/
	private static final int FUNCTION_ID_INIT = 0;
	private static final int FUNCTION_ID_UNINIT = 1;
	private static final int FUNCTION_ID_SHOW = 2;
	/**
	 * This iData value makes show return without blocking; any other value, including the default
	 * 0, blocks.
	 */
	private static final int NO_BLOCK = -2;
	/**
	 * True from show until the next init or unInit; onEsc acts only while it is set.
	 */
	private static boolean isShow = false;
    private static final String CLIENT_NAME = "com.ixteto.mobvdt.diagnose.SelectCarByBrandAndYears";

	public static String NativeCallAppReturnJSON(String sClassName,
			String sFuncName, String sParam) {
		// 找出该class对应的所有 回调函数 和 对应的索引值
		HashMap<String, Integer> hmapFuncIdxes = MenuIndexLoader.funcIndexes
				.get(sClassName);
		if (null == hmapFuncIdxes) {
			return null;
		}

		// 获取该函数索引值
		Integer funcIdx = hmapFuncIdxes.get(sFuncName);
		if (null == funcIdx) {
			Logger.log(TAG, sClassName + "----- not have method " + sFuncName);
			return null;
		}

		// 按函数索引值 switch调用各函数分支
		String result = null;
		// Indexes other than 0 to 2 match no case, so the result stays null.
		switch (funcIdx) {
		case FUNCTION_ID_INIT:
			result = init(sParam);
			break;

		case FUNCTION_ID_UNINIT:
			result = unInit(sParam);
			break;

		case FUNCTION_ID_SHOW:
			result = show(sParam);
			break;
		}
		return result;
	}

	private static String unInit(String sParam) {
		isShow = false;
		return null;
	}

	private static String show(String sParam) {
		Logger.log(TAG, "---------Show-----1----");
		isShow = true;
		
		int numAcceptNil = 0;
        // A null param or a JSON error keeps numAcceptNil at 0, so the call blocks.
        if (sParam != null) {
            try {

                JSONObject jsRetValues = new JSONObject(sParam);
                if (jsRetValues.has("iData")) {
                    numAcceptNil = jsRetValues.getInt("iData");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PerfTimer.start();
        MessageBoxPresenter vmspresenterform = MsgBusManager.getInstance().getClient(CLIENT_NAME);
        if (vmspresenterform == null) {
            MessageBoxPresenter topClient = MsgBusManager.getInstance().getTopClient();//当前界面
            // With no top client show returns without blocking, yet isShow stays true.
            if (null == topClient) {
                PerfTimer.stop();
                Logger.log(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return null;
            }
            
            PerfTimer.stop();
            Logger.log(TAG, "---------Show-----2----");
            // A new screen is requested by posting a string through the top client's callback; the
            // command below then goes to the client looked up again.
            MsgBusManager.getInstance().postStringMessage("com.ixteto.mob_vdt.diagnose.SelectCarByBrandAndYears", topClient.getCallback());
            
            PerfTimer.start();
        } else {
            MsgBusManager.getInstance().unregisterClient(false, vmspresenterform);
        }
        
        // 重新调用
        if (vmspresenterform == null) {
            MessageBoxPresenter fview = MsgBusManager.getInstance().getClient(CLIENT_NAME);
            MsgBusManager.getInstance().postCommandMessage(fview.getCallback());
        } else {
            MsgBusManager.getInstance().postResetMessage(vmspresenterform.getCallback());
        }
        PerfTimer.stop();
        // 忽略接口阻塞的服务器运程访问
        if (numAcceptNil != NO_BLOCK) {
            CheckSessionManager.getInstance().block();
        }
		return null;
	}

	private static String init(String sParam) {
		isShow = false;
		return null;
	}

	public static void onEsc() {
		// Escape has effect only while the screen is shown and the session is valid; otherwise
		// nothing happens.
		if (isShow && (CheckSessionManager.getInstance().isSessionValid())) {
			if (HmPgMenuJniInterface.isDebug) {
				DiagnoseMenu.setSelectCarEvent(-1);
			}
			// The escape goes to native code first, and only then is the thread blocked in show
			// released; isShow is left true.
			VdtPublicJniInterface.AppCallNative(
					11, 0, null);
			CheckSessionManager.getInstance().releaseBlocking();
		}
	}
	
	/**
     * 作用: 判断当前车型是否支持高级功能
     * 参数: modeName--车型(GM)
     */
    public static boolean isSupportHighFunc(String modeName){
        // A null or empty mode name returns false without loading the vehicle info.
        boolean result = false;
        if (!StringUtils.isEmpty(modeName)) {
            // The result is true only when the loaded info has a non-empty enhanced mode list that
            // contains the name. For example, the list [GM] gives true for "GM" and false for
            // "gm".
            VehicleInitXmlInfo vehicleInfo = VehicleInitLoader.getVehicleInitInfo("");
            if(vehicleInfo != null && vehicleInfo.getEnhanceVehicleMode() != null && vehicleInfo.getEnhanceVehicleMode().size() > 0) {
                if(vehicleInfo.getEnhanceVehicleMode().contains(modeName)){
                    result = true;
                }
            }
        }
        return result;
    }
}
