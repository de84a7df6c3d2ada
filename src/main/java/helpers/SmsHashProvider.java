package helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SMS retriever's app hash: for each signing certificate, SHA-256 over "packageName signature",
 * its first 9 bytes in Base64 (no padding, no wrap), cut to 11 characters. An SMS that ends with
 * this hash is handed to the app.
 */
public class SmsHashProvider {
    private static final int NUM_HASHED_BYTES = 9;
    private static final int NUM_BASE64_CHAR = 11;

    private final Context context;

    public SmsHashProvider(Context context) {
        this.context = context;
    }

    public ArrayList<String> getHashes() throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        String packageName = context.getPackageName();
        Signature[] signatures = context.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        ArrayList<String> hashes = new ArrayList<>();
        for (Signature signature : signatures) {
            String appInfo = packageName + " " + signature.toCharsString();
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(appInfo.getBytes(StandardCharsets.UTF_8));
            String base64 = Base64.encodeToString(Arrays.copyOf(hash, NUM_HASHED_BYTES),
                    Base64.NO_PADDING | Base64.NO_WRAP);
            hashes.add(base64.substring(0, NUM_BASE64_CHAR));
        }
        return hashes;
    }
}
