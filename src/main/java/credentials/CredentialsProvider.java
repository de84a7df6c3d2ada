package credentials;

import android.content.Context;

import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;

/** The Play services credentials client (phone number hint picker) for a context. */
public class CredentialsProvider {
    public static CredentialsClient getClient(Context context) {
        return Credentials.getClient(context);
    }
}
