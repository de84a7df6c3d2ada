package com.pelnetec.prime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by the native exception handler after a crash: starts SplashActivity again with the
 * restart count raised by one, then finishes.
 */
public class RestartActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int restartCount = getIntent().getIntExtra("restart_count", 0);
    Intent intent = new Intent(this, SplashActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
        .putExtra("restart_count", restartCount + 1);
    startActivity(intent);
    finish();
  }
}
