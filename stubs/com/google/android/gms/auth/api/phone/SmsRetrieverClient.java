// Stand-in for Play services' SmsRetrieverClient: starting the retriever (a listen for one matching SMS, done by the
// Play services app on a device) succeeds at once; the message or the timeout then comes as SMS_RETRIEVED broadcast.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
  SmsRetrieverClient() {}

  public Task<Void> startSmsRetriever() {
    return Tasks.forResult(null);
  }
}
