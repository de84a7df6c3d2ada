package com.pelnetec.prime;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.microsoft.appcenter.distribute.Distribute;
import com.pelnetec.prime.modules.SplashScreenModule;

import helpers.UpdateDetailsProvider;

/**
 * The launcher activity. Shows the splash dialog and lets UpdateDetailsProvider hear about releases
 * from Distribute. restartCount is how often RestartActivity restarted the app after a crash.
 */
public class SplashActivity extends FragmentActivity {

  public static int restartCount = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    restartCount = getIntent().getIntExtra("restart_count", 0);
    SplashScreenModule.show(this);
    Distribute.setListener(UpdateDetailsProvider.getInstance());
  }
}
