/*
 * Reads the current Wi-Fi connection from WifiManager, looks up the connected access point's
 * center frequencies in the latest scan results, and resolves the promise with a JSON string. When
 * there is no connection, the fields are reported as empty or zero values rather than as an error.
 */
package com.pelnetec.prime.modules;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.List;

import org.json.JSONObject;

public class WifiInfoModule extends ReactContextBaseJavaModule {
  public WifiInfoModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "WifiInfoModule";
  }

  @ReactMethod
  public void findConnectedWifiInfo(Promise promise) {
    try {
      WifiManager wifiManager = (WifiManager)this.getReactApplicationContext().getSystemService(Context.WIFI_SERVICE);
      if(wifiManager != null) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if(wifiInfo != null) {
          String ssid = wifiInfo.getSSID();
          String bssid = "";
          // Defaults apply when fields are not read. When connected below API 29, tx and rx speeds
          // stay at -2. When not connected, they become 0.
          int cf0 = 0, cf1 = 0, networkId = 0, txSpeed = -2, rxSpeed = -2, rssi = 0;
          String macAddress = "";
          // Android reports "<unknown ssid>" when it has no usable SSID for the connection. In
          // that case no other connection fields are read.
          if (!ssid.equals("<unknown ssid>")) {
            rssi = wifiInfo.getRssi();
            bssid = wifiInfo.getBSSID();
            networkId = wifiInfo.getNetworkId();
            macAddress = wifiInfo.getMacAddress();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              txSpeed = wifiInfo.getTxLinkSpeedMbps();
              rxSpeed = wifiInfo.getRxLinkSpeedMbps();
            }
          } else {
            // not connected: report empty values
            ssid = "";
            txSpeed = 0;
            rxSpeed = 0;
          }
          // cf0 and cf1 stay 0 unless a scan result's BSSID equals bssid. The center frequency
          // fields are only read on API 23 and above, and the first match wins.
          List<ScanResult> scanResults = wifiManager.getScanResults();
          for (ScanResult result : scanResults) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              if (result != null && result.BSSID.equals(bssid)) {
                cf0 = result.centerFreq0;
                cf1 = result.centerFreq1;
                break;
              }
            }
          }

          JSONObject json = new JSONObject();
          json.put("SSID", ssid);
          json.put("BSSID", bssid);
          json.put("netId", networkId);
          json.put("RSSI", rssi);
          json.put("centerFreq0", cf0);
          json.put("centerFreq1", cf1);
          json.put("MAC",macAddress);
          json.put("txLinkSpeed",txSpeed);
          json.put("rxLinkSpeed",rxSpeed);
          // Resolves a string rather than a map, so JavaScript has to parse it.
          promise.resolve(json.toString());
        } else {
          promise.reject("WIFI_ERROR", "Failed to get WiFiInfo");
        }
      } else {
        promise.reject("WIFI_ERROR", "Failed to get wifiManager");
      }
    }  catch (Exception ex) {
      // Any exception, including a JSONException from put, rejects the promise with WIFI_ERROR and
      // the original exception attached.
      promise.reject("WIFI_ERROR", "Failed to retrieve Wi-Fi info.", ex);
    }
  }
}
