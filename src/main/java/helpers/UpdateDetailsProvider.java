package helpers;

import android.app.Activity;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.microsoft.appcenter.distribute.DistributeListener;
import com.microsoft.appcenter.distribute.ReleaseDetails;

/**
 * Distribute's listener: keeps the details of the release Distribute reported last, as a map for
 * JavaScript, or null when there is none. The app shows its own update prompt, so it tells
 * Distribute the release is handled.
 */
public class UpdateDetailsProvider implements DistributeListener {

  private static final UpdateDetailsProvider instance = new UpdateDetailsProvider();

  private WritableMap details;

  public static UpdateDetailsProvider getInstance() {
    return instance;
  }

  public WritableMap getDetails() {
    return details;
  }

  @Override
  public boolean onReleaseAvailable(Activity activity, ReleaseDetails releaseDetails) {
    WritableMap map = Arguments.createMap();
    map.putInt("id", releaseDetails.getId());
    map.putInt("version", releaseDetails.getVersion());
    map.putString("shortVersion", releaseDetails.getShortVersion());
    map.putDouble("size", releaseDetails.getSize());
    map.putString("releaseNotes", releaseDetails.getReleaseNotes());
    Uri downloadUrl = releaseDetails.getDownloadUrl();
    map.putString("downloadUrl", downloadUrl != null ? downloadUrl.toString() : null);
    map.putBoolean("mandatoryUpdate", releaseDetails.isMandatoryUpdate());
    details = map;
    return true;
  }

  @Override
  public void onNoReleaseAvailable(Activity activity) {
    details = null;
  }
}
