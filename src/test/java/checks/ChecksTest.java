package checks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvorio.fraudsdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChecksTest {

    @Test
    public void appSignatureHashesTheSigningCertificate() throws Exception {
        Context ctx = SdkTestSupport.setUp();
        assertEquals(SdkTestSupport.APP_SIGNATURE, new AppSignatureHasher(ctx).getAppSignature());
    }

    @Test
    public void debugFlagComesFromTheGeneratedBuildConfig() throws Exception {
        assertEquals(true, new DebugFlagReader(SdkTestSupport.setUp()).isDebugBuild());
    }
}
