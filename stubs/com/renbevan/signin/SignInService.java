// Stand-in for the sign-in service behind the login screen, which is outside this code and is not
// rebuilt here. It keeps accounts in memory, holds none until a test's or a try's own call adds
// one, checks the password for real, and answers on the main thread a moment later (posted, never
// inline), as a network service would.
package com.renbevan.signin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class SignInService {
  /** Gets the answer, or a null answer and the error message. */
  public interface Callback {
    void done(String answer, String error);
  }

  // email -> {password, user id}
  private static final Map<String, String[]> accounts = new HashMap<>();
  private final Handler main = new Handler(Looper.getMainLooper());

  /** Posts the answer half a second later, as a network round trip would. */
  private void answer(Runnable answer) {
    main.postDelayed(answer, 500);
  }

  /** Adds an account and returns its new user id. */
  public static String addAccount(String email, String password) {
    String uid = UUID.randomUUID().toString();
    accounts.put(email, new String[] {password, uid});
    return uid;
  }

  public void connect(Runnable ready) {
    answer(ready);
  }

  /** Answers the account's user id. */
  public void signIn(String email, String password, Callback callback) {
    String[] account = accounts.get(email);
    boolean ok = account != null && account[0].equals(password);
    answer(() -> callback.done(ok ? account[1] : null, ok ? null : "Incorrect email or password."));
  }

  /** Answers "sent", or an error for an email with no account. */
  public void sendPasswordReset(String email, Callback callback) {
    boolean ok = accounts.containsKey(email);
    answer(() -> callback.done(ok ? "sent" : null, ok ? null : "No account found for " + email + "."));
  }
}
