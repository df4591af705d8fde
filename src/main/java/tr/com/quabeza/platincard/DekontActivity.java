/*
 * Shows the details of one receipt, fetched from the remote service using the receipt number and
 * session id held in the shared session singleton. onCreate loads fonts, binds the views and wires
 * the back, call and logout buttons. It then starts ReceiptLoadTask. That task shows a spinner
 * dialog, fetches the receipt on a worker thread, and in onPostExecute either fills the text views
 * or shows a message and closes the screen. The loaded flag and receipt field carry the background
 * result to the UI thread. Clearing the session on idle timeout, logout or a second back press
 * ends the login for every screen that reads it.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.MoneyFormatter;
import tr.com.quabeza.platincard.helper.SessionStore;
import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.model.Receipt;

public class DekontActivity extends Activity{
    /**
     * Set to true when the background fetch starts and back to false if it throws; onPostExecute
     * uses it to choose between showing data and the connection-error message.
     */
    public boolean loaded = false;
    PlatinCardService apiClient;
    /**
     * Written by the background task and read in onPostExecute; stays null until a fetch returns a
     * receipt.
     */
    Receipt receipt = null;
	TextView receiptNoLabel, receiptNoValue, dateLabel, dateValue, payeeLabel, payeeValue, descriptionLabel, descriptionValue, amountValue, amountLabel, titleView, logoutView;
	Typeface boldFont, blackFont, regularFont, semiboldFont;
	LinearLayout logoutLayout;
	AlphaAnimation clickAnimation;
    SessionStore session = SessionStore.getInstance();
    /**
     * Counts back presses: the first one only shows a hint, and any press after that leaves,
     * because the counter is never reset.
     */
    int backPressCount = 0;
    /**
     * Set when the second back press sends the app to the home screen; onRestart checks it to
     * reroute on return.
     */
    boolean leaving = false;
    
    /**
     * When 0, the next touch restarts the idle clock before measuring, so the gap is taken from
     * that touch rather than from an older time.
     */
    int idleFlag = 1;
    /**
     * Wall-clock milliseconds of the last counted touch; onCreate seeds it so the first touch
     * measures from when the screen was created.
     */
    long lastTouchTime;
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent)
    {
        // Only down, move and up count as activity; other actions such as cancel skip the clock
        // and go straight to normal dispatch.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (idleFlag == 0) {
                    lastTouchTime = new Date().getTime();
                    idleFlag = 1;
                }
                // Example: last touch at 0 ms and this touch at 200000 ms gives diff 200000, above
                // the 180000 limit, so the session ends; at 170000 only the clock moves forward.
                long currentTime = new Date().getTime();
                long diff = currentTime-lastTouchTime;
                // More than three minutes idle: end the session and go back to the main screen
                if(diff> (1000*60*3))
                {
                    session.clear();
                    // Restarts the clock, so the rest of this gesture does not end the session again.
                    lastTouchTime = new Date().getTime();
                    // With CLEAR_TOP, if MainActivity is already in the back stack, this screen
                    // and everything above that instance are finished.
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }else
                    lastTouchTime = new Date().getTime();
                break;
        }

        // The event is passed on in every case, so the touch that triggered the timeout still
        // reaches this screen's views.
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed()
    {
        if(backPressCount>=1){

            leaving = true;
            session.clear();
            // A MAIN intent with the HOME category opens the launcher, sending the app to the
            // background without finishing this activity; NEW_TASK is set because the launcher
            // runs in its own task.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else{
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dekont);
        lastTouchTime = new Date().getTime();
        idleFlag = 1;

		// The typefaces are read from the assets each time the screen is created, and the views
		// below must be bound before they get them.
		boldFont = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
		blackFont = Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
		semiboldFont = Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");


		logoutLayout = (LinearLayout) findViewById(R.id.cikisLayout);
		receiptNoLabel = (TextView) findViewById(R.id.dekonttxt1);
		receiptNoValue = (TextView) findViewById(R.id.dekonttxt2);
		dateLabel = (TextView) findViewById(R.id.dekonttxt3);
		dateValue = (TextView) findViewById(R.id.dekonttxt4);
		payeeLabel = (TextView) findViewById(R.id.dekonttxt5);
		payeeValue = (TextView) findViewById(R.id.dekonttxt6);
		descriptionLabel = (TextView) findViewById(R.id.dekonttxt9);
		descriptionValue = (TextView) findViewById(R.id.dekonttxt10);
		amountLabel = (TextView) findViewById(R.id.dekonttxt15);
		amountValue = (TextView) findViewById(R.id.dekonttxt16);
		titleView = (TextView) findViewById(R.id.Baslik);
		logoutView = (TextView) findViewById(R.id.guvenliCikis);
		 // One animation is shared by all three buttons; it fades the tapped view to half opacity
		 // as tap feedback.
		 clickAnimation = new AlphaAnimation(1.0f, 0.5f);
		
		
		
		titleView.setTypeface(blackFont);
		receiptNoLabel.setTypeface(boldFont);
		receiptNoValue.setTypeface(regularFont);
		dateLabel.setTypeface(boldFont);
		dateValue.setTypeface(regularFont);
		payeeLabel.setTypeface(boldFont);
		payeeValue.setTypeface(regularFont);
		descriptionLabel.setTypeface(boldFont);
		descriptionValue.setTypeface(regularFont);
		amountLabel.setTypeface(boldFont);
		amountValue.setTypeface(regularFont);
		logoutView.setTypeface(semiboldFont);

		// Any extras on the launching intent hide the logout row; their contents are not read.
		Bundle extras = getIntent().getExtras();

		if(extras!=null)
		{
			logoutLayout.setVisibility(View.GONE);
		}

		ImageView backIcon = (ImageView) findViewById(R.id.backIcon);
        ImageView callIcon = (ImageView) findViewById(R.id.callIcon);

		backIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
                // Going back only closes this screen and leaves the session intact.
                DekontActivity.this.finish();

			}});
        callIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // The number to dial comes from the session, so it needs a logged-in session to be
                // meaningful.
                AppUtils.callPhone(DekontActivity.this, DekontActivity.this.session.getCallCenter());
            }
        });
        logoutLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // The session is cleared before navigating, so the login screen opens with no
                // stale session id.
                DekontActivity.this.session.clear();
                Intent mainIntent = new Intent(getApplicationContext(), MenuLoginActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DekontActivity.this.startActivity(mainIntent);

            }
        });

        // Started last, after every view is bound, because onPostExecute writes into those views.
        new ReceiptLoadTask().execute();
	}
	
	@Override
	public void onRestart()
	{
	    super.onRestart();
	    // True only after a second back press cleared the session; returning to the app then opens
	    // MainActivity instead of this receipt.
	    if(leaving){

            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);           
        }
	}




    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so the network call stays off the main thread.
     */
    private class ReceiptLoadTask extends AsyncTask<Void, Void, Receipt> {
        Dialog progressDialog;
        AnimationDrawable spinner;

        @Override
        protected Receipt doInBackground(Void... params) {
            Receipt r = null;

            try {
                // Set before the call so that any exception below can flip it to false; if the
                // service returns without throwing, it stays true even when the receipt is null.
                loaded = true;

                // Both values must already be in the session from an earlier screen; this task
                // does not check them.
                String receiptNo = session.getReceiptNo();
                String sessionId = session.getSessionId();
                apiClient = new PlatinCardService();

                // The result goes into the activity field, and r copies it so the same object is
                // also passed to onPostExecute.
                receipt = apiClient.getReceipt(sessionId, receiptNo);

                r = DekontActivity.this.receipt;
            } catch (Exception e) {
                loaded = false;
                AppLogger.log(e.toString());
                e.printStackTrace();
            }

            return r;
        }

        @Override
        protected void onPostExecute(Receipt receipt) {
            // The spinner and dialog always exist here, because onPreExecute runs before the
            // background work.
            spinner.stop();
            progressDialog.dismiss();

            if (loaded) {
                // A receipt without a number is treated like no receipt: a message shows, then the
                // screen closes.
                if(DekontActivity.this.receipt != null && DekontActivity.this.receipt.getReceiptNo()!=null){
                    receiptNoValue.setText(DekontActivity.this.receipt.getReceiptNo());
                    dateValue.setText(DekontActivity.this.receipt.getDate());
                    payeeValue.setText(DekontActivity.this.receipt.getPayeeName());
                    descriptionValue.setText(DekontActivity.this.receipt.getDescription());
                    // getAmount must be a numeric string with a dot as the decimal separator.
                    // Double.valueOf throws on null or any other format, and nothing here catches
                    // it.
                    MoneyFormatter formatter = new MoneyFormatter(Double.valueOf(DekontActivity.this.receipt.getAmount() ));
                    amountValue.setText(formatter.format() + " TL");
                } else {
                    // Reached when the fetch did not throw but returned no receipt or one without
                    // a number.
                    Toast.makeText(DekontActivity.this, "Dekont bilgilerine erişilemedi.", Toast.LENGTH_LONG).show();
                    DekontActivity.this.finish();
                }

            } else {
                // Reached when the fetch threw.
                Toast.makeText(DekontActivity.this, "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
                DekontActivity.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog has no title and a transparent window background so only the animated
            // image shows, and touches outside it do not close it.
            progressDialog = new Dialog(DekontActivity.this);
            progressDialog.setTitle("");
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCanceledOnTouchOutside(false);
            ImageView img = (ImageView) progressDialog.findViewById(R.id.dialogImage);
            img.setBackgroundResource(R.drawable.loading);
            spinner = (AnimationDrawable) img.getBackground();
            // The frame animation starts from onShow, once the dialog window is attached, rather
            // than right after it is created.
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    spinner.start();
                }
            });
            progressDialog.show();
        }
    }
}
