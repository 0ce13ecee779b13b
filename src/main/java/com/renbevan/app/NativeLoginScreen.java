/*
 * Builds a login form entirely in code as a vertically scrolling view: a bitmap banner on top,
 * then a white card with top-rounded corners holding email and password fields, a login button, a
 * reset link and two navigation buttons. User input is forwarded to the caller through the Actions
 * callbacks, and the host drives the screen back through setReady, setBusy, notice and
 * clearPassword. The ready and busy flags are shared state: login and reset fire only when ready
 * is true and busy is false. The screen starts not ready, so setReady(true) must be called before
 * either can fire. Icons are stroked paths drawn by the inner Symbol drawable on a 24-unit grid
 * scaled to 22 dp.
 */
package com.renbevan.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/** Native authentication screen: no HTML, WebView, or network is involved. */
final class NativeLoginScreen extends ScrollView {
  /**
   * Callbacks the screen invokes: submit and reset receive the trimmed email, and submit receives
   * the password exactly as typed. register and switchPortal fire on every tap, without the
   * ready/busy check.
   */
  interface Actions {
    void submit(String email, String password);
    void reset(String email);
    void register();
    void switchPortal();
  }

  private static final int NAVY = Color.rgb(7, 31, 69);
  private static final int RED = Color.rgb(239, 0, 53);
  private static final int MUTED = Color.rgb(91, 101, 120);

  /**
   * Chooses the staff or customer wording for the title, subtitle and switch button; it is
   * package-visible so the host can read which portal is showing.
   */
  final boolean staff;
  /**
   * Display density is cached once so that dp() can convert units without reading resources again.
   */
  private final float density;
  private final EditText email, password;
  private final Button login;
  private final TextView forgot, message;
  /**
   * ready gates login and reset until the host enables them, busy locks input while a request
   * runs, and visiblePassword tracks the eye toggle.
   */
  private boolean ready, busy, visiblePassword;

