/*
 * Callback contract for network changes, passing the new type on connection.
 */
package com.ixteto.baselibrary.utils.netstate;

public interface NetStateListener {
	void onConnected(NetworkUtils.NetworkType networkType);

	void onDisconnected();
}
