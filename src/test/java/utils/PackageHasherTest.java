/*
 * Checks under Robolectric that PackageHasher.instance.checkNewApps reports new apps only when a
 * stored all-packages hash exists and differs from the current one. It is false with none stored,
 * false when the hash matches, and true after a package is installed.
 */
package utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvorio.fraudsdk.FD_DATA_TYPE;
import com.fenvorio.fraudsdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageHasherTest {

    @Test
    public void newAppsOnlyWhenAStoredHashDiffers() {
        Context ctx = RuntimeEnvironment.getApplication();
        FD_DATA_TYPE fd = new FD_DATA_TYPE();
        // A fresh FD_DATA_TYPE holds no stored hash, so nothing counts as new yet.
        assertFalse(PackageHasher.instance.checkNewApps(ctx, fd));
        fd.setAllPackagesHash(PackageHasher.instance.computeAllPackagesHash(ctx));
        assertFalse(PackageHasher.instance.checkNewApps(ctx, fd));
        SdkTestSupport.install(ctx, "com.example.added");
        assertTrue(PackageHasher.instance.checkNewApps(ctx, fd));
    }
}
