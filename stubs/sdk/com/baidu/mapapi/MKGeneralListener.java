// Stand-in for the Baidu map SDK 2.x MKGeneralListener (network and key state callbacks).
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
