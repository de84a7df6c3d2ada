package listeners;

import com.google.android.gms.tasks.OnSuccessListener;

/** Told when the SMS retriever has started. */
public interface SmsSuccessListener<T> extends OnSuccessListener<T> {
}
