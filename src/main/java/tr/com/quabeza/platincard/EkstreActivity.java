/*
 * Lists this card's transactions for the current month and opens a detail dialog when a row is
 * tapped. onCreate loads fonts, binds views, wires the buttons and list taps, and then starts
 * StatementLoadTask. That task builds a year-month period, fetches a JSON array for it on a worker
 * thread, and parses it into the statement field. onPostExecute either closes the screen with a
 * message or attaches a StatementAdapter. The adapter and showDetail both read statement directly,
 * so they work only after a load has succeeded. The idle timeout, double back press and logout
 * clear the shared session singleton as they do on the receipt screen.
 */
package tr.com.quabeza.platincard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.MoneyFormatter;
import tr.com.quabeza.platincard.helper.SessionStore;
import tr.com.quabeza.platincard.parser.TransactionJsonParser;
import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.model.TransactionList;

public class EkstreActivity extends Activity {
    /**
     * Set to true when loading starts and back to false if the background work throws;
     * onPostExecute reads it together with the returned list.
     */
    public boolean loaded = false;
    PlatinCardService apiClient;
    /**
     * Filled by the background task and read by the adapter and showDetail on every call; it stays
     * null until a parse succeeds.
     */
    TransactionList statement;
    ListView statementList;
    TextView dateView, amountView, titleView, logoutView;
    Typeface boldFont, blackFont, regularFont, semiboldFont;
    LinearLayout logoutLayout;
    AlphaAnimation clickAnimation;
    SessionStore session = SessionStore.getInstance();
    /**
     * The first back press only shows a hint; the counter never resets, so every later press
     * leaves.
     */
    int backPressCount = 0;
    /**
     * Marks that the second back press sent the app home with the session cleared; onRestart
     * reroutes to MainActivity when it is set.
     */
    boolean leaving = false;

    /**
     * When 0, the next touch restarts the idle clock before the gap is measured.
     */
    int idleFlag = 1;
    /**
     * Milliseconds of the last counted touch, seeded in onCreate so the first touch measures from
     * screen creation.
     */
    long lastTouchTime;
    
