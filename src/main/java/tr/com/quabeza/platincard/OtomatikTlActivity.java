/*
 * Collects a cardholder name, card number, expiry, CVC, minimum and load amounts and an
 * Aktif/Pasif choice, checks them on the device, and submits them as an automatic payment order
 * through PlatinCardService on a background task. A touch dispatcher ends the session after three
 * idle minutes by clearing the SessionStore and bringing MainActivity forward. The back key has to
 * be pressed twice before the app goes to the home screen. While the user types, the card number
 * field regroups its digits into blocks of four. The submit task shows a looping loading dialog,
 * reads the field values in doInBackground, and onPostExecute parses the reply and empties the
 * form on success.
 */
package tr.com.quabeza.platincard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.DeviceInfo;
import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.SessionStore;

public class OtomatikTlActivity extends Activity {

	TextView guvenliCikis, talimatlar1, talimatlar2, baslik;
	LinearLayout cikisLayout;
	FrameLayout talimatlarimBut, talimatVerBut;
	Typeface black, bold, regular, semibold;
	AlphaAnimation buttonClick;
	EditText name, cardNo, month, year, cvcNo, minLimit, amount;
	String previousText;
	int deleteChecked;
	Spinner spinner;
	PlatinCardService service;
	/**
	 * Time in milliseconds of the last counted touch; the idle check measures the gap from this
	 * value.
	 */
	long ts = 0;
	/**
	 * Set to 0 when TalimatActivity is opened, so the next touch here resets ts before the idle
	 * test and time spent on that screen is not counted as idle; it is then set back to 1.
	 */
	int isFromTalimatlarimPage = 1;
	/**
	 * Set by the double-back exit; onRestart reads it to send a returning user to MainActivity.
	 */
	boolean cikisyaptimmi = false;
	/**
	 * Written by the background task and read in onPostExecute to tell a failed call from a
	 * completed one.
	 */
	public boolean hasConnection=false;
	SessionStore store = SessionStore.getInstance();
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only down, move and up events refresh or test the idle clock; other actions pass through
		// without touching ts.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE
				|| ev.getAction() == MotionEvent.ACTION_UP) {
				if (isFromTalimatlarimPage == 0) {
					ts = (new Date()).getTime();
					isFromTalimatlarimPage=1;
				}
				// session ends after three minutes without touch input
				if ((new Date()).getTime() - ts > 180000) {
					// The session is cleared before MainActivity is started, and CLEAR_TOP
					// finishes any activities above an existing MainActivity in the task.
					store.clear();
					// Restarts the clock, so the rest of this gesture does not end the session again.
					ts = new Date().getTime();
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					ts = (new Date()).getTime();
				}
		}
		// The event always goes on to the superclass, so the timeout check never consumes the
		// touch that expired the session.
		return super.dispatchTouchEvent(ev);

	}
	
	int backPressCount = 0;
	@Override
	public void onBackPressed() {
		// The first press only shows the toast and increments the counter; every later press takes
		// the exit branch.
		if (backPressCount >= 1) {
			cikisyaptimmi = true;
			store.clear();
			// ACTION_MAIN with CATEGORY_HOME moves the user to the home screen instead of
			// finishing, so this activity stays in its task; that is why onRestart checks
			// cikisyaptimmi.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
			backPressCount++;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otomatik_tl);


		// The idle clock starts when the screen is created.
		ts = (new Date()).getTime();
		isFromTalimatlarimPage = 1;
		
		talimatlarimBut = (FrameLayout) findViewById(R.id.talimatlarimBut);
		talimatVerBut = (FrameLayout) findViewById(R.id.talimatVerBut);
		bold = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
		black = Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
		regular = Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
		semibold = Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");
		spinner = (Spinner) findViewById(R.id.spinnerYuk);
		talimatlar1 = (TextView) findViewById(R.id.tlText3);
		talimatlar2 = (TextView) findViewById(R.id.tlTxt4);
		// Fades a view from full to half opacity; every click handler here plays this same
		// animation.
		buttonClick = new AlphaAnimation(1, 0.5f);
		baslik = (TextView) findViewById(R.id.Baslik);
		guvenliCikis = (TextView) findViewById(R.id.guvenliCikis);
		name = (EditText) findViewById(R.id.otoEdit1);
		cardNo = (EditText) findViewById(R.id.otoEdit2);
		month = (EditText) findViewById(R.id.otoEdit3);
		year = (EditText) findViewById(R.id.otoEdit4);
		cvcNo = (EditText) findViewById(R.id.otoedit5);
		minLimit = (EditText) findViewById(R.id.otoedit6);
		amount = (EditText) findViewById(R.id.otoedit7);

		talimatlar1.setTypeface(bold);
		talimatlar2.setTypeface(bold);
		baslik.setTypeface(black);
		guvenliCikis.setTypeface(semibold);
		name.setTypeface(regular);
		cardNo.setTypeface(regular);
		month.setTypeface(regular);
		year.setTypeface(regular);
		cvcNo.setTypeface(regular);
		minLimit.setTypeface(regular);
		amount.setTypeface(regular);

		// These labels are compared in doInBackground, where "Aktif" becomes "1" and anything else
		// "0", so they must keep matching that comparison.
		final String[] items = new String[] { "Aktif", "Pasif" };
		final ArrayAdapter<String> d = new ArrayAdapter<String>(this, R.layout.simple_sp, items);
		d.setDropDownViewResource(R.layout.spinner_text);
		spinner.setAdapter(d);

		talimatlarimBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(buttonClick);
				isFromTalimatlarimPage = 0;
				Intent intent = new Intent(getApplicationContext(), TalimatActivity.class);
				startActivity(intent);
			}
		});

		final ImageView backChevron = (ImageView) findViewById(R.id.backIcon);
		ImageView callIcon = (ImageView) findViewById(R.id.callIcon);
		backChevron.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(buttonClick);
				finish();
			}
		});
		callIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(buttonClick);
				AppUtils.callPhone(OtomatikTlActivity.this, store.getCallCenter());
			}
		});

		// groups the card number into blocks of four digits separated by spaces
		cardNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Becomes 0 if any space-separated part is longer than four characters, for
				// example "1234 56789"; the edit is then undone by restoring previousText.
				int groupsValid = 1;
				String text = cardNo.getText().toString();
				String[] textParts = text.split(" ");

				for (int b = 0; b < textParts.length; b++) {
					if (textParts[b].length() > 4) {
						groupsValid = 0;
					}
				}
				if (groupsValid != 0) {
					// The key listener is installed again on every change; it only flags a delete
					// key, so the next text change skips adding a space.
					cardNo.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_DEL) {
								deleteChecked = 1;
								return false;
							}
							return false;
						}
					});
					if (deleteChecked == 0) {
						// A space is added when the text reaches a block boundary: "1234" has
						// length 4 and (4+1)%5 is 0, giving "1234 "; "1234 5678" has length 9 and
						// 10%5 is 0. For "1234 5678 9012 3456" the split gives 4 parts, so no
						// space follows the last block.
						if (((cardNo.getText().length() + 1) % 5 == 0)) {
							String full = cardNo.getText().toString();
							String[] parts = full.split(" ");
							if (parts.length <= 3) {
								// setText calls onTextChanged again; the new length 5 gives 6%5 =
								// 1, so that nested call adds nothing.
								cardNo.setText(cardNo.getText() + " ");
								cardNo.setSelection(cardNo.getText().length());
							}
						}
						previousText = cardNo.getText().toString();
					} else {
						previousText = cardNo.getText().toString();
						// Resetting the flag limits the skip to the single change after a delete
						// key.
						deleteChecked = 0;
					}
				} else {
					cardNo.setText(previousText);
				}
			}
		});

		cikisLayout = (LinearLayout) findViewById(R.id.cikisLayout);
		cikisLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(buttonClick);
				// The exit button clears the session, then returns to MenuLoginActivity using
				// CLEAR_TOP.
				store.clear();
				Intent intent = new Intent(getApplicationContext(), MenuLoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		talimatVerBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(buttonClick);

				// Any empty field stops submission here with a toast, before any number is parsed.
				if (name.getText().length() == 0 || cardNo.getText().length() == 0 || month.getText().length() == 0
						|| year.getText().length() == 0 || cvcNo.getText().length() == 0
						|| minLimit.getText().length() == 0 || amount.getText().length() == 0) {
					Toast.makeText(getApplicationContext(), "Lütfen Boş Bırakmayınız!", Toast.LENGTH_SHORT).show();
				} else {

					// The expiry is compared with the current "MM/yyyy": month and four-digit year.
					DateFormat df = new SimpleDateFormat("MM/yyyy");
					String dateString = df.format(Calendar.getInstance().getTime());
					// datePart[0] is the current month and datePart[1] the four-digit year; the
					// two-digit year input gets "20" prefixed before it is compared.
					String[] datePart = dateString.split("/");

					// Spaces are removed before counting, so "1234 5678 9012 3456" counts as 16
					// digits.
					if (cardNo.getText().toString().replaceAll(" ", "").length() < 16) {
						Toast.makeText(getApplicationContext(), "Lütfen 16 haneli kart numaranızı giriniz!",
								Toast.LENGTH_SHORT).show();
					} else if (minLimit.getText().toString().equals(".")) {
						Toast.makeText(getApplicationContext(), "Lütfen asgari tutarı giriniz!", Toast.LENGTH_SHORT)
								.show();
					} else if (amount.getText().toString().equals(".")) {
						Toast.makeText(getApplicationContext(), "Lütfen yüklenecek tutarı giriniz!", Toast.LENGTH_SHORT)
								.show();
					} else if (Integer.parseInt(month.getText().toString()) > 12
							|| Integer.parseInt(month.getText().toString()) == 0
							|| Integer.parseInt("20" + year.getText().toString()) < Integer.parseInt(datePart[1])
							|| Integer.parseInt("20" + year.getText().toString()) == Integer.parseInt(datePart[1])
									&& Integer.parseInt(month.getText().toString()) < Integer.parseInt(datePart[0])) {
						// Reached when the month is outside 1 to 12 or the expiry comes before the
						// current month. Because && binds tighter than ||, the month comparison
						// applies only when the years are equal, so the current month itself
						// passes.
						Toast.makeText(getApplicationContext(), "Son kullanma tarihinizi kontrol ediniz!",
								Toast.LENGTH_SHORT).show();
					} else if (cvcNo.getText().length() < 3) {
						Toast.makeText(getApplicationContext(), "Lütfen 3 haneli CVC kodunuzu giriniz!",
								Toast.LENGTH_SHORT).show();
					} else {
						// A new task instance is needed for each submission, because an AsyncTask
						// can execute only once.
						new sendTalimatTask().execute();
					}
				}
			}
		});
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (cikisyaptimmi) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	/**
	 * Runs one submission: the dialog is set up on the UI thread, the service call runs in the
	 * background, and the result is handled back on the UI thread.
	 */
	private class sendTalimatTask extends AsyncTask {
		Dialog dialog;
		String response;
		AnimationDrawable frameAnimation;
		@Override
		protected String doInBackground(Object... params) {

			try {
				
				// Set true before the call and false in the catch, so onPostExecute treats an
				// exception or a null result as a connection failure.
				hasConnection=true;
				String cardId = store.getSessionId();
				String fullName = name.getText().toString();
				// Spaces added by the grouping watcher are removed, so the service receives the
				// bare digits.
				String fullCardNumber = cardNo.getText().toString().replace(" ", "");
				String fullMonth = month.getText().toString();
				String fullYear = year.getText().toString();
				String secureCode = cvcNo.getText().toString();
				String minAmount = minLimit.getText().toString();
				String fullAmount = amount.getText().toString();
				String active = spinner.getSelectedItem().toString();

				if (active.equals("Aktif")) {
					active = "1";
				} else {
					active = "0";
				}
				// The string from DeviceInfo.getInfo is passed to the service as its ipAddress
				// argument.
				DeviceInfo deviceInfo=new DeviceInfo();
				String ipAddress=deviceInfo.getInfo();
				service = new PlatinCardService();
				response = service.submitAutoPaymentOrder(cardId, fullName, fullCardNumber, fullMonth, fullYear,
						secureCode, minAmount, fullAmount, active, ipAddress);
				return response;

			} catch (Exception e) {
				hasConnection=false;
				AppLogger.log(e.toString());
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The animation is stopped and the dialog dismissed before either outcome is handled,
			// so the dialog closes on both paths.
			frameAnimation.stop();
			dialog.dismiss();
			if (!hasConnection || result==null) {
				Toast.makeText(getApplicationContext(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
			}else{
				String responseJsonString = result.toString();
				// The reply's first and last characters are dropped before parsing, so the JSON
				// object has to sit between exactly one leading and one trailing character.
				responseJsonString = responseJsonString.substring(1, responseJsonString.length() - 1);
				
				// Stays 0 if JSON parsing fails, which is then reported as a failed operation.
				int responseStatus = 0;		
				try {
					JSONObject jsonObj = new JSONObject(responseJsonString);
					responseStatus = Integer.parseInt(jsonObj.getString("Sonuc"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
				// Any positive "Sonuc" value counts as success; zero or a negative value shows the
				// failure toast.
				if (responseStatus > 0) {
					Toast.makeText(getApplicationContext(), "İşleminiz başarı ile gerçekleştirilmiştir.", Toast.LENGTH_LONG).show();
					// The fields are emptied only on success, so after a failure the user can
					// correct and resend the entries.
					name.setText("");
					cardNo.setText("");
					month.setText("");
					year.setText("");
					cvcNo.setText("");
					minLimit.setText("");
					amount.setText("");
					
				} else {
					Toast.makeText(getApplicationContext(), "İşlem başarısız!", Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(OtomatikTlActivity.this);
			dialog.setTitle("");
			// requestWindowFeature must be called before setContentView on the dialog, or the
			// window feature request fails.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.dialog);
			
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(false);
			
			ImageView image = (ImageView) dialog.findViewById(R.id.dialogImage);
		    image.setBackgroundResource(R.drawable.loading);
		    frameAnimation = (AnimationDrawable) image.getBackground();
		    
		    // The frame animation starts once the dialog is shown and is stopped again in
		    // onPostExecute.
		    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
		        @Override
		        public void onShow(DialogInterface dialog) {
		            frameAnimation.start();
		        }
		    });
			dialog.show();
		}

	}
}
