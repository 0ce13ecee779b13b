package com.renbevan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevan.signin.SignInService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static final int RED = Color.rgb(239, 0, 53);
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  /** The first view of the type whose text or content description is the given one. */
  private <T extends View> T find(Class<T> type, String text) {
    return find(activity.findViewById(android.R.id.content), type, text);
  }

  private static <T extends View> T find(View view, Class<T> type, String text) {
    if (type.isInstance(view) && (text.equals(String.valueOf(view.getContentDescription()))
        || view instanceof TextView && text.equals(((TextView) view).getText().toString()))) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type, text);
        if (found != null) return found;
      }
    }
    return null;
  }

  private void type(String email, String password) {
    find(EditText.class, "Email Address").setText(email);
    find(EditText.class, "Password").setText(password);
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  private String activeUser() {
    return activity.getSharedPreferences("speedo-push", 0).getString("active_user", "");
  }

  @Test public void startsOnCustomerLoginScreenAndAsksForNotifications() {
    assertNotNull(find(TextView.class, "Welcome Back"));
    assertNotNull(find(ImageView.class, "Speedo Courier. Fast, Safe, Reliable.").getDrawable());
    assertEquals(View.VISIBLE, find(TextView.class, "Connecting securely…").getVisibility());
    assertFalse(find(Button.class, "Login").isEnabled());
    assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("speedo_shipments"));
    assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    idle();
    assertTrue(find(Button.class, "Login").isEnabled());
    assertEquals(View.GONE, find(TextView.class, "Connecting securely…").getVisibility());
  }

  @Test public void signInStoresTheUserForNotifications() {
    String uid = SignInService.addAccount("ann@business.com", "secret");
    idle();
    type("ann@business.com", "secret");
    find(Button.class, "Login").performClick();
    assertNotNull(find(Button.class, "Signing in…"));
    idle();
    assertEquals(uid, activeUser());
    assertNotEquals(RED, find(TextView.class, "Signed in as ann@business.com").getCurrentTextColor());
    assertNotNull(find(Button.class, "Login"));

    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    SpeedoNotifications.show(activity, "order-7", "Out for delivery", "Your parcel is on its way", uid);
    SpeedoNotifications.show(activity, "order-7", "Out for delivery", "Your parcel is on its way", "");
    NotificationManager manager = activity.getSystemService(NotificationManager.class);
    assertEquals(1, shadowOf(manager).getAllNotifications().size());
    Notification notification = shadowOf(manager).getAllNotifications().get(0);
    assertEquals("Out for delivery", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Your parcel is on its way", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(activity.getResources().getIdentifier("ic_notification_van", "drawable", activity.getPackageName()),
        notification.getSmallIcon().getResId());
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertTrue(tap.getBooleanExtra("open_notifications", false));
  }

  @Test public void wrongPasswordShowsErrorAndClearsIt() {
    SignInService.addAccount("bob@business.com", "secret");
    idle();
    type("bob@business.com", "guess");
    find(Button.class, "Login").performClick();
    idle();
    assertEquals(RED, find(TextView.class, "Incorrect email or password.").getCurrentTextColor());
    assertEquals("", find(EditText.class, "Password").getText().toString());
    assertEquals("", activeUser());
  }

  @Test public void resetSendsLinkOrAsksForEmail() {
    SignInService.addAccount("cat@business.com", "secret");
    idle();
    find(TextView.class, "Forgot password?").performClick();
    assertEquals(RED, find(TextView.class, "Enter your email address to reset your password.").getCurrentTextColor());
    type("cat@business.com", "");
    find(TextView.class, "Forgot password?").performClick();
    assertNotNull(find(Button.class, "Sending reset link…"));
    idle();
    assertNotEquals(RED, find(TextView.class, "Password reset link sent to cat@business.com").getCurrentTextColor());
    type("nobody@business.com", "");
    find(TextView.class, "Forgot password?").performClick();
    idle();
    assertEquals(RED, find(TextView.class, "No account found for nobody@business.com.").getCurrentTextColor());
  }

  @Test public void registerOpensTheRegistrationPage() {
    find(Button.class, "Register Business Account").performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals(MainActivity.REGISTER_URL, intent.getDataString());
  }

  @Test public void switchPortalThereAndBack() {
    find(Button.class, "Staff / Admin Login").performClick();
    idle();
    assertNotNull(find(TextView.class, "Staff Login"));
    assertTrue(find(Button.class, "Login").isEnabled());
    find(Button.class, "Customer Login").performClick();
    idle();
    assertNotNull(find(TextView.class, "Welcome Back"));
    assertNotNull(find(Button.class, "Staff / Admin Login"));
  }

  @Test public void loginAndForgotDoNothingUntilReadyOrWhileBusy() {
    SignInService.addAccount("dan@business.com", "secret");
    type("dan@business.com", "secret");
    find(Button.class, "Login").performClick();
    find(TextView.class, "Forgot password?").performClick();
    assertNotNull(find(Button.class, "Login"));
    idle();
    assertEquals("", activeUser());
    find(Button.class, "Login").performClick();
    find(TextView.class, "Forgot password?").performClick();
    assertNotNull(find(Button.class, "Signing in…"));
    assertFalse(find(EditText.class, "Email Address").isEnabled());
  }

  @Test public void emailIsTrimmedAndPasswordPassedAsTyped() {
    String uid = SignInService.addAccount("eve@business.com", " pass word ");
    idle();
    type("  eve@business.com ", " pass word ");
    find(Button.class, "Login").performClick();
    idle();
    assertEquals(uid, activeUser());
  }

  @Test public void keyboardDoneSubmitsThroughTheSameChecks() {
    EditText password = find(EditText.class, "Password");
    password.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertNotNull(find(Button.class, "Login"));
    idle();
    type("fay@business.com", "");
    password.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals(RED, find(TextView.class, "Enter your email and password.").getCurrentTextColor());
    type("fay@business.com", "secret");
    password.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertNotNull(find(Button.class, "Signing in…"));
  }

  @Test public void eyeToggleShowsAndHidesPassword() {
    EditText password = find(EditText.class, "Password");
    find(ImageButton.class, "Show password").performClick();
    assertNull(password.getTransformationMethod());
    find(ImageButton.class, "Hide password").performClick();
    assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
  }
}
