/*
 * Checks whether mobile data or Wi-Fi is connected. onStart stores the system ConnectivityManager
 * in conMgr, while the static checkConnectivity uses the manager it is given, so it can be called
 * without an instance.
 */
package info.galdavia.googleurlshorter.utils;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class for checking network connectivity (Wi-Fi/Data)
 */

public class DataConnectivity extends Activity {

    //region Dependencies
    ConnectivityManager conMgr;
    //endregion

    //region Methods

    @Override
    protected void onStart() {
        conMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        super.onStart();
    }
    /**
     * A network type that returns null counts as disconnected. Mobile data is checked first, then
     * Wi-Fi, and the result is false only when neither is CONNECTED.
     */
    public static boolean checkConnectivity(ConnectivityManager conMgr){
        if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }
    //endregion
}
