/*
 * Takes a top-up request for one card number, paid with a second card, checks the form locally and
 * then runs two background calls one after the other. The pay button validates the fields,
 * normalizes the amount and starts TopUpPrecheckTask. That task's "#"-separated reply opens a
 * confirm dialog, goes straight to TopUpSubmitTask, or shows an info dialog; the confirm dialog's
 * accept button also starts TopUpSubmitTask. The submit reply is written into the shared
 * SessionStore and opens the payment or receipt screen. Text watchers keep both card numbers in
 * four-character groups and clamp the expiry fields, while touch dispatch and the back and exit
 * handlers leave the screen.
 */
package tr.com.quabeza.platincard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.DeviceInfo;
import tr.com.quabeza.platincard.helper.CardNumberFormatter;
import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.SessionStore;

/**
 * Holds the form state; every listener and both AsyncTask subclasses read these fields directly,
 * so onCreate must bind the views before any of them can run.
 */
public class TlYukleActivity extends Activity {

	/**
	 * Loaded from assets in onCreate and reused by both dialog builders as well as the form views.
	 */
	Typeface boldFont, blackFont, regularFont, semiboldFont;
	LinearLayout exitLayout;

	/**
	 * Made unclickable when the precheck starts; each task's onPostExecute makes it clickable
	 * again.
	 */
	FrameLayout payButton;
	EditText platinCardNumberEdit, amountEdit, cardHolderEdit,
			creditCardNumberEdit, expiryMonthEdit, expiryYearEdit, cvcEdit;
	TextView tlText1View, tlText2View, tlText3View, titleView, secureExitView;
	AlphaAnimation clickAnimation;
	PlatinCardService topUpService;
	/**
	 * The two "last" strings hold the most recently accepted card text and are restored when an
	 * edit makes a group longer than four characters; yearTwoDigits is the current year as "yy"
	 * and sets the lower bound for the expiry year field.
	 */
	String lastPlatinCardText, lastCreditCardText, yearTwoDigits;
	/**
	 * Each flag is set to 1 by its field's key listener when DEL arrives, then read and reset by
	 * the next onTextChanged, so a deletion never re-adds a space.
	 */
	int platinCardBackspaceFlag, creditCardBackspaceFlag;
	/**
	 * Set true at the start of each doInBackground and set false only in its catch block;
	 * onPostExecute treats false as a connection failure.
	 */
	public boolean requestInProgress = false;
	SessionStore sessionStore = SessionStore.getInstance();
	/**
	 * True when the intent carried extras; the next screen then receives a "tl" extra of "1".
	 */
	Boolean launchedWithExtras = false;

	/**
	 * Shows the given text in the middle text view with a close button only; used for precheck
	 * reply codes other than 0 and 1.
	 */
	public void showInfoDialog(String info) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tl_yukle_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		TextView tlYazi1 = (TextView) dialog.findViewById(R.id.tlYazi1);
		TextView tlYazi2 = (TextView) dialog.findViewById(R.id.tlYazi2);
		TextView tlYazi3 = (TextView) dialog.findViewById(R.id.tlYazi3);
		tlYazi2.setText(info);

		tlYazi1.setTypeface(boldFont);
		tlYazi3.setTypeface(boldFont);
		tlYazi2.setTypeface(regularFont);

		FrameLayout kapatFrame = (FrameLayout) dialog
				.findViewById(R.id.kapatFrame);
		kapatFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same layout pattern as showInfoDialog with an extra accept frame: close only dismisses,
	 * while accept dismisses and submits the top-up.
	 */
	public void showConfirmDialog(String info) {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tl_yukle_onay);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		TextView tlYazi1 = (TextView) dialog.findViewById(R.id.tlYazi1);
		TextView tlYazi2 = (TextView) dialog.findViewById(R.id.tlYazi2);
		TextView tlYazi3 = (TextView) dialog.findViewById(R.id.tlYazi3);
		TextView tlYazi4 = (TextView) dialog.findViewById(R.id.tlYazi4);
		tlYazi2.setText(info);

		tlYazi1.setTypeface(boldFont);
		tlYazi3.setTypeface(boldFont);
		tlYazi4.setTypeface(boldFont);
		tlYazi2.setTypeface(regularFont);