    /**
     * Builds a modal dialog for the transaction at position, which is a list index from the row
     * tap and points into the same list the adapter shows.
     */
    public void showDetail(int position){
        
        final Dialog dialog = new Dialog(EkstreActivity.this);
        dialog.setTitle("");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ekstredialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        
        TextView tv = (TextView)dialog.findViewById(R.id.textView);
        TextView tv1 = (TextView)dialog.findViewById(R.id.textView2);
        TextView tv2 = (TextView)dialog.findViewById(R.id.textView3);
        TextView tv3 = (TextView)dialog.findViewById(R.id.textView4);
        TextView tv4 = (TextView)dialog.findViewById(R.id.textView5);
        TextView tv6 = (TextView)dialog.findViewById(R.id.textView7);
        TextView tv7 = (TextView)dialog.findViewById(R.id.textView9);
        TextView tv8 = (TextView)dialog.findViewById(R.id.textView10);
        TextView tv9 = (TextView)dialog.findViewById(R.id.textView11);
        
        // Bold views act as the fixed captions and regular views as the values; the captions keep
        // their layout text and only get a font.
        tv.setTypeface(boldFont);
        tv1.setTypeface(boldFont);
        tv2.setTypeface(regularFont);
        tv3.setTypeface(regularFont);
        tv4.setTypeface(boldFont);
        tv6.setTypeface(regularFont);
        tv7.setTypeface(boldFont);
        tv8.setTypeface(regularFont);
        tv9.setTypeface(boldFont);
        
        // Each getter is read fresh from statement, so the dialog shows whatever the field holds
        // when the row is tapped.
        tv2.setText(statement.getTransactions().get(position).getDate());
        tv6.setText(statement.getTransactions().get(position).getType());
        tv8.setText(statement.getTransactions().get(position).getDescription());
        // The comma is turned into a dot before parsing: "125,40" becomes "125.40" and parses to
        // 125.4. A value with more than one separator, or a null one, makes Double.valueOf throw,
        // and nothing here catches it.
        MoneyFormatter formatter = new MoneyFormatter(Double.valueOf(statement.getTransactions().get(position).getAmount().replaceAll("\\,", "\\.")));
        tv3.setText(formatter.format() + " TL");
        
        
        // Because touches outside the dialog do not dismiss it, this frame and the back key are
        // the ways to close it.
        FrameLayout closeBtn = (FrameLayout)dialog.findViewById(R.id.kapatFrame);
        closeBtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                dialog.dismiss();
            }            
        });
        
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent)
    {
        // Only down, move and up events count as activity; any other action goes straight to
        // normal dispatch.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (idleFlag == 0) {
                    lastTouchTime = new Date().getTime();
                    idleFlag = 1;
                }
                // Example: a gap of 190000 ms exceeds 3 × 60 × 1000 = 180000, so the session is
                // cleared; a gap of 120000 only moves the clock forward.
                long currentTime = new Date().getTime();
                long diff = currentTime-lastTouchTime;
                // More than three minutes idle: end the session and go back to the main screen
                if(diff> (1000*60*3))
                {
                    session.clear();
                    // Restarts the clock, so the rest of this gesture does not end the session again.
                    lastTouchTime = new Date().getTime();
                    // CLEAR_TOP finishes this screen and anything above an existing MainActivity
                    // in the back stack.
                    Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mainIntent);
                }else
                    lastTouchTime = new Date().getTime();
                break;
        }

        // The event is always passed on, so a touch that triggers the timeout still reaches the
        // views.
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed()
    {
        if(backPressCount>=1){
            leaving = true;
            session.clear();
            // The launcher intent moves the app to the background without finishing this activity,
            // which is why onRestart later checks leaving.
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
		setContentView(R.layout.activity_ekstre);
        // The idle clock starts when the screen is created.
        lastTouchTime = new Date().getTime();
        idleFlag = 1;


		boldFont = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
		blackFont = Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
		semiboldFont = Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");

		statementList = (ListView)findViewById(R.id.ekstrelistView);
		dateView = (TextView)findViewById(R.id.tarih);
		amountView = (TextView)findViewById(R.id.tutar);
		titleView = (TextView)findViewById(R.id.Baslik);
		logoutView = (TextView)findViewById(R.id.guvenliCikis);

		dateView.setTypeface(boldFont);
		amountView.setTypeface(boldFont);
		titleView.setTypeface(blackFont);
		logoutView.setTypeface(semiboldFont);
		// A single animation instance gives fade-to-half feedback on every button.
		clickAnimation = new AlphaAnimation(1.0f, 0.5f);


       ImageView backIcon = (ImageView) findViewById(R.id.backIcon);
       ImageView callIcon = (ImageView) findViewById(R.id.callIcon);

		backIcon.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				v.startAnimation(clickAnimation);
                EkstreActivity.this.finish();
			}});

        callIcon.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                AppUtils.callPhone(EkstreActivity.this, EkstreActivity.this.session.getCallCenter());
            }
        });
        // The tapped row's position is passed straight to showDetail as an index into statement.
        statementList.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetail(position);
            }
        });

		// Unlike the receipt screen, this logout row is not hidden based on intent extras.
		logoutLayout = (LinearLayout) findViewById(R.id.cikisLayout);
		logoutLayout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
                v.startAnimation(clickAnimation);
                // The session is cleared first, so the login screen starts without the old session
                // id.
                session.clear();
				Intent mainIntent = new Intent(getApplicationContext(), MenuLoginActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				
			}});

		// Started after every view and listener is bound, because onPostExecute attaches the
		// adapter to statementList.
		new StatementLoadTask().execute();
	}
	@Override
	public void onRestart()
	{
	    super.onRestart();
	    if(leaving){
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);           
        }
	}


	/**
	 * onPreExecute shows the spinner on the UI thread, doInBackground fetches and parses on a
	 * worker thread, and onPostExecute validates the result and fills the list.
	 */
	private class StatementLoadTask extends AsyncTask<Void, Void, TransactionList> {
		Dialog progressDialog;
		AnimationDrawable spinner;

		@Override
		protected TransactionList doInBackground(Void... params) {
            TransactionList t = null;

            try {
                // Set before the network call so that an exception can flip it to false; parse
                // errors caught further down leave it true.
                loaded = true;

                // The period is the device's current month as a four-digit year and a two-digit
                // month, so only this month's transactions are requested.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                String d = formatter.format(Calendar.getInstance().getTime());
                String sessionId = session.getSessionId();
                apiClient = new PlatinCardService();

                // This network call runs on the worker thread and needs a session id set by an
                // earlier login.
                String response = apiClient.getAccountStatement(sessionId, d);


                // The response is a bare array; wrap it so it can be parsed as an object
                JSONObject json = null;
                try {
                    // A wrapping failure is only printed; json stays null and is still handed to
                    // the parser.
                    json = new JSONObject("{\"data\":" + response + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // A JSONException from the parser is only printed, leaving statement
                    // unchanged; on a first load it stays null, so t is null and onPostExecute
                    // shows the connection message.
                    statement = TransactionJsonParser.parse(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both t and the field hold the same list; the adapter later reads the field, not
                // this return value.
                t = statement;
            } catch (Exception e) {
                loaded = false;
                AppLogger.log(e.toString());
                e.printStackTrace();
            }

            return t;
		}

		@Override
		protected void onPostExecute(TransactionList transaction) {
			// The spinner and dialog always exist here, because onPreExecute created them before
			// the background work.
			spinner.stop();
			progressDialog.dismiss();

			// This covers both a thrown exception and a load that finished without a parsed list;
			// either way the screen closes.
			if(!loaded || transaction == null)
			{
				Toast.makeText(getApplicationContext(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
				EkstreActivity.this.finish();
				return;
			}
			// An empty month gets its own message and also closes the screen, so the adapter is
			// never built for zero rows.
			if(transaction.getTransactions().size() == 0)
			{
				Toast.makeText(getApplicationContext(), "Bu döneme ait harcamanız bulunmamaktadır!", Toast.LENGTH_LONG).show();
				EkstreActivity.this.finish();
				return;
			}
			
			// The adapter is created only after these checks, because getCount dereferences
			// statement.
			StatementAdapter adapter = new StatementAdapter(EkstreActivity.this);
			statementList.setAdapter(adapter);
			
	}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new Dialog(EkstreActivity.this);
			progressDialog.setTitle("");
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.setCanceledOnTouchOutside(false);
			// The animated image is the dialog's only content; its frame animation is the loading
			// indicator.
			ImageView img = (ImageView)progressDialog.findViewById(R.id.dialogImage);
	        img.setBackgroundResource(R.drawable.loading);
	        spinner =(AnimationDrawable)img.getBackground();
	        // The animation starts once the dialog is shown and its window is attached.
	        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					
					spinner.start();
				}});
	        progressDialog.show();		
}
	}
	
	/**
	 * Binds each transaction in statement to a row with its date and amount. getItem and getItemId
	 * both return the position, so rows are identified only by their index.
	 */
	public class StatementAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		
		public StatementAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			}

		@Override
		public int getCount() {
			// The count is read from the live field on every call, so the list always reflects
			// what statement currently holds.
			return statement.getTransactions().size();
		}

		@Override
		public Object getItem(int position) {
			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused when the list supplies one; a new row is inflated with no
			// parent, so the row layout's root layout params are not applied.
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.hesapekstreitem, null);
			}
			
			TextView itemDate = (TextView)convertView.findViewById(R.id.itemTarih);
			TextView itemAmount = (TextView)convertView.findViewById(R.id.itemTutar);
			
			
			// Fonts are set on every bind, so recycled rows also get them.
			itemDate.setTypeface(regularFont);
			itemAmount.setTypeface(regularFont);
	
			
			itemDate.setText(statement.getTransactions().get(position).getDate());
			// The same comma-to-dot conversion as in showDetail: "89,90" parses to 89.9, while a
			// null amount or one with several separators throws during binding.
			MoneyFormatter formatter = new MoneyFormatter(Double.valueOf(statement.getTransactions().get(position).getAmount().replaceAll("\\,", "\\.")));
			itemAmount.setText(formatter.format() + " TL");
			
			
			return convertView;
		}
		
	}

}