  NativeLoginScreen(Context context, boolean staff, Actions actions) {
    super(context);
    this.staff = staff;
    density = getResources().getDisplayMetrics().density;
    // Fill-viewport makes the content at least as tall as the screen, so the card's weight of 1
    // can stretch it to the bottom on tall displays.
    setFillViewport(true);
    setBackgroundColor(NAVY);
    setClipToPadding(false);
    setVerticalScrollBarEnabled(false);

    LinearLayout root = column();
    addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    ImageView banner = new ImageView(context);
    banner.setBackgroundColor(NAVY);
    banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
    banner.setContentDescription("Speedo Courier. Fast, Safe, Reliable.");
    // If the asset fails to open, the exception is swallowed and the banner stays a plain navy
    // block of the computed height.
    try (InputStream in = context.getAssets().open("login-brand-banner.png")) {
      banner.setImageDrawable(Drawable.createFromStream(in, null));
    } catch (IOException ignored) {
    }
    // Banner height is the screen width divided by 2.2, clamped to 150..200 dp. Example: 1080 px
    // wide gives 490 px, which stays 490 at density 3 (450..600 px) and is clamped to 400 px
    // (200 dp) at density 2.
    int width = getResources().getDisplayMetrics().widthPixels;
    root.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        Math.max(dp(150), Math.min(dp(200), (int) (width / 2.2)))));

    LinearLayout card = column();
    card.setPadding(dp(24), dp(24), dp(24), dp(18));
    GradientDrawable background = new GradientDrawable();
    background.setColor(Color.WHITE);
    float r = dp(28);
    // Corner radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
    // the two top corners are rounded, at 28 dp.
    background.setCornerRadii(new float[] {r, r, r, r, 0, 0, 0, 0});
    card.setBackground(background);
    // A height of 0 with weight 1 lets the card take all of the vertical space left below the
    // banner.
    root.addView(card, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

    TextView title = label(staff ? "Staff Login" : "Welcome Back", 36, NAVY, true);
    title.setLetterSpacing(-.035f);
    card.addView(title);
    TextView subtitle = label(staff ? "Secure access for your Speedo team"
        : "Sign in to your shipping workspace", 14, MUTED, false);
    subtitle.setPadding(0, dp(7), 0, 0);
    card.addView(subtitle);
    // This is the initial status text; setReady hides it on becoming ready only if the row still
    // shows exactly this string, so a notice set earlier stays visible.
    message = label("Connecting securely…", 12, MUTED, false);
    message.setPadding(0, dp(10), 0, 0);
    // A polite live region makes accessibility services announce status and error text when it
    // changes.
    message.setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_POLITE);
    card.addView(message);

    gap(card, 20);
    card.addView(label("Email Address", 13, NAVY, true));
    gap(card, 6);
    LinearLayout emailRow = field();
    email = new EditText(context);
    email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    email.setHint("you@business.com");
    email.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    styleInput(email);
    email.setContentDescription("Email Address");
    emailRow.addView(symbol("mail", MUTED), new LinearLayout.LayoutParams(dp(22), dp(22)));
    emailRow.addView(email, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    card.addView(emailRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));

    gap(card, 16);
    card.addView(label("Password", 13, NAVY, true));
    gap(card, 6);
    LinearLayout passwordRow = field();
    password = new EditText(context);
    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    password.setHint("••••••••");
    password.setImeOptions(EditorInfo.IME_ACTION_DONE);
    styleInput(password);
    password.setContentDescription("Password");
    // Turning off state saving keeps the typed password out of saved instance state, so it is not
    // restored when the view is recreated.
    password.setSaveEnabled(false);
    passwordRow.addView(symbol("lock", MUTED), new LinearLayout.LayoutParams(dp(22), dp(22)));
    passwordRow.addView(password, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    ImageButton eyeToggle = new ImageButton(context);
    eyeToggle.setImageDrawable(new Symbol("eye", MUTED));
    eyeToggle.setBackgroundColor(Color.TRANSPARENT);
    eyeToggle.setPadding(dp(10), dp(10), dp(10), dp(10));
    eyeToggle.setContentDescription("Show password");
    // Setting the transformation method to null shows plain text; the cursor is then put back at
    // the end of the text, and the description tells accessibility users what the next tap will
    // do.
    eyeToggle.setOnClickListener(v -> {
      visiblePassword = !visiblePassword;
      password.setTransformationMethod(visiblePassword
          ? null : PasswordTransformationMethod.getInstance());
      password.setSelection(password.length());
      eyeToggle.setContentDescription(visiblePassword ? "Hide password" : "Show password");
    });
    passwordRow.addView(eyeToggle, new LinearLayout.LayoutParams(dp(44), dp(44)));
    card.addView(passwordRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));

    forgot = label("Forgot password?", 12, NAVY, true);
    forgot.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    forgot.setPadding(0, dp(5), 0, dp(5));
    forgot.setMinHeight(dp(36));
    forgot.setOnClickListener(v -> {
      // The reset callback gets whatever trimmed email is present, possibly an empty string,
      // because the screen does not validate it.
      if (ready && !busy) actions.reset(email.getText().toString().trim());
    });
    card.addView(forgot, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)));

    gap(card, 6);
    login = new Button(context);
    login.setText("Login");
    login.setTextSize(17);
    login.setTextColor(Color.WHITE);
    login.setTypeface(null, Typeface.BOLD);
    login.setAllCaps(false);
    // A red rounded fill with a translucent white ripple; the ripple mask is the 11 dp white
    // shape, so the touch effect stays inside the rounded corners.
    login.setBackground(ripple(shape(RED, 11, false), 0x33FFFFFF));
    login.setElevation(0);
    login.setCompoundDrawablesWithIntrinsicBounds(null, null, new Symbol("arrow", Color.WHITE), null);
    login.setPadding(dp(20), 0, dp(20), 0);
    login.setOnClickListener(v -> {
      // The email is trimmed, but the password is passed untouched so that leading or trailing
      // spaces stay part of it.
      if (ready && !busy) actions.submit(email.getText().toString().trim(),
          password.getText().toString());
    });
    card.addView(login, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
    // The keyboard's Done key on the password field goes through performClick, so it obeys the
    // same ready/busy guard as tapping Login; returning true consumes the action.
    password.setOnEditorActionListener((view, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        login.performClick();
        return true;
      }
      return false;
    });

    gap(card, 20);
    LinearLayout divider = new LinearLayout(context);
    divider.setGravity(Gravity.CENTER_VERTICAL);
    divider.addView(line(), new LinearLayout.LayoutParams(0, dp(1), 1));
    TextView dividerText = label("New to Speedo?", 12, MUTED, false);
    dividerText.setPadding(dp(14), 0, dp(14), 0);
    divider.addView(dividerText);
    divider.addView(line(), new LinearLayout.LayoutParams(0, dp(1), 1));
    card.addView(divider);
    gap(card, 12);

    Button register = outline("Register Business Account", false);
    register.setOnClickListener(v -> actions.register());
    card.addView(register, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));

    gap(card, 20);
    card.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));
    gap(card, 8);
    Button switchPortal = outline(staff ? "Customer Login" : "Staff / Admin Login", true);
    switchPortal.setCompoundDrawablesWithIntrinsicBounds(new Symbol("shield", NAVY), null,
        new Symbol("arrow", NAVY), null);
    switchPortal.setOnClickListener(v -> actions.switchPortal());
    card.addView(switchPortal, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
    gap(card, 12);
    TextView tagline = label("FAST   |   SAFE   |   RELIABLE", 10, NAVY, true);
    tagline.setGravity(Gravity.CENTER);
    tagline.setLetterSpacing(.2f);
    tagline.setTypeface(null, Typeface.BOLD | Typeface.ITALIC);
    card.addView(tagline);
    // The screen starts disabled and dimmed until the host calls setReady(true).
    setReady(false);
  }

  /**
   * Login and reset are enabled only when ready and not busy. Alpha depends on ready alone, so a
   * button that is ready but busy is disabled yet keeps full opacity.
   */
  void setReady(boolean value) {
    ready = value;
    login.setEnabled(ready && !busy);
    forgot.setEnabled(ready && !busy);
    login.setAlpha(ready ? 1 : .65f);
    if (ready && message.getText().toString().equals("Connecting securely…")) {
      message.setVisibility(GONE);
    }
  }

  /**
   * reset picks the busy label: true shows the reset-link text and false the sign-in text, and the
   * label returns to Login when busy ends, whatever reset was. Enabled state is recomputed from
   * both flags, so setBusy(false) while not ready keeps the buttons off.
   */
  void setBusy(boolean value, boolean reset) {
    busy = value;
    login.setText(busy ? (reset ? "Sending reset link…" : "Signing in…") : "Login");
    email.setEnabled(!busy);
    password.setEnabled(!busy);
    login.setEnabled(ready && !busy);
    forgot.setEnabled(ready && !busy);
  }

  /**
   * An empty value hides the message row, and error selects red instead of muted grey. value must
   * not be null, since isEmpty is called on it.
   */
  void notice(String value, boolean error) {
    message.setText(value);
    message.setTextColor(error ? RED : MUTED);
    message.setVisibility(value.isEmpty() ? GONE : VISIBLE);
  }

  /**
   * Only the password is cleared, so the email stays in place for a retry.
   */
  void clearPassword() {
    password.setText("");
  }

  private LinearLayout column() {
    LinearLayout layout = new LinearLayout(getContext());
    layout.setOrientation(LinearLayout.VERTICAL);
    return layout;
  }

  /**
   * The spacer is an empty view 1 px wide; its height argument is given in dp.
   */
  private void gap(LinearLayout parent, int height) {
    parent.addView(new View(getContext()), new LinearLayout.LayoutParams(1, dp(height)));
  }

  private View line() {
    View line = new View(getContext());
    line.setBackgroundColor(Color.rgb(216, 224, 237));
    return line;
  }

  private TextView label(String text, int sp, int color, boolean bold) {
    TextView view = new TextView(getContext());
    view.setText(text);
    view.setTextSize(sp);
    view.setTextColor(color);
    view.setIncludeFontPadding(false);
    if (bold) view.setTypeface(null, Typeface.BOLD);
    return view;
  }

  /**
   * A rounded input row with left padding before the icon; because the fill is white, shape draws
   * the light grey-blue border.
   */
  private LinearLayout field() {
    LinearLayout row = new LinearLayout(getContext());
    row.setGravity(Gravity.CENTER_VERTICAL);
    row.setPadding(dp(12), 0, 0, 0);
    row.setBackground(shape(Color.WHITE, 9, true));
    return row;
  }

  private void styleInput(EditText input) {
    input.setTextSize(16);
    input.setTextColor(NAVY);
    input.setHintTextColor(Color.rgb(139, 151, 172));
    input.setSingleLine(true);
    input.setBackgroundColor(Color.TRANSPARENT);
    input.setPadding(dp(10), 0, dp(8), 0);
  }

  /**
   * When light is true, the white outlined background is replaced by a transparent one, so only
   * the ripple shows. Both variants get a navy arrow on the right.
   */
  private Button outline(String text, boolean light) {
    Button button = new Button(getContext());
    button.setText(text);
    button.setTextSize(14);
    button.setAllCaps(false);
    button.setTypeface(null, Typeface.BOLD);
    button.setTextColor(NAVY);
    button.setElevation(0);
    button.setPadding(dp(16), 0, dp(16), 0);
    GradientDrawable background = shape(Color.WHITE, 10, false);
    background.setStroke(dp(2), NAVY);
    button.setBackground(ripple(light ? new ColorDrawable(Color.TRANSPARENT) : background,
        0x18071F45));
    button.setCompoundDrawablesWithIntrinsicBounds(null, null, new Symbol("arrow", NAVY), null);
    return button;
  }

  /**
   * The third argument is the ripple mask: an 11 dp rounded rectangle that clips the ripple to
   * that shape whatever the content is.
   */
  private Drawable ripple(Drawable content, int color) {
    return new RippleDrawable(ColorStateList.valueOf(color), content, shape(Color.WHITE, 11, false));
  }

  private GradientDrawable shape(int color, int radiusDp, boolean stroke) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setCornerRadius(dp(radiusDp));
    // The border is grey-blue for white fills and navy for any other fill; every call shown with
    // stroke set to true passes white.
    if (stroke) drawable.setStroke(dp(1), color == Color.WHITE ? Color.rgb(184, 196, 215) : NAVY);
    return drawable;
  }

  private ImageView symbol(String name, int color) {
    ImageView icon = new ImageView(getContext());
    icon.setImageDrawable(new Symbol(name, color));
    icon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    return icon;
  }

  /**
   * Converts dp to pixels, rounding to the nearest value: 22 dp at density 2.75 gives 60.5, which
   * rounds to 61 px.
   */
  private int dp(int value) {
    return Math.round(value * density);
  }

  /**
   * Draws a stroked icon chosen by name. Any name other than mail, lock, eye or shield, including
   * "arrow", falls through to the right-pointing chevron.
   */
  private final class Symbol extends Drawable {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final String name;

    Symbol(String name, int color) {
      this.name = name;
      paint.setColor(color);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(1.8f);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeCap(Paint.Cap.ROUND);
      // Preset bounds of 22 dp square let the icon draw at its intended size even when the host
      // never sets bounds; the intrinsic size matches for compound drawables.
      setBounds(0, 0, dp(22), dp(22));
    }

    @Override public int getIntrinsicWidth() { return dp(22); }
    @Override public int getIntrinsicHeight() { return dp(22); }

    @Override public void draw(Canvas canvas) {
      canvas.save();
      canvas.translate(getBounds().left, getBounds().top);
      // The coordinates below are on a 24x24 grid, and scaling by bounds/24 maps them to the real
      // size. For example, 61 px bounds scale by about 2.54, and the 1.8 stroke width scales with
      // them.
      canvas.scale(getBounds().width() / 24f, getBounds().height() / 24f);
      Path path = new Path();
      // The lock branch draws shapes directly and leaves path empty, so the final drawPath adds
      // nothing for that icon.
      if (name.equals("mail")) {
        canvas.drawRoundRect(3, 5, 21, 19, 2, 2, paint);
        path.moveTo(3, 6); path.lineTo(12, 13); path.lineTo(21, 6);
      } else if (name.equals("lock")) {
        canvas.drawRoundRect(5, 10, 19, 21, 2, 2, paint);
        // The arc is the upper half of the oval spanning x 8..16 and y 2..16; it starts at 180°
        // and sweeps 180°, forming the shackle above the body that begins at y 10.
        canvas.drawArc(8, 2, 16, 16, 180, 180, false, paint);
        canvas.drawLine(12, 14, 12, 17, paint);
      } else if (name.equals("eye")) {
        path.moveTo(2, 12);
        path.cubicTo(7, 3, 17, 3, 22, 12);
        path.cubicTo(17, 21, 7, 21, 2, 12);
        canvas.drawCircle(12, 12, 3, paint);
      } else if (name.equals("shield")) {
        path.moveTo(12, 2); path.lineTo(21, 6); path.lineTo(20, 14);
        path.quadTo(18, 20, 12, 23); path.quadTo(6, 20, 4, 14);
        path.lineTo(3, 6); path.close();
      } else {
        path.moveTo(9, 5); path.lineTo(16, 12); path.lineTo(9, 19);
      }
      canvas.drawPath(path, paint);
      // Restoring undoes the translate and scale, so the canvas goes back to the caller in the
      // state it was passed.
      canvas.restore();
    }

    @Override public void setAlpha(int alpha) { paint.setAlpha(alpha); }
    @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
    /**
     * The icon reports itself as translucent because only strokes are painted and the rest of the
     * bounds stays transparent.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
  }
}
