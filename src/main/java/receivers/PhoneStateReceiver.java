package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Hands each PHONE_STATE broadcast to JavaScript as a "PhoneStateChanged" event:
 * { state: "RINGING" | "OFFHOOK" | "IDLE", number: the incoming number or null }.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    public static final String EVENT = "PhoneStateChanged";

    private final ReactApplicationContext reactContext;

    public PhoneStateReceiver(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WritableMap map = Arguments.createMap();
        map.putString("state", intent.getStringExtra(TelephonyManager.EXTRA_STATE));
        map.putString("number", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT, map);
    }
}
