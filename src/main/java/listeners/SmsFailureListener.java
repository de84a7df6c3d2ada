package listeners;

import com.google.android.gms.tasks.OnFailureListener;

/** Told when the SMS retriever failed to start. */
public interface SmsFailureListener extends OnFailureListener {
}
