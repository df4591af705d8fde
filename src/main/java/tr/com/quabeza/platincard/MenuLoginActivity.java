/*
 * Runs the card login screen. It restores a saved card number into the input and groups typed
 * digits in fours, then checks the card number and six-digit PIN. It then runs one of three
 * background tasks against the card web service: login, person-info lookup, or password reset. A
 * successful login copies the response into the shared SessionStore singleton, saves the encoded
 * card number in preferences and opens LoggedActivity. While the activity is resumed, NFC
 * foreground dispatch sends tag discoveries back here through onNewIntent, and handleNfcIntent
 * turns the tag id into a hex session id before opening BakiyeActivity. Each task sets its public
 * *Active flag true in the background step and false on exception, and onPostExecute reads that
 * flag to tell a failed connection from a rejected or empty answer.
 */
package tr.com.quabeza.platincard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.model.CardDetails;
import tr.com.quabeza.platincard.model.PersonInfo;
import tr.com.quabeza.platincard.helper.TokenService;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.DeviceInfo;
import tr.com.quabeza.platincard.helper.CardNumberFormatter;
import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.HexUtils;
import tr.com.quabeza.platincard.helper.MenuItemAdapter;
import tr.com.quabeza.platincard.helper.SessionStore;

public class MenuLoginActivity extends Activity {

