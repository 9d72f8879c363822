/*
 * Static bridge called from native code. openBlueTooth picks a BluetoothTransport that matches
 * BluetoothUtil's current mode and stores it in blueForJni. The close, send, receive-request and
 * receive calls all go through that stored transport. openBlueTooth must run after
 * BluetoothUtil.open has succeeded, because it builds no transport while BluetoothUtil reports not
 * connected.
 */
package com.ixteto.baselibrary.diagnose.bluetool;

import com.ixteto.baselibrary.diagnose.bluetool.classic.ClassicTransport;
import com.ixteto.baselibrary.diagnose.bluetool.uuids.GattTransport;
import com.ixteto.baselibrary.utils.log.Logger;

/**
 * 
 * 类名称：BluetoothForJNIUtil
 * 类描述：底层与蓝牙交互的类
 *
 */
public class BluetoothForJNIUtil {
	
	private static final String TAG = BluetoothForJNIUtil.class.getSimpleName();
	public static BluetoothTransport blueForJni = null;
	
	public static boolean openBlueTooth() {
		boolean isOpen = false;
		BluetoothUtil mgr = BluetoothUtil.getInstance();
		if (!mgr.isConnected()) {
            return isOpen;
        }
		
		// Mode 1 gives GATT. Any other value gives the classic transport, including the 0 that
		// open sets after a failed GATT setup.
		if (mgr.getMode() == 1) {
			blueForJni = new GattTransport();
		} else {
			blueForJni = new ClassicTransport();
		}
		
		isOpen = blueForJni.isOpen();
		Logger.log(TAG, "----------openBlueTooth---isOpen=" + isOpen);
		return isOpen;
	}
	
	public static boolean closeBlueTooth() {
		Logger.log(TAG, "----------closeBlueTooth---");
		return blueForJni.close();
	}
	
	/**
	 * 底层通过JNI调用发送数据
	 * @param sendBytes
	 * @return 发送结果，未连接时为 -1
	 */
	public static int sendToBlueTooth(byte[] sendBytes) {
		BluetoothUtil mgr = BluetoothUtil.getInstance();
		if (!mgr.isConnected()) {
            return -1;
        }

		Logger.log(TAG, "----------sendToBlueTooth---sendBytes.length=" + (sendBytes == null ? "null" : sendBytes.length));
		return blueForJni.send(sendBytes);
	}
	
	/**
	 * 底层通过JNI调用请求接收数据
	 */
	public static void requestReceiveData() {
		// There is no connection check here, so a prior successful openBlueTooth is needed to have
		// set blueForJni.
		blueForJni.requestReceive();
	}

	/**
	 * 底层通过JNI调用接收数据
	 * @return 接收到的数据，未连接时为 null
	 */
	public static byte[] receiveFromBlueTooth() {
		Logger.log(TAG, "----------receiveFromBlueTooth---");
		
		BluetoothUtil mgr = BluetoothUtil.getInstance();
		if (!mgr.isConnected()) {
            return null;
        }
		
		return blueForJni.receive();
	}
}
