package sms;

import android.content.Context;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

/** The SMS retriever's client for a context. */
public class SmsRetrieverClientProvider {
    public static SmsRetrieverClient getClient(Context context) {
        return SmsRetriever.getClient(context);
    }
}