	/**
	 * Private "Kullanici" preferences; they hold the saved card number under "PlatinKartNo" and
	 * the "Bilgilendirme1"/"Bilgilendirme2" dialog choices.
	 */
	private SharedPreferences prefs;
	/**
	 * One editor is created in onCreate and reused for every write; each write here is followed by
	 * commit() so it reaches storage.
	 */
	SharedPreferences.Editor prefsEditor;
	protected NfcAdapter nfcAdapter;
	/**
	 * Relaunches this same activity with SINGLE_TOP, so a discovered tag arrives in onNewIntent
	 * instead of stacking a new instance.
	 */
	protected PendingIntent nfcPendingIntent;
	IntentFilter techFilter;
	Vibrator vibrator;
	AlphaAnimation clickAnimation;
	Typeface boldFont, regularFont, lightFont, semiboldFont;
	TextView loginLabel1, loginLabel2, loginLabel3, loginLabel4, loginLabel5;
	EditText cardNumberField, passwordField;
	FrameLayout loginButton, forgotPasswordButton, promoLayout;
	Gallery menuGallery;
	/**
	 * Last card-field text that passed the four-digits-per-group check; the watcher puts it back
	 * when a group grows past four characters.
	 */
	String previousCardText;
	/**
	 * Set to 1 by the key listener when DEL is pressed and cleared on the next text change, so no
	 * space is appended while deleting.
	 */
	int backspacePressed;
	/**
	 * Kept as a field because ForgotPasswordTask.onPostExecute has to dismiss it after the reset
	 * request finishes.
	 */
	Dialog forgotPasswordDialog;
	PlatinCardService apiService;
	/**
	 * Filled by PersonInfoTask; showForgotPasswordDialog reads characters up to index 9, so it
	 * needs at least 10 characters, and PersonInfoTask checks this before calling.
	 */
	String phoneNumber = "";
	/**
	 * Written on the AsyncTask worker thread and read in onPostExecute on the main thread; false
	 * there means the service call threw.
	 */
	public boolean pinLoginActive = false, personInfoActive = false, forgotPasswordActive = false;
	/**
	 * Process-wide session singleton shared with the activities started from here.
	 */
	SessionStore session = SessionStore.getInstance();
	/**
	 * Set by LoginTask's background step; LoginTask.onPostExecute reads this field rather than its
	 * result parameter.
	 */
	CardDetails loginResponse = null;
	PersonInfo personInfoResponse = null;
	private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Hides the soft keyboard from whichever view has focus and clears that focus; it does nothing
	 * when no view is focused.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
				activity.INPUT_METHOD_SERVICE);
		View currentFocusedView = activity.getCurrentFocus();
		if (currentFocusedView != null) {
			inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			currentFocusedView.clearFocus();
		}
	}

	/**
	 * The checkbox state at confirm time decides what is stored: checked writes "1", unchecked
	 * writes "0". onCreate shows this dialog again for any stored value other than "1".
	 */
	public void showNfcInfoDialog() {
		final Dialog dialog = new Dialog(MenuLoginActivity.this);
		dialog.setTitle("");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.nfcbilgilendirme1);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
		TextView title = (TextView) dialog.findViewById(R.id.bilgilendirmetxt1);
		TextView content = (TextView) dialog.findViewById(R.id.bilgilendirmetxt2);
		TextView note = (TextView) dialog.findViewById(R.id.bilgilendirmetxt3);
		TextView button = (TextView) dialog.findViewById(R.id.bilgilendirmetxt4);
		final CheckBox check = (CheckBox) dialog.findViewById(R.id.checkBox);
		title.setTypeface(boldFont);
		content.setTypeface(regularFont);
		note.setTypeface(semiboldFont);
		button.setTypeface(boldFont);
		FrameLayout confirmButton = (FrameLayout) dialog.findViewById(R.id.bildirimtamam);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Outside touches are disabled, so this button is the only path that records the
				// choice.
				if (check.isChecked()) {
					prefsEditor.putString("Bilgilendirme1", "1");
				} else {
					prefsEditor.putString("Bilgilendirme1", "0");
				}
				prefsEditor.commit();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Same pattern as showNfcInfoDialog but stored under "Bilgilendirme2". The settings button
	 * only dismisses the dialog and opens the system NFC settings, so it leaves the preference
	 * unchanged.
	 */
	public void showNfcSettingsDialog() {
		final Dialog dialog = new Dialog(MenuLoginActivity.this);
		dialog.setTitle("");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.nfcbilgilendirme2);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
		TextView title = (TextView) dialog.findViewById(R.id.bilgilendirmetxt1);
		TextView content = (TextView) dialog.findViewById(R.id.bilgilendirmetxt2);
		TextView note = (TextView) dialog.findViewById(R.id.bilgilendirmetxt3);
		TextView confirmButton = (TextView) dialog.findViewById(R.id.bilgilendirmetxt4);
		TextView settingsButton = (TextView) dialog.findViewById(R.id.bilgilendirmetxt5);
		final CheckBox check = (CheckBox) dialog.findViewById(R.id.checkBox2);
		title.setTypeface(boldFont);
		content.setTypeface(regularFont);
		note.setTypeface(semiboldFont);
		confirmButton.setTypeface(boldFont);
		settingsButton.setTypeface(boldFont);
		FrameLayout confirm = (FrameLayout) dialog.findViewById(R.id.bildirimtamam);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check.isChecked()) {
					prefsEditor.putString("Bilgilendirme2", "1");
				} else {
					prefsEditor.putString("Bilgilendirme2", "0");
				}
				prefsEditor.commit();
				dialog.dismiss();
			}
		});
		FrameLayout settings = (FrameLayout) dialog.findViewById(R.id.bildirimAyarlar);
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the system NFC settings screen so the user can switch NFC on; this
				// activity is paused meanwhile and re-enables dispatch in onResume.
				Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the dialog into the forgotPasswordDialog field so ForgotPasswordTask can close it
	 * later. Its confirm button starts the reset request.
	 */
	public void showForgotPasswordDialog() {
		forgotPasswordDialog = new Dialog(MenuLoginActivity.this);
		forgotPasswordDialog.setTitle("");
		forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		forgotPasswordDialog.setContentView(R.layout.sifremiunuttum);
		forgotPasswordDialog.setCanceledOnTouchOutside(false);
		forgotPasswordDialog.show();
		TextView title = (TextView) forgotPasswordDialog.findViewById(R.id.sifreutxt1);
		TextView phone = (TextView) forgotPasswordDialog.findViewById(R.id.sifreutxt2);
		TextView note = (TextView) forgotPasswordDialog.findViewById(R.id.sifreutxt3);
		TextView confirmButton = (TextView) forgotPasswordDialog.findViewById(R.id.sifreutxt4);
		TextView closeButton = (TextView) forgotPasswordDialog.findViewById(R.id.sifreutxt5);
		LinearLayout layout = (LinearLayout) forgotPasswordDialog.findViewById(R.id.sifreLayout1);
		// Masks the number, keeping the first three characters and the characters at index 8 and
		// 9, so "5321234567" becomes "(532) *** **67".
		phone.setText(String.format("(%s) *** **%s", phoneNumber.substring(0, 3), phoneNumber.substring(8, 10)));
		title.setTypeface(boldFont);
		phone.setTypeface(boldFont);
		note.setTypeface(lightFont);
		confirmButton.setTypeface(boldFont);
		closeButton.setTypeface(boldFont);
		FrameLayout confirm = (FrameLayout) forgotPasswordDialog.findViewById(R.id.sifreugonder);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				// An AsyncTask instance can be executed only once, so every tap builds a new task.
				ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask();
				forgotPasswordTask.execute();
			}
		});
		FrameLayout close = (FrameLayout) forgotPasswordDialog.findViewById(R.id.sifreuiptal);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				forgotPasswordDialog.dismiss();
			}
		});
	}

	/**
	 * Shows a confirmation that closes itself after 1000 ms; the Handler is created on the main
	 * thread, so the dismiss runs there.
	 */
	public void showPasswordSentDialog() {
		final Dialog dialog = new Dialog(MenuLoginActivity.this);
		dialog.setTitle("");
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sifremiunuttum2);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 1000);
	}

	/**
	 * Paired with enableNfcForegroundDispatch: Android requires dispatch to be turned off before
	 * the activity leaves the foreground, which onPause does here.
	 */
	@SuppressLint("NewApi")
	public void disableNfcForegroundDispatch() {
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	/**
	 * Only plain TAG_DISCOVERED intents are filtered, and dispatch is enabled only when an adapter
	 * exists and NFC is switched on.
	 */
	@SuppressLint("NewApi")
	public void enableNfcForegroundDispatch() {
		IntentFilter intentFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter[] intentFilters = new IntentFilter[]{intentFilter};
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, intentFilters, null);
		}
	}

	/**
	 * Acts only on TAG or TECH discovered actions, so other intents, such as the one that launched
	 * the activity, pass through with no effect.
	 */
	public void handleNfcIntent(Intent NfcIntent) {
		String action = NfcIntent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
			byte[] tagId = NfcIntent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
			// Gives a 100 ms vibration as feedback that the tag was read.
			vibrator.vibrate(100);
			Intent nfcIntent = new Intent(MenuLoginActivity.this, BakiyeActivity.class);
			// The tag id bytes go through an integer array into a hex string, which is stored as
			// the session id before the next activity starts.
			session.setSessionId(HexUtils.toHex(HexUtils.toIntegerArray(tagId)));
			startActivity(nfcIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_login);
		// Card number and dialog choices persist in these preferences between launches.
		prefs = getSharedPreferences("Kullanici", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		boldFont = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
		lightFont = Typeface.createFromAsset(getAssets(), "Fonts/light.ttf");
		semiboldFont = Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");
		loginButton = (FrameLayout) findViewById(R.id.girisBut);
		forgotPasswordButton = (FrameLayout) findViewById(R.id.sifreBut);
		promoLayout = (FrameLayout) findViewById(R.id.yaziVi);
		loginLabel1 = (TextView) findViewById(R.id.loginyazi1);
		loginLabel2 = (TextView) findViewById(R.id.loginyazi2);
		loginLabel3 = (TextView) findViewById(R.id.loginyazi3);
		loginLabel4 = (TextView) findViewById(R.id.loginyazi4);
		loginLabel5 = (TextView) findViewById(R.id.loginyazi5);
		cardNumberField = (EditText) findViewById(R.id.loginKart);
		passwordField = (EditText) findViewById(R.id.loginSifre);
		cardNumberField.setTypeface(regularFont);
		passwordField.setTypeface(regularFont);
		loginLabel1.setTypeface(lightFont);
		loginLabel2.setTypeface(lightFont);
		loginLabel3.setTypeface(regularFont);
		loginLabel4.setTypeface(boldFont);
		loginLabel5.setTypeface(boldFont);
		clickAnimation = new AlphaAnimation(1.0f, 0.5f);
		menuGallery = (Gallery) findViewById(R.id.menuGallery);
		MenuItemAdapter menuAdapter = new MenuItemAdapter(this, boldFont, lightFont);
		menuGallery.setAdapter(menuAdapter);
		// Starts the menu gallery on its second item.
		menuGallery.setSelection(1);
		// Numeric input combined with a password transformation gives a digits-only keypad with
		// masked characters.
		passwordField.setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
		int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
		// On displays 480 px wide or less the promo layout is hidden.
		if (deviceWidth <= 480) {
			promoLayout.setVisibility(View.GONE);
		}
		// Restores the saved card number. A 16-character value is used as is. Any other value is
		// decoded by stripping the random characters and then Base64-decoding, which reverses
		// LoginTask's encode-then-insert order. The result is shown only if it decodes to 16
		// characters.
		if (!prefs.getString("PlatinKartNo", "").equals("")) {
			if (prefs.getString("PlatinKartNo", "").length() == 16) {
				String cardText = prefs.getString("PlatinKartNo", "");
				String formattedCardText = CardNumberFormatter.groupByFour(cardText);
				// setText fires the card-field TextWatcher, which accepts this text because every
				// group is four digits.
				cardNumberField.setText(formattedCardText);
			} else {
				String decodedCardTextString = AppUtils.decodeBase64(AppUtils.removeRandomChars(prefs.getString("PlatinKartNo", "")));
				if (decodedCardTextString.length() == 16) {
					String formattedCardText = CardNumberFormatter.groupByFour(decodedCardTextString);
					cardNumberField.setText(formattedCardText);
				}
			}
		}
		// Position 0 opens AvantajlarActivity and position 1 opens TlYukleActivity, both with
		// "gelen" set to "0". Position 2 dials the session's call-center number. Other positions
		// do nothing. Each action runs 100 ms later through a Handler.
		menuGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, final int position,
									long arg3) {
				if (position == 0) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(getApplicationContext(), AvantajlarActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("gelen", "0");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}, 100);
				} else if (position == 1) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							Intent intent = new Intent(getApplicationContext(), TlYukleActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("gelen", "0");
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}, 100);
				} else if (position == 2) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							AppUtils.callPhone(MenuLoginActivity.this, session.getCallCenter());
						}
					}, 100);
				}
			}
		});
		// The TokenService is started only if it is not already running; onDestroy stops it.
		if (!AppUtils.isServiceRunning(this, TokenService.class)) {
			Intent iServiceMain = new Intent(this, TokenService.class);
			this.startService(iServiceMain);
		}
		ImageView facebook = (ImageView) findViewById(R.id.facebook);
		facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		ImageView twitter = (ImageView) findViewById(R.id.twitter);
		twitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		ImageView info = (ImageView) findViewById(R.id.info);
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				Intent myIntent1 = new Intent(getApplicationContext(), InfoActivity.class);
				startActivity(myIntent1);
			}
		});

		ImageView bys = (ImageView) findViewById(R.id.bys);
		bys.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				String url = "http://www.cardportal.example/";
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});
		LinearLayout KartBilg = (LinearLayout) findViewById(R.id.ly);
		KartBilg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard(MenuLoginActivity.this);
			}
		});
		// Keeps the card field in "dddd dddd dddd dddd" form as the user types.
		cardNumberField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				// Splits on spaces and rejects the edit if any group is longer than four
				// characters; split drops trailing empty strings, so "1234 " counts as one group.
				boolean flag = true;
				String[] separated = cardNumberField.getText().toString().split(" ");
				for (int i1 = 0; i1 < separated.length; i1++) {
					if (separated[i1].length() <= 4) {
					} else {
						flag = false;
					}
				}
				if (flag) {
					// The listener is replaced on every change. It returns false so DEL still
					// deletes text, and it only records that a backspace happened.
					cardNumberField.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_DEL) {
								backspacePressed = 1;
							}
							return false;
						}
					});
					if (backspacePressed == 0) {
						// Appends a space when length+1 is a multiple of five and at most three
						// groups exist. For example, "1234" (length 4, 5%5==0) becomes "1234 ",
						// and "1234 5678" (length 9) becomes "1234 5678 ". A full "1234 5678 9012
						// 3456" (length 19) has four groups, so no space is added.
						if((cardNumberField.getText().length() + 1) % 5 == 0 && cardNumberField.getText().toString().split(" ").length <= 3){
							// This setText re-enters onTextChanged. The nested call sees, for
							// example, length 5 (6%5!=0) and leaves the text alone, so the
							// recursion stops after one level.
							cardNumberField.setText(cardNumberField.getText() + " ");
							cardNumberField.setSelection(cardNumberField.getText().length());
						}
						previousCardText = cardNumberField.getText().toString();
					} else {
						previousCardText = cardNumberField.getText().toString();
						backspacePressed = 0;
					}
				} else {
					// Restores the last accepted text; this setText also re-enters the watcher,
					// which accepts the old text.
					cardNumberField.setText(previousCardText);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Forgot-password first needs at least 16 digits once spaces are removed. PersonInfoTask
		// then fetches the phone number, and only a usable number opens the reset dialog.
		forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				String cardText = cardNumberField.getText().toString();
				String cardNumberText = cardText.replaceAll(" ", "");
				if (cardNumberText.length() < 16) {
					Toast.makeText(getApplicationContext(), "Lütfen 16 haneli PlatinCard numaranızı giriniz!", Toast.LENGTH_SHORT).show();
				} else {
					new PersonInfoTask().execute();
				}
			}
		});
		// Login needs exactly 16 card digits and a 6-character PIN before the background login
		// runs.
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
				String cardNumberText = cardNumberField.getText().toString();
				String cardNumberTextWithoutSpace = cardNumberText.replaceAll(" ", "");
				if (cardNumberTextWithoutSpace.length() != 16) {
					Toast.makeText(getApplicationContext(), "Lütfen 16 haneli PlatinCard numaranızı giriniz!", Toast.LENGTH_SHORT).show();
				} else if (passwordField.getText().length() != 6) {
					Toast.makeText(getApplicationContext(), "Lütfen 6 haneli PlatinCard şifrenizi giriniz!", Toast.LENGTH_SHORT).show();
				} else {
					new LoginTask().execute();
				}
			}
		});
		LayoutInflater li = LayoutInflater.from(this);
		View detected = li.inflate(R.layout.nfcdetectedlayout, null);
		NfcManager nfcManager = (NfcManager) getBaseContext().getSystemService(Context.NFC_SERVICE);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// FLAG_MUTABLE is needed because the NFC system adds the tag extras to this PendingIntent
		// when it fires.
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

		// addDataType declares a checked MalformedMimeTypeException, which is rethrown unchecked
		// here.
		try {
			techFilter.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		// With NFC on, the info dialog shows unless "Bilgilendirme1" is "1", and the launching
		// intent is handled so a tag that opened the app is processed. With an adapter present but
		// NFC off, the settings dialog shows unless "Bilgilendirme2" is "1". Without an adapter
		// neither dialog appears.
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			if (prefs.getString("Bilgilendirme1", "").equals("")) {
				showNfcInfoDialog();
			} else if (!prefs.getString("Bilgilendirme1", "").equals("1")) {
				showNfcInfoDialog();
			}
			handleNfcIntent(getIntent());
		} else if(nfcAdapter != null) {
			if (prefs.getString("Bilgilendirme2", "").equals("")) {
				showNfcSettingsDialog();
			} else if (!prefs.getString("Bilgilendirme2", "").equals("1")) {
				showNfcSettingsDialog();
			}
		}
	}

	/**
	 * Stops the TokenService started in onCreate if it is still running.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (AppUtils.isServiceRunning(this, TokenService.class)) {
			this.stopService(new Intent(this, TokenService.class));
		}
	}

	/**
	 * Because of the SINGLE_TOP pending intent, tags discovered while this activity is on top
	 * arrive here.
	 */
	@Override
	public void onNewIntent(Intent NfcIntent) {
		handleNfcIntent(NfcIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		disableNfcForegroundDispatch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableNfcForegroundDispatch();
	}


	/**
	 * Looks up the person's details for the entered card so the password-reset dialog can show a
	 * masked phone number.
	 */
	private class PersonInfoTask extends AsyncTask<Void, Void, PersonInfo> {
		Dialog progressDialog;
		AnimationDrawable loadingAnimation;

		/**
		 * Shows a modal loading dialog; its frame animation can only start once the dialog is
		 * shown, so it starts in the show listener.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new Dialog(MenuLoginActivity.this);
			progressDialog.setTitle("");
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.setCanceledOnTouchOutside(false);
			ImageView loadingImage = (ImageView) progressDialog.findViewById(R.id.dialogImage);
			loadingImage.setBackgroundResource(R.drawable.loading);
			loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
			progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					loadingAnimation.start();
				}
			});
			progressDialog.show();
		}

		/**
		 * Sends the space-free card number and the device's ANDROID_ID to getPersonInfo; the
		 * result is returned only when a phone number is present, otherwise null.
		 */
		protected PersonInfo doInBackground(Void... params) {
			PersonInfo response = null;
			try {
				personInfoActive = true;
				String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				String cardNumber = cardNumberField.getText().toString().replace(" ", "");
				apiService = new PlatinCardService();
				personInfoResponse = apiService.getPersonInfo(cardNumber, androidId);
				if ((personInfoResponse != null) && (personInfoResponse.getPhone() != null)) {
					response = personInfoResponse;
				}
			} catch (Exception e) {
				personInfoActive = false;
				AppLogger.log(e.toString());
				e.printStackTrace();
				response = null;
			}
			return response;
		}

		/**
		 * Outcomes: an exception gives the connection toast, a null result gives the "could not
		 * reach" toast, and a phone shorter than 10 characters asks the user to update it.
		 * Otherwise the phone is stored and the reset dialog opens.
		 */
		protected void onPostExecute(final PersonInfo result) {
			Toast toast;
			loadingAnimation.stop();
			progressDialog.dismiss();
			if (personInfoActive) {
				if (result != null) {
					// Read from the field set in doInBackground, which is the same object as
					// result on this path.
					phoneNumber = personInfoResponse.getPhone();
					if (phoneNumber.length() >= 10) {
						showForgotPasswordDialog();
						return;
					} else {
						toast = Toast.makeText(MenuLoginActivity.this, "Lütfen, telefon numaranızı güncelleyiniz!", Toast.LENGTH_LONG);
					}
				} else {
					toast = Toast.makeText(MenuLoginActivity.this, "Bilgilerinize ulaşılamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG);
				}
			} else {
				toast = Toast.makeText(MenuLoginActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG);
			}
			toast.show();
		}

	}
	/**
	 * Raw AsyncTask whose result is the service's reply string, or null when the call threw.
	 */
	private class ForgotPasswordTask extends AsyncTask{
		Dialog progressDialog;
		AnimationDrawable loadingAnimation;
		String result = "";

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new Dialog(MenuLoginActivity.this);
			progressDialog.setTitle("");
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.setCanceledOnTouchOutside(false);
			ImageView loadingImage = (ImageView) progressDialog.findViewById(R.id.dialogImage);
			loadingImage.setBackgroundResource(R.drawable.loading);
			loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
			progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					loadingAnimation.start();
				}
			});
			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				forgotPasswordActive = true;
				String cardNumber = cardNumberField.getText().toString().replace(" ", "");
				apiService = new PlatinCardService();
				result = apiService.forgotPassword(cardNumber, new DeviceInfo().getInfo());
			}
			catch (Exception e) {
				forgotPasswordActive = false;
				AppLogger.log(e.toString());
				e.printStackTrace();
				return null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			Toast toast;
			loadingAnimation.stop();
			progressDialog.dismiss();
			if (forgotPasswordActive) {
				if (result != null) {
					String [] resetResult = result.toString().split("#");
					if(resetResult[0].equals("0")){
						forgotPasswordDialog.dismiss();
					} else {
						forgotPasswordDialog.dismiss();
						showPasswordSentDialog();
					}
					toast = Toast.makeText(MenuLoginActivity.this, resetResult[1], Toast.LENGTH_LONG);
				} else {
					return;
				}
			} else {
				toast = Toast.makeText(MenuLoginActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG);
			}
			toast.show();
		}
	}

	/**
	 * Sends card number and PIN to the login service and, on acceptance, fills the session and
	 * moves to LoggedActivity.
	 */
	private class LoginTask extends AsyncTask<Void, Void, CardDetails> {
		AnimationDrawable loadingAnimation;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new Dialog(MenuLoginActivity.this);
			progressDialog.setTitle("");
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			progressDialog.setCanceledOnTouchOutside(false);
			ImageView loadingImage = (ImageView) progressDialog.findViewById(R.id.dialogImage);
			loadingImage.setBackgroundResource(R.drawable.loading);
			loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

			progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					loadingAnimation.start();
				}
			});
			progressDialog.show();

		}
		@Override
		protected CardDetails doInBackground(Void... params) {
			CardDetails response = null;
			try {
				apiService = new PlatinCardService(); 
				pinLoginActive = true;
				String cardNumber = cardNumberField.getText().toString().replace(" ", "");
				String pinNumber = passwordField.getText().toString();
				loginResponse = apiService.login(cardNumber, pinNumber);
				if((loginResponse!= null) && (loginResponse.getLoginPermission()!= null) && !loginResponse.getLoginPermission().equals("")){
					response = loginResponse;
				}
			} catch (Exception e) {
				pinLoginActive = false;
				response = null;
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(final CardDetails result) {
			Toast toast;
			loadingAnimation.stop();
			progressDialog.dismiss();
			if (pinLoginActive) {
				if (loginResponse != null) {
					if((loginResponse.getLoginPermission()!=null) && !loginResponse.getLoginPermission().equals("")){
						String [] loginPermission = loginResponse.getLoginPermission().split("#");
						String [] appActive = loginResponse.getAppActive().split("#");
						if(loginPermission[0].equals("0")){
							toast = Toast.makeText(getApplicationContext(), loginPermission[1], Toast.LENGTH_LONG);
						} 
						else if(appActive[0].equals("0")){
							toast = Toast.makeText(MenuLoginActivity.this, appActive[1], Toast.LENGTH_LONG);
						}
						else {
							// Copies every response field the later screens use into the shared
							// session. The login card number is stored as typed, with spaces.
							session.setNotificationsEnabled(true);
							session.setSessionId(loginResponse.getCardNumber());
							session.setMaskedCardNumber(loginResponse.getMaskedCardNumber());
							session.setLoginCardNumber(cardNumberField.getText().toString());
							session.setPassword(passwordField.getText().toString());
							session.setHolderName(loginResponse.getHolderName());
							session.setCardType(loginResponse.getCardType());
							session.setPhoneNumber(loginResponse.getPhoneNumber());
							session.setEmail(loginResponse.getEmail());
							session.setVirtualPosId(loginResponse.getSpentAmount());
							session.setCallCenter(loginResponse.getCallCenter());
							session.setLoginMinTopUpAmount(loginResponse.getMinTopUpAmount());
							session.setBalance(loginResponse.getBalance());
							session.setLoginVirtualPosId(loginResponse.getVirtualPosId());
							session.setLoadedAmount(loginResponse.getLoadedAmount());
							session.setEarnedAmount(loginResponse.getEarnedAmount());
							session.setCreditAmount(loginResponse.getCreditAmount());
							session.setLastLogin(loginResponse.getLastLogin());
							session.setStatementPeriods(loginResponse.getStatementPeriods());
							session.setVirtualPosType(loginResponse.getVirtualPosType());
							session.setPersonInfo(loginResponse.getPersonInfo());
							String cardNumberx = cardNumberField.getText().toString().replaceAll(" ", "");
							// Saved as Base64 with random characters inserted; onCreate reverses
							// this with removeRandomChars followed by decodeBase64.
							String encDecCard = AppUtils.insertRandomChars(AppUtils.encodeBase64(cardNumberx));
							prefsEditor.putString("PlatinKartNo", encDecCard);
							prefsEditor.commit();
							// Clears the PIN so it is not left in the field when the user returns
							// to this screen.
							passwordField.setText("");
							Intent login = new Intent(MenuLoginActivity.this, LoggedActivity.class);
							startActivity(login);
							return;
						}
					} else {
						toast = Toast.makeText(MenuLoginActivity.this, "Bilgileriniz hatalı!", Toast.LENGTH_LONG);
					}
				} else {
					// A null response while the call did not throw means the credentials were
					// rejected rather than the connection failing.
					toast = Toast.makeText(MenuLoginActivity.this, "Bilgileriniz hatalı!", Toast.LENGTH_LONG);
				}
			} else {
				toast = Toast.makeText(MenuLoginActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG);
			}
			toast.show();
		}
	}
}
