/*
 * Bridges native MIL status checking to the Java screen. Native code calls NativeCallAppReturnJSON
 * with a function name and a JSON argument. The name is mapped through MenuIndexLoader to an
 * index, and the index picks the init, uninit, show, add, update or check-over handler. Added
 * items live in static shared state: a map from group name to items, plus a list of group names in
 * first-seen order, with each item numbered from a running counter. Updates and the end of
 * checking go as messages to the client registered under CLIENT_NAME. Show opens or resets that
 * client and usually blocks the native caller until onEscClick releases it.
 */
package com.ixteto.baselibrary.diagnose.jniinterface;

import android.content.Intent;
import android.os.Message;

import com.ixteto.baselibrary.MessageBoxPresenter;
import com.ixteto.baselibrary.MsgBusManager;
import com.ixteto.baselibrary.data.bean.MILStatusItem;
import com.ixteto.baselibrary.data.bean.MenuItem;
import com.ixteto.baselibrary.diagnose.datastream.DiagnoseMenu;
import com.ixteto.baselibrary.diagnose.usecase.MenuIndexLoader;
import com.ixteto.baselibrary.utils.session.CheckSessionManager;
import com.ixteto.baselibrary.utils.perf.PerfTimer;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MILStatusCheckJniInterface{
    public static final String CLIENT_NAME					= "com.ixteto.mobvdt.diagnose.presenter.MilStatusCheckPresenter";
	private static final String TAG = MILStatusCheckJniInterface.class.getSimpleName();
	/**
	 * Copied once when the class loads, so later changes to HmPgMenuJniInterface.isDebug are not
	 * seen here.
	 */
	private static boolean isDebug = HmPgMenuJniInterface.isDebug;
	/**
	 * Maps each group name to its items in the order added; it is created on the first add and
	 * cleared in place, not replaced, when a new round starts.
	 */
	private static Map<String, List<MILStatusItem>> milStatusDatas = null;
	/**
	 * Holds group names in first-add order without duplicates, giving callers a stable group order
	 * that the HashMap keys do not provide.
	 */
	private static List<String> listGroup = null;
	/**
	 * Holds the last id handed out; it starts at -1 so the first item after Init gets id 0, and
	 * ids then rise by one across all groups.
	 */
	private static int itemId = -1;
	/**
	 * Set by Init so that the next add first clears the previous round's data, after which it goes
	 * back to false.
	 */
	private static boolean isInit = true;
	
	public static final int MSG_MIL_CHECKING_UPDATE			= 0x100;	                    // MIL状态更新
    public static final String MSG_MIL_CHECKING_UPDATE_NAME	= "MsgMilCheckingUpdate";

    public static final int MSG_MIL_CHECK_OVER				= 0x101;	                    // MIL已经检查完毕
    public static final String MSG_MIL_CHECK_OVER_NAME		= "MsgMilCheckOver";

	/**
	 * Resets only the counter and the clear flag; stored items stay readable through the getters
	 * until the next add clears them.
	 */
	public static void Init() {
		itemId = -1;
		isInit = true;
		Logger.log(TAG, "------Init------");
	}
	
	/**
	 * Unregisters the MIL client if one exists; stored items, groups and the id counter are left
	 * as they are.
	 */
	public static void Uninit() {
		Logger.log(TAG, "------Uninit------");
		MessageBoxPresenter client = MsgBusManager.getInstance().getClient(CLIENT_NAME);
		if (client != null) {
			MsgBusManager.getInstance().unregisterClient(true, client);
		}
	}
	
    //返回MIL检测界面TITLE对应的名称
    public static String getStrTitleName()
    {
        // Returns the description of the first home page menu item whose id is 7, or null when the
        // menu list is null or no item matches.
        String strTitleName = null;
        List<MenuItem> items = HmPgMenuJniInterface.getMenuItems();
        if(items != null){
            for (MenuItem menuItem : items) {
                if(menuItem.getMenuId() == 7){
                    strTitleName = menuItem.getStrDescription();
                    break;
                }
            }
        }
        return strTitleName;
    }
    
	/**
	 * Opens the screen when no client is registered: an intent is posted through the current top
	 * client, then a command goes to the client looked up again. An existing client is instead
	 * unregistered with the false flag and sent a reset. A value of -2 skips blocking; the JSON
	 * wrapper passes 0 when iData is absent, so those calls block.
	 */
	public static void Show(int numAcceptNil) {
		PerfTimer.start();
        String sClientName = CLIENT_NAME;
        
        MessageBoxPresenter milstatuscheckPresenter = MsgBusManager.getInstance().getClient(sClientName);
		if (milstatuscheckPresenter == null) {
		    MessageBoxPresenter topClient = MsgBusManager.getInstance().getTopClient();//当前界面
		    // With no top client the method returns early, so neither a message is posted nor the
		    // caller blocked.
		    if (null == topClient) {
		        PerfTimer.stop();
	            Logger.log(TAG, " Show Error: getCurUseCaseForJni() return NULL!!!");
                return;
            }
		    
			Intent intent = new Intent("com.ixteto.mob_vdt.diagnose.EmissionCheckActivity");
		    intent.putExtra("show_emission_or_exhaust_or_mil", 2);

		    // The timer is paused while the intent is posted and restarted afterwards, so the post
		    // is left out of the timed span.
		    PerfTimer.stop();
            MsgBusManager.getInstance().postIntentMessage(intent, topClient.getCallback());
            PerfTimer.start();
		} else {
            MsgBusManager.getInstance().unregisterClient(false, milstatuscheckPresenter);
		}
		
		//重新调用MIL
        if(milstatuscheckPresenter == null){
            MessageBoxPresenter fview = MsgBusManager.getInstance().getClient(sClientName);
            MsgBusManager.getInstance().postCommandMessage(fview.getCallback());
        }
        else {
            MsgBusManager.getInstance().postResetMessage(milstatuscheckPresenter.getCallback());
        }
		
		PerfTimer.stop();
		Logger.log(TAG, "------Show------");
		
        // -2 表示不阻塞等待
        if( numAcceptNil != -2)
        {
		// Blocks the calling thread until CheckSessionManager.releaseBlocking(), which onEscClick calls
		// while waiting.
		CheckSessionManager.getInstance().block();
        }
	}
	
	/*
	 * 添加状态数据
	 * 参数:groupName--分组名称;strItemName--状态名称;strItemValueDes--值描述
	 */
	
	public static void AddMilStatusData(String groupName, String strItemName, String strItemValueDes) {
		// A null group is dropped before the counter moves, so it uses no id; an empty group name
		// is still accepted.
		if (groupName == null) {
			return ;
		}
		
		// The first add after Init empties the old round in place, so map and list references
		// already returned by the getters also become empty.
		if (isInit) {
			if (milStatusDatas != null) {
				milStatusDatas.clear();
			}
			
			if (listGroup != null) {
				listGroup.clear();
			}
			
			isInit = false;
		}
		
		if (milStatusDatas == null) {
			milStatusDatas = new HashMap<String, List<MILStatusItem>>();
		}
		
		if (listGroup == null) {
			listGroup = new ArrayList<String>();
		}
		
		List<MILStatusItem> datas = null;
		// An existing group's list is appended to, and the put below stores it again; a new group
		// gets a fresh list.
		datas = milStatusDatas.get(groupName);
		if (datas == null) {
			datas = new ArrayList<MILStatusItem>();
		}
		
		// Ids are unique across groups within a round. For example, after Init, adding two items
		// to group X and one to group Y gives ids 0, 1 and 2.
		itemId ++;
		MILStatusItem milStatusItem = new MILStatusItem();
		milStatusItem.setGroupName(groupName);
		milStatusItem.setStatusDescribeId(itemId);
		// The item name goes into the value description and the value text into the detail
		// description, the same mapping the update methods use.
		milStatusItem.setValueDescribe(strItemName);
		milStatusItem.setDetailDescirbe(strItemValueDes);
		datas.add(milStatusItem);
		milStatusDatas.put(groupName, datas);
		if (!listGroup.contains(groupName)) {
			listGroup.add(groupName);
		}
		Logger.log(TAG, "------AddMilStatusData------groupName" + 
				(groupName == null ? "null": groupName) + 
				" ,strItemName=" + (strItemName == null ? "null" : strItemName) +
                " ,strItemValueDes=" + (strItemValueDes == null ? "null" : strItemValueDes));
	}
	
	/*
	 * 更新状态
	 * 参数:nItemID--状态id;strItemName--状态名称;detailDes--值描述
	 */
	public static void UpdateMilStatusItem(int nItemID, String strItemName, String detailDes) {
		// Before the first add this returns without sending an update message.
		if (milStatusDatas == null) {
			return ;
		}
		
		Set<String> keys = milStatusDatas.keySet();
		// Every group is scanned for the id, and break ends only the inner loop. Unlike the JSON
		// path, null values here overwrite both fields, and an unknown id changes nothing but
		// still sends the message.
		for (String key : keys) {
			List<MILStatusItem> datas = milStatusDatas.get(key);
			if (datas != null) {
				for (MILStatusItem milStatusItem : datas) {
					if (milStatusItem.getStatusDescribeId() == nItemID) {
						milStatusItem.setValueDescribe(strItemName);
						milStatusItem.setDetailDescirbe(detailDes);
						break;
					}
				}
			}
		}

		// The message carries only its what code, not the changed item or its id.
		Message msg = new Message();
		msg.what = MSG_MIL_CHECKING_UPDATE;
		MsgBusManager.getInstance().dispatchToClient(msg, MSG_MIL_CHECKING_UPDATE_NAME, CLIENT_NAME);
		Logger.log(TAG, "------UpdateMilStatusItem------ ,strItemName="
						+ (strItemName == null ? "null" : strItemName) + 
						" ,detailDes=" + (detailDes == null? "null" : detailDes));
	}
	
	/*
	 * 通知检查结束
	 * 参数:无
	 */
	public static void NotifyCheckingOver() {
		Logger.log(TAG, "------NotifyCheckingOver------");
		// This is sent whether or not any items were added.
		Message msg = new Message();
		msg.what = MSG_MIL_CHECK_OVER;
		MsgBusManager.getInstance().dispatchToClient(msg, MSG_MIL_CHECK_OVER_NAME, CLIENT_NAME);
	}
	
	public static Map<String, List<MILStatusItem>> getMilStatusDatas() {
		// In debug mode every call runs Init, which resets the counter and arms the clear on the
		// next add, and makes sure the map is non-null. Otherwise this returns null before the
		// first add, and in both cases the live shared map.
		if (isDebug) {
			Init();
			if (milStatusDatas == null) {
				milStatusDatas = new HashMap<String, List<MILStatusItem>>();
			}
		}
		return milStatusDatas;
	}
	
	public static List<String> getListGroup() {
		// Returns the live shared list, or null before the first add.
		return listGroup;
	}
	
	public static void onEscClick() {
		// With an invalid session the native escape still runs, but nothing is logged and no
		// blocked thread is released.
		if (!CheckSessionManager.getInstance().isSessionValid()) {
			JniEscClick();
			if (isDebug) {
				DiagnoseMenu.setMilEvent(-1);
			}
			return;
		}
		Logger.log(TAG, "------onEscClick------");
		JniEscClick();
		if (isDebug) {
			DiagnoseMenu.setMilEvent(-1);
		}
		
		// The release comes only after JniEscClick returns, so a thread blocked in Show wakes
		// after the native escape call has finished.
		CheckSessionManager.getInstance().releaseBlocking();
	}
	
	public static void onStartCheck() {
		Logger.log(TAG, "------onStartCheck------");
		// Only forwards to native code; no Java state changes here.
		JniStartCheck();
	}
	
	/** 接口C层回调Java层的函数 **/
    private static final int FUNCTION_ID_INIT = 0;
    private static final int FUNCTION_ID_UNINIT= 1;
    private static final int FUNCTION_ID_SHOW = 2;
    private static final int FUNCTION_ID_AddItem = 3;
    private static final int FUNCTION_ID_SetItem = 4;
    private static final int FUNCTION_ID_NotifyCheckingOver = 5;
	/**
	 * Returns null when the class has no index map, the name has no index, or the index matches no
	 * case. Of the handlers, only the add handler can return a non-null JSON string.
	 */
	public static String NativeCallAppReturnJSON(String sClassName, String sFuncName, String sParam) {
		//找出该class对应的所有 回调函数 和 对应的索引值
		HashMap<String, Integer> hmapFuncIdxes = MenuIndexLoader.funcIndexes.get(sClassName);
		if (null == hmapFuncIdxes) {
			return null;
		}

		// 获取该函数索引值
		Integer    funcIdx = hmapFuncIdxes.get(sFuncName);
		if (null == funcIdx) {
			Logger.log(TAG, sClassName+ "----- not have method "+sFuncName);
			return null;
		}
		
		// 按函数索引值 switch调用各函数分支
		String result = null;
		switch (funcIdx)
		{
			case FUNCTION_ID_INIT:
				result = Init(sParam);
				break;
				
			case FUNCTION_ID_UNINIT:
				result = Uninit(sParam);
				break;
				
			case FUNCTION_ID_SHOW:
				result = Show(sParam);
				break;
				
			case FUNCTION_ID_AddItem:
				result = AddMilStatusData(sParam);
				break;
				
			case FUNCTION_ID_SetItem:
				result = UpdateMilStatusItem(sParam);
				break;
				
			case FUNCTION_ID_NotifyCheckingOver:
				result = NotifyCheckingOver(sParam);
				break;
			default:
				break;
		}
		return result;
	}
	
	private static String NotifyCheckingOver(String sParam) {
		NotifyCheckingOver();
		return null;
	}

	/**
	 * nItemID is required: if it is missing or the JSON is malformed, a JSONException is printed
	 * and null is returned with no message sent. An absent or empty name or value leaves the
	 * stored text unchanged, while statusId is always written and defaults to 1. For example,
	 * {"nItemID":2,"statusId":3} sets only item 2's status to 3.
	 */
	private static String UpdateMilStatusItem(String sParam) {
		if (sParam != null) {
			try {
				JSONObject jsValues = new JSONObject(sParam);
				int nItemID = jsValues.getInt("nItemID");
				int statusId = 1;
				if (jsValues.has("statusId")) {
					statusId = jsValues.getInt("statusId");
				}
				String strItemName = null;
				if (jsValues.has("strItemName")) {
					strItemName = jsValues.getString("strItemName");
				}

				String strItemValueDes = null;
				if (jsValues.has("strItemValueDes")) {
					strItemValueDes = jsValues.getString("strItemValueDes");
				}
				
				// Returns before sending any message when nothing has been added yet.
				if (milStatusDatas == null) {
					return null;
				}
				
				Set<String> keys = milStatusDatas.keySet();
				for (String key : keys) {
					List<MILStatusItem> datas = milStatusDatas.get(key);
					if (datas != null) {
						for (MILStatusItem milStatusItem : datas) {
							if (milStatusItem.getStatusDescribeId() == nItemID) {
								if (!StringUtils.isEmpty(strItemName)) {
									milStatusItem.setValueDescribe(strItemName);
								}
								if (!StringUtils.isEmpty(strItemValueDes)) {
									milStatusItem.setDetailDescirbe(strItemValueDes);
								}
								milStatusItem.setStatusId(statusId);
								break;
							}
						}
					}
				}

				Message msg = new Message();
				msg.what = MSG_MIL_CHECKING_UPDATE;
				MsgBusManager.getInstance().dispatchToClient(msg, MSG_MIL_CHECKING_UPDATE_NAME, CLIENT_NAME);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static String AddMilStatusData(String sParam) {
		if (sParam == null) {
			return null;
		}
		
		// The clear runs before parsing, so malformed JSON still empties the old round and uses up
		// the Init flag.
		if (isInit) {
			if (milStatusDatas != null) {
				milStatusDatas.clear();
			}
			
			if (listGroup != null) {
				listGroup.clear();
			}
			
			isInit = false;
		}
		
		try {
			JSONObject jsValues = new JSONObject(sParam);
			// Items without strGroupName all share one unnamed group, and a missing
			// strItemValueDes becomes empty text rather than null.
			String groupName = "";
			if (jsValues.has("strGroupName")) {
				groupName = jsValues.getString("strGroupName");
			}
			// strItemName is required; when it is absent getString throws before the counter
			// moves, so no id is used and null is returned.
			String strItemName = jsValues.getString("strItemName");
			String strItemValueDes = "";
			if (jsValues.has("strItemValueDes")) {
				strItemValueDes = jsValues.getString("strItemValueDes");
			}

			if (milStatusDatas == null) {
				milStatusDatas = new HashMap<String, List<MILStatusItem>>();
			}
			
			if (listGroup == null) {
				listGroup = new ArrayList<String>();
			}
			
			List<MILStatusItem> datas = null;
			datas = milStatusDatas.get(groupName);
			if (datas == null) {
				datas = new ArrayList<MILStatusItem>();
			}
			
			itemId ++;
			MILStatusItem milStatusItem = new MILStatusItem();
			milStatusItem.setGroupName(groupName);
			milStatusItem.setStatusDescribeId(itemId);
			milStatusItem.setValueDescribe(strItemName);
			milStatusItem.setDetailDescirbe(strItemValueDes);
			datas.add(milStatusItem);
			milStatusDatas.put(groupName, datas);
			if (!listGroup.contains(groupName)) {
				listGroup.add(groupName);
			}
			Logger.log(TAG, "------AddMilStatusData------groupName" + 
				(groupName == null ? "null": groupName) + 
				" ,strItemName=" + (strItemName == null ? "null" : strItemName) +
				" ,strItemValueDes=" + (strItemValueDes == null ? "null" : strItemValueDes));
			
			// 返回 数据
			JSONObject jsRetValues = new JSONObject();
			// For example, the third item added since Init returns {"Integer":2}, the id later
			// sent back as nItemID to update that item.
			jsRetValues.put("Integer", itemId);
			return jsRetValues.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String Uninit(String sParam) {
		Uninit();
		return null;
	}

	private static String Show(String sParam) {
		// A null param, a JSON error or a missing iData all leave this at 0, which blocks.
		int numAcceptNil = 0;
		if( sParam == null ) {
			Show(numAcceptNil); 
			return null;
		}
		
		try {
			//读取参数
			JSONObject jsParamValues = new JSONObject(sParam);
			if( jsParamValues.has("iData") ){
				numAcceptNil	= jsParamValues.getInt("iData");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Show(numAcceptNil); 
		return null;
	}

	private static String Init(String sParam) {
		Init();
		return null;
	}
	
	/**
	 * These native methods are resolved through JNI, and calling them before their library is
	 * loaded throws UnsatisfiedLinkError.
	 */
	public native static void JniEscClick();
    public native static void JniStartCheck();
}