		FrameLayout kapatFrame = (FrameLayout) dialog
				.findViewById(R.id.kapatFrame);
		kapatFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		FrameLayout onayFrame = (FrameLayout) dialog
				.findViewById(R.id.onayFrame);
		onayFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// A new task is built on each accept because an AsyncTask instance can be executed
				// only once.
				TopUpSubmitTask topUpSubmitTask = new TopUpSubmitTask();
				topUpSubmitTask.execute();
			}
		});
	}

	/**
	 * Epoch milliseconds of the last counted touch, compared with each new touch to measure idle
	 * time.
	 */
	long lastTouch;

	// Returns to the main screen after three minutes without touch input
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Only down, move and up actions count as activity; any other action, such as cancel,
		// passes through without touching the clock.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {
			// timeoutArmed is set to 0 just before a successful submit opens the next screen, so
			// the first touch after coming back re-bases the clock and time spent elsewhere is not
			// counted. Example: away for ten minutes, lastTouch becomes now, the difference is 0
			// and the screen stays.
			if (timeoutArmed == 0) {
				lastTouch = new Date().getTime();
				timeoutArmed = 1;
			}
			Date nowTouch = new Date();
			// 180000 ms is three minutes. Example: a touch 180001 ms after the last one clears the
			// session and opens the main screen, while one at exactly 180000 ms only moves
			// lastTouch.
			if ((nowTouch.getTime() - lastTouch) > 180000) {
				// The session is cleared before navigating, so the main screen starts without the
				// stored login card number or payment data.
				sessionStore.clear();
				// Restarts the clock, so the rest of this gesture does not end the session again.
				lastTouch = new Date().getTime();
				Intent i = new Intent(getApplicationContext(),
						MainActivity.class);
				// With CLEAR_TOP, any activities above an existing MainActivity in the task, this
				// one included, are finished.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				lastTouch = new Date().getTime();
			}
		}

		// The event is always passed on, so the timeout check never swallows a touch.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Incremented only on the first back press and reset nowhere in this class, so every later
	 * press exits, however long after the first.
	 */
	int backPressCount = 0;
	/**
	 * Set by the exiting back press; onRestart reads it to send the user to the main screen when
	 * they return.
	 */
	boolean exitToHome = false;
	/**
	 * 1 means the idle clock is running normally; 0 means the next touch only re-bases lastTouch.
	 */
	int timeoutArmed = 1;

	@Override
	public void onBackPressed() {

		// A second press clears the session and brings up the launcher home screen in a new task
		// instead of finishing, so this activity stays in its stack.
		if (0 < backPressCount) {

			exitToHome = true;
			sessionStore.clear();
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);

		} else {
			// The first press only shows the hint toast and counts it.
			Toast.makeText(this,
					"Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.",
					Toast.LENGTH_SHORT).show();
			backPressCount++;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tl_yukle);

		// Starts the idle clock when the screen opens, so the first touch measures from creation.
		lastTouch = new Date().getTime();
		timeoutArmed = 1;
		boldFont = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
		blackFont = Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
		semiboldFont = Typeface.createFromAsset(getAssets(),
				"Fonts/semibold.ttf");

		// Null when the launching intent carried no extras, which selects the login-card branch
		// below.
		Bundle extras = getIntent().getExtras();

		exitLayout = (LinearLayout) findViewById(R.id.cikisLayout);

		tlText1View = (TextView) findViewById(R.id.tlText1);
		tlText2View = (TextView) findViewById(R.id.tlText2);
		tlText3View = (TextView) findViewById(R.id.tlText3);
		titleView = (TextView) findViewById(R.id.Baslik);
		secureExitView = (TextView) findViewById(R.id.guvenliCikis);
		platinCardNumberEdit = (EditText) findViewById(R.id.hizliEdit1);
		amountEdit = (EditText) findViewById(R.id.hizliEdit2);
		cardHolderEdit = (EditText) findViewById(R.id.hizliEdit3);
		creditCardNumberEdit = (EditText) findViewById(R.id.hizliEdit4);
		expiryMonthEdit = (EditText) findViewById(R.id.hizliEdit5);
		expiryYearEdit = (EditText) findViewById(R.id.hizliEdit6);
		cvcEdit = (EditText) findViewById(R.id.hizliEdit7);

		tlText1View.setTypeface(boldFont);
		tlText2View.setTypeface(boldFont);
		tlText3View.setTypeface(boldFont);
		titleView.setTypeface(blackFont);
		secureExitView.setTypeface(semiboldFont);
		platinCardNumberEdit.setTypeface(regularFont);
		amountEdit.setTypeface(regularFont);
		cardHolderEdit.setTypeface(regularFont);
		creditCardNumberEdit.setTypeface(regularFont);
		expiryMonthEdit.setTypeface(regularFont);
		expiryYearEdit.setTypeface(regularFont);
		cvcEdit.setTypeface(regularFont);

		// Fades a view to half opacity; shared by every icon and button tapped on this screen.
		clickAnimation = new AlphaAnimation(1.0f, 0.50f);

		// With extras, the exit row is hidden and the launch is remembered for later screens.
		// Otherwise, the card number given at login fills the first one, regrouped by four, and
		// locks the field.
		if (extras != null) {

			exitLayout.setVisibility(View.GONE);
			launchedWithExtras = true;

		} else if (sessionStore.getLoginCardNumber() != null) {

			// Spaces are stripped first so a stored number that already contains spaces is
			// regrouped from its plain digits; this runs before the text watcher below is
			// attached, so the watcher never processes the pre-filled text.
			platinCardNumberEdit.setText(CardNumberFormatter
					.groupByFour(sessionStore.getLoginCardNumber().replaceAll(" ",
							"")));
			platinCardNumberEdit.setEnabled(false);

		}

		ImageView backIcon = (ImageView) findViewById(R.id.backIcon);
		ImageView callIcon = (ImageView) findViewById(R.id.callIcon);
		backIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				// Only finishes this activity, returning to whatever is below it in the stack.
				finish();
			}
		});

		callIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				// Dials the call-center number kept in the session.
				AppUtils.callPhone(TlYukleActivity.this,
						sessionStore.getCallCenter());
			}
		});

		// The minimum top-up amount is kept as a decimal
		// string. It defaults to "1.00" so the Double.valueOf comparisons never get null.
		if (sessionStore.getMinTopUpAmount() == null) {

			sessionStore.setMinTopUpAmount("1.00");

		}

		// On focus loss, a non-empty amount other than a lone "." is rewritten in Double.toString
		// form, raised to the session minimum when below it. Example: "5" becomes "5.0"; "0.5"
		// with minimum "1.00" becomes "1.0". The "" and "." cases are skipped because
		// Double.valueOf throws on them.
		amountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ((!hasFocus)
						&& (!amountEdit.getText().toString().equals(""))
						&& (!amountEdit.getText().toString().equals("."))
						&& (amountEdit.getText().toString() != null)) {

					if (Double.valueOf(amountEdit.getText().toString()) < Double
							.valueOf(sessionStore.getMinTopUpAmount())) {

						amountEdit
								.setText(String.valueOf(Double
										.valueOf(sessionStore.getMinTopUpAmount())));

					} else {

						amountEdit.setText(String.valueOf(Double
								.valueOf(amountEdit.getText().toString())));

					}

				}
			}
		});

		// Computed once at creation; the year watcher subtracts 1 from it to get the lowest
		// accepted value.
		SimpleDateFormat sdf = new SimpleDateFormat("yy");
		yearTwoDigits = sdf.format(Calendar.getInstance().getTime());

		// Inserts a space after every four digits unless the last key was backspace
		platinCardNumberEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Splits on spaces; if any group is over four characters the change is undone by
				// restoring lastPlatinCardText. Example: "1234 56789" has the group "56789" and is
				// reverted.
				String[] strArray = platinCardNumberEdit.getText().toString()
						.split(" ");
				boolean flag = true;
				for (int i = 0; i < strArray.length; i++)
					if (strArray[i].length() > 4)
						flag = false;
				if (flag) {

					// Re-installed on every change; it returns false, so DEL is still handled by
					// the field after being flagged.
					platinCardNumberEdit.setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
							if (arg1 == KeyEvent.KEYCODE_DEL) {

								platinCardBackspaceFlag = 1;

							}
							return false;
						}
					});
					if (platinCardBackspaceFlag == 0) {

						// A space is appended when length + 1 is a multiple of 5 and there are at
						// most three groups. Example: "1234" (4, 5 % 5 == 0) becomes "1234 ";
						// "1234 5678" (9) gets a space; the full "1234 5678 9012 3456" (19) has
						// four groups and gets none.
						if (((platinCardNumberEdit.getText().length() + 1) % 5 == 0)
								&& (platinCardNumberEdit.getText().toString()
										.split(" ").length <= 3)) {

							platinCardNumberEdit.setText(platinCardNumberEdit
									.getText() + " ");
							// setText re-enters this watcher, where length 5 adds nothing and
							// records the text; the cursor then moves to the end so typing
							// continues after the new space.
							platinCardNumberEdit
									.setSelection(platinCardNumberEdit.getText()
											.length());

						}

						lastPlatinCardText = platinCardNumberEdit.getText()
								.toString();

					} else {

						// After a deletion the text is accepted as is and the flag cleared, so the
						// next insertion can add spaces again.
						lastPlatinCardText = platinCardNumberEdit.getText()
								.toString();
						platinCardBackspaceFlag = 0;

					}

				} else {

					// Restoring re-enters the watcher with text that already passed the group
					// check, so it is accepted.
					platinCardNumberEdit.setText(lastPlatinCardText);

				}

			}

		});

		// Applies the same grouping rules as the first card field, using its own backspace flag
		// and last accepted text.
		creditCardNumberEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String[] strArray = creditCardNumberEdit.getText().toString()
						.split(" ");
				boolean flag = true;
				for (int i = 0; i < strArray.length; i++)
					if (strArray[i].length() > 4)
						flag = false;
				if (flag) {

					creditCardNumberEdit.setOnKeyListener(new OnKeyListener() {

						@Override
						public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
							if (arg1 == KeyEvent.KEYCODE_DEL) {

								creditCardBackspaceFlag = 1;

							}
							return false;
						}
					});
					if (creditCardBackspaceFlag == 0) {

						if (((creditCardNumberEdit.getText().length() + 1) % 5 == 0)
								&& (creditCardNumberEdit.getText().toString()
										.split(" ").length <= 3)) {

							creditCardNumberEdit.setText(creditCardNumberEdit
									.getText() + " ");
							creditCardNumberEdit
									.setSelection(creditCardNumberEdit.getText()
											.length());

						}

						lastCreditCardText = creditCardNumberEdit.getText()
								.toString();

					} else {

						lastCreditCardText = creditCardNumberEdit.getText()
								.toString();
						creditCardBackspaceFlag = 0;

					}

				} else {

					creditCardNumberEdit.setText(lastCreditCardText);

				}

			}

		});

		expiryMonthEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs once two characters are present: values above 12 become "12" and 0 becomes
				// "01". Example: "13" gives "12" and "00" gives "01"; the nested watcher pass then
				// accepts the value unchanged.
				if (expiryMonthEdit.length() == 2) {

					if (Integer.parseInt(expiryMonthEdit.getText().toString()) > 12) {

						expiryMonthEdit.setText("12");

					} else if (Integer.parseInt(expiryMonthEdit.getText()
							.toString()) > 0) {
					} else {

						expiryMonthEdit.setText("01");

					}

				}

			}

		});

		expiryYearEdit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A two-digit year below yearTwoDigits − 1 is raised to that value. Example: with
				// yearTwoDigits "30", "25" becomes "29", which the pay button's expiry check still
				// rejects as before the current year.
				if (expiryYearEdit.length() == 2) {

					if (Integer.parseInt(expiryYearEdit.getText().toString()) < (Integer
							.parseInt(yearTwoDigits) - 1)) {

						expiryYearEdit.setText(String.valueOf(Integer
								.parseInt(yearTwoDigits) - 1));

					}

				}

			}

		});

		payButton = (FrameLayout) findViewById(R.id.yuklemeBut);

		payButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(clickAnimation);

				// Holds the message of the first failing rule; the success path returns before the
				// toast is shown.
				String toastMessage = "";

				// Empty fields are caught before any parsing, so parseInt and Double.valueOf below
				// never see "".
				if (platinCardNumberEdit.getText().length() == 0
						|| amountEdit.getText().length() == 0
						|| cardHolderEdit.getText().length() == 0
						|| creditCardNumberEdit.getText().length() == 0
						|| expiryMonthEdit.getText().length() == 0
						|| expiryYearEdit.getText().length() == 0
						|| cvcEdit.getText().length() == 0) {

					toastMessage = "Lütfen Boş Bırakmayınız!";

				} else {

					// Formatting as "MM/yyyy" and splitting on "/" gives the month at index 0 and
					// the four-digit year at index 1, both compared as ints.
					Date currentTime = Calendar.getInstance().getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
					String nowDate = sdf.format(currentTime);
					String[] nowDateSplit = nowDate.split("/");

					// Checks run in order and the first failure sets the toast. Both card numbers
					// need 16 digits once spaces are removed. The month must be 1 to 12. "20" plus
					// the year may not be before the current four-digit year, nor the month before
					// the current one in the current year. The CVC needs at least 3 characters.
					if (platinCardNumberEdit.getText().toString()
							.replaceAll(" ", "").length() < 16
							|| creditCardNumberEdit.getText().toString()
									.replaceAll(" ", "").length() < 16) {

						toastMessage = "Lütfen 16 haneli kart numaranızı giriniz!";

					} else if (amountEdit.getText().toString().equals(".")) {

						// A lone "." is rejected here because Double.valueOf would throw on it
						// below and in both tasks.
						toastMessage = "Lütfen yüklenecek tutarı giriniz!";

					} else if (!(Integer.parseInt(expiryMonthEdit.getText()
							.toString()) <= 12)
							|| Integer
									.parseInt(expiryMonthEdit.getText()
											.toString()) == 0
							|| (Integer
									.parseInt(("20" + expiryYearEdit.getText()
											.toString())) < Integer
									.parseInt(nowDateSplit[1]))
							|| Integer.parseInt("20" + expiryYearEdit.getText().toString()) == Integer.parseInt(nowDateSplit[1])
									&& Integer.parseInt(expiryMonthEdit.getText().toString()) < Integer.parseInt(nowDateSplit[0])) {

						// Example: if the current month is 6, an expiry month of 5 in the current
						// year shows this toast, while month 6 passes.
						toastMessage = "Son kullanma tarihinizi kontrol ediniz!";

					} else if (cvcEdit.getText().length() < 3) {

						// Only a minimum length is checked; a longer CVC passes.
						toastMessage = "Lütfen 3 haneli CVC kodunuzu giriniz!";

					} else {

						// Repeats the focus-loss normalization so the tasks read the amount in
						// Double.toString form even when the field never lost focus.
						if (Double.valueOf(amountEdit.getText().toString()) < Double
								.valueOf(sessionStore.getMinTopUpAmount())) {

							amountEdit
									.setText(String.valueOf(Double
											.valueOf(sessionStore.getMinTopUpAmount())));

						} else {

							TlYukleActivity.this.amountEdit.setText(String
									.valueOf(Double.valueOf(TlYukleActivity.this.amountEdit
											.getText().toString())));

						}

						// The button stays unclickable until the precheck's onPostExecute, which
						// blocks repeated taps from starting more prechecks; return skips the
						// toast.
						payButton.setClickable(false);
						TopUpPrecheckTask topUpPrecheckTask = new TopUpPrecheckTask();
						topUpPrecheckTask.execute();
						return;

					}
				}

				Toast.makeText(TlYukleActivity.this.getApplicationContext(),
						toastMessage, Toast.LENGTH_SHORT).show();
			}
		});

		exitLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				v.startAnimation(clickAnimation);

				// Clears the session, then opens the login screen with CLEAR_TOP so activities
				// above it are finished.
				sessionStore.clear();

				Intent i = new Intent(getApplicationContext(),
						MenuLoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			}
		});

	}

	@Override
	public void onRestart() {
		super.onRestart();
		// exitToHome is never reset here, so after a double-back exit every later restart of this
		// activity opens the main screen.
		if (exitToHome) {

			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

		}
	}

	/**
	 * Sends the full payment request; doInBackground returns the service reply or null on
	 * exception, and onPostExecute splits it on "#" to choose the next screen.
	 */
	private class TopUpSubmitTask extends AsyncTask {
		Dialog messageDialog;
		AnimationDrawable dialogAnimation;

		String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// A transparent, non-cancelable loading dialog whose frame animation starts in onShow,
			// once the dialog window is showing.
			messageDialog = new Dialog(TlYukleActivity.this);
			messageDialog.setTitle("");
			messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			messageDialog.setContentView(R.layout.dialog);
			messageDialog.getWindow()
					.setBackgroundDrawable(
							new android.graphics.drawable.ColorDrawable(
									android.graphics.Color.TRANSPARENT));
			messageDialog.setCanceledOnTouchOutside(false);
			messageDialog.setCancelable(false);
			ImageView dialogImageView = (ImageView) messageDialog
					.findViewById(R.id.dialogImage);
			dialogImageView.setBackgroundResource(R.drawable.loading);

			dialogAnimation = (AnimationDrawable) dialogImageView
					.getBackground();

			messageDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					dialogAnimation.start();

				}
			});

			// Dismissal in onPostExecute clears the paying card number, expiry and CVC on every
			// outcome, while the holder name, amount and first card number stay filled.
			messageDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface arg0) {
							creditCardNumberEdit.setText("");
							expiryMonthEdit.setText("");
							expiryYearEdit.setText("");
							cvcEdit.setText("");
						}
					});

			messageDialog.show();

		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				// The catch block sets this back to false, which onPostExecute reads as a
				// connection failure.
				TlYukleActivity.this.requestInProgress = true;

				String platinCardNumber = platinCardNumberEdit.getText()
						.toString().replace(" ", "");
				// The amount is parsed to a Double and passed through AppUtils.formatAmount; that
				// same string goes into both the request and the signature.
				String cardAmount = AppUtils.formatAmount(Double
						.valueOf(amountEdit.getText().toString()));
				String virtualPosId = sessionStore.getVirtualPosId();
				String virtualPosType = sessionStore.getVirtualPosType();
				String cardHolder = cardHolderEdit.getText()
						.toString();
				String creditCardNumber = creditCardNumberEdit.getText()
						.toString().replace(" ", "");
				String cardExpiryMonth = expiryMonthEdit.getText().toString();
				String cardExpiryYear = expiryYearEdit.getText().toString();
				String cardCvcNumber = cvcEdit.getText().toString();
				DeviceInfo deviceInfo = new DeviceInfo();
				// The value returned by DeviceInfo.getInfo is sent as the IP address argument.
				String ipAddress = deviceInfo.getInfo();
				// The signature joins the first card number's digits, the formatted amount, the
				// virtual POS id, "1" and "10008" with "|", then Base64-encodes and trims it. The
				// same "1" is also passed as a separate argument.
				String inputString = platinCardNumber + "|" + cardAmount + "|"
						+ virtualPosId + "|1" + "|" + "10008";
				String paymentSignature = AppUtils.encodeBase64(inputString);

				// A new service instance is created for each call and kept in the shared
				// topUpService field.
				topUpService = new PlatinCardService();
				responseText = topUpService.loadCardFunds(platinCardNumber, cardAmount,
						virtualPosId, virtualPosType, "1", cardHolder,
						creditCardNumber, cardExpiryMonth, cardExpiryYear,
						cardCvcNumber, ipAddress, paymentSignature.trim());
				return responseText;
			} catch (Exception e) {
				TlYukleActivity.this.requestInProgress = false;
				AppLogger.log(e.toString());
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Stops the animation, dismisses the dialog (which clears the card fields) and
			// re-enables the pay button before the reply is read.
			dialogAnimation.stop();
			messageDialog.dismiss();
			payButton.setClickable(true);
			String errorMessage = "";
			if ((!TlYukleActivity.this.requestInProgress)
					|| (result.toString().split("#").equals(null))) {
				errorMessage = "Bağlantı kurulamadı, Lütfen tekrar deneyin";
				Toast.makeText(TlYukleActivity.this.getApplicationContext(),
						errorMessage, Toast.LENGTH_LONG).show();
			} else {
				// The reply is read as at least three "#"-separated parts. Code "1" stores the
				// payment id from part 1 and the payment page address from part 2; any other code
				// shows part 2 as a toast and reads part 1 as a receipt number.
				String response[] = result.toString().split("#");
				String resultCode = response[0] + "-" + response[1] + "-"
						+ response[2];
				if (response[0].equals("1")) {

					sessionStore.setPaymentId(response[1]);
					sessionStore.setPaymentPageUrl(response[2]);
					sessionStore.setSessionId(platinCardNumberEdit.getText()
							.toString().replace(" ", ""));

					// Set to 0 so that, on return, the first touch re-bases the idle clock instead
					// of timing out.
					timeoutArmed = 0;

					if (launchedWithExtras) {

						Bundle bundle = new Bundle();
						bundle.putString("tl", "1");
						Intent intent = new Intent(getApplicationContext(),
								GuvenliOdemeActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);

					} else {

						Intent intent = new Intent(getApplicationContext(),
								GuvenliOdemeActivity.class);
						startActivity(intent);

					}

				} else {

					Toast.makeText(getApplicationContext(), response[2],
							Toast.LENGTH_LONG).show();

					// A positive receipt number stores the receipt and card number, opens the
					// receipt screen and finishes this one; zero or a negative value leaves only
					// the toast and keeps the form open.
					if (Integer.parseInt(response[1]) > 0) {

						sessionStore.setReceiptNo(response[1]);
						sessionStore.setSessionId(platinCardNumberEdit.getText()
								.toString().replace(" ", ""));

						timeoutArmed = 0;

						if (launchedWithExtras) {

							Bundle bundle = new Bundle();
							bundle.putString("tl", "1");
							Intent intent = new Intent(getApplicationContext(),
									DekontActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);

						} else {

							Intent intent = new Intent(getApplicationContext(),
									DekontActivity.class);
							startActivity(intent);

						}

						// Finishing here means back from the receipt screen does not return to
						// this form.
						TlYukleActivity.this.finish();

					}

				}
			}
		}
	}

	/**
	 * Sends the card number, formatted amount and device address to the limit-info call before any
	 * payment is made; its reply code picks between confirming, submitting directly and showing an
	 * info message.
	 */
	private class TopUpPrecheckTask extends AsyncTask {
		Dialog messageDialog;
		AnimationDrawable dialogAnimation;

		String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			messageDialog = new Dialog(TlYukleActivity.this);
			messageDialog.setTitle("");
			messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			messageDialog.setContentView(R.layout.dialog);
			messageDialog.getWindow()
					.setBackgroundDrawable(
							new android.graphics.drawable.ColorDrawable(
									android.graphics.Color.TRANSPARENT));
			messageDialog.setCanceledOnTouchOutside(false);
			messageDialog.setCancelable(false);
			ImageView dialogImageView = (ImageView) messageDialog
					.findViewById(R.id.dialogImage);
			dialogImageView.setBackgroundResource(R.drawable.loading);

			dialogAnimation = (AnimationDrawable) dialogImageView
					.getBackground();

			messageDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					dialogAnimation.start();

				}
			});

			messageDialog.show();

		}

		@Override
		protected String doInBackground(Object... params) {
			try {
				TlYukleActivity.this.requestInProgress = true;

				String cardNumber = platinCardNumberEdit.getText().toString()
						.replace(" ", "");

				String cardAmount = AppUtils.formatAmount(Double
						.valueOf(amountEdit.getText().toString()));

				DeviceInfo deviceInfo = new DeviceInfo();
				String ipAddress = deviceInfo.getInfo();

				topUpService = new PlatinCardService();
				responseText = topUpService.getLimitInfo(cardNumber, cardAmount,
						ipAddress);
				return responseText;
			} catch (Exception e) {
				TlYukleActivity.this.requestInProgress = false;
				AppLogger.log(e.toString());
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Dismisses the loading dialog and re-enables the pay button before the reply is read.
			messageDialog.dismiss();
			payButton.setClickable(true);
			String errorMessage = "";
			if ((!TlYukleActivity.this.requestInProgress)
					|| (result.toString().split("#").equals(null))) {
				errorMessage = "Bağlantı kurulamadı, Lütfen tekrar deneyin";
				Toast.makeText(TlYukleActivity.this.getApplicationContext(),
						errorMessage, Toast.LENGTH_LONG).show();
			} else {
				String resp[] = result.toString().split("#");
				// Example: "0#text" opens the confirm dialog with "text", "1#..." submits
				// immediately, and "2#text" shows "text" in the info dialog.
				if (Integer.parseInt(resp[0]) == 0) {
					showConfirmDialog(resp[1]);
				} else if (Integer.parseInt(resp[0]) == 1) {

					TopUpSubmitTask topUpSubmitTask = new TopUpSubmitTask();
					topUpSubmitTask.execute();
				} else {
					showInfoDialog(resp[1]);
				}
			}
		}
	}

}
