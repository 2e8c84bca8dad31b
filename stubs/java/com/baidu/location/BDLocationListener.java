// Stand-in for Baidu's location SDK (not served): the callback a LocationClient delivers fixes to.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
