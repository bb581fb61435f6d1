/*
 * Receives the raw JSON text of a loyalty call's reply or error.
 */
package hk.com.pelvovio.loyaltysdk;

import android.support.annotation.NonNull;

public interface LoyaltyCallbacks {
  void onSuccess(@NonNull String json);
  void onError(@NonNull String json);
}
