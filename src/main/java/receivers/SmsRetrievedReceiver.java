package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Hands the SMS retriever's SMS_RETRIEVED broadcast to JavaScript: a retrieved message as an
 * "SmsRetrieved" event ({ message }), the retriever's timeout as an "SmsRetrieverTimeout" event.
 */
public class SmsRetrievedReceiver extends BroadcastReceiver {
    public static final String EVENT_RETRIEVED = "SmsRetrieved";
    public static final String EVENT_TIMEOUT = "SmsRetrieverTimeout";

    private final ReactApplicationContext reactContext;

    public SmsRetrievedReceiver(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                WritableMap map = Arguments.createMap();
                map.putString("message", extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                emitter.emit(EVENT_RETRIEVED, map);
                break;
            case CommonStatusCodes.TIMEOUT:
                emitter.emit(EVENT_TIMEOUT, null);
                break;
        }
    }
}
