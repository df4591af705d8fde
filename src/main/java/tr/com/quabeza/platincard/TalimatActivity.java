/*
 * Shows the user's automatic TL loading instructions in a list and lets them switch one between
 * active and passive. onCreate starts LoadTalimatlar, which fetches JSON through PlatinCardService
 * on a background thread and parses it into the shared talimatlar field. On the UI thread it then
 * binds InstructionAdapter to the list or closes the activity. Tapping a row stores
 * selectedPosition and opens showDialog; confirming runs ChangeTalimatStatus, which reads those
 * same two fields, sends the opposite status and, when the reply's Sonuc is positive, clears the
 * list and runs LoadTalimatlar again. Touch handling ends the session after three idle minutes,
 * and a second back press leaves to the home screen.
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

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.quabeza.platincard.parser.StandingOrderJsonParser;
import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.model.InstructionResponse;
import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.DeviceInfo;
import tr.com.quabeza.platincard.helper.MoneyFormatter;
import tr.com.quabeza.platincard.helper.SessionStore;

public class TalimatActivity extends Activity {
	
	TextView Baslik;
	TextView Guvenlicikis;
	Typeface regular;
	Typeface bold;
	Typeface black;
	Typeface semibold;
	ListView lv;	
	/**
	 * Millisecond time of the last touch; dispatchTouchEvent compares it with the current time to
	 * detect three idle minutes.
	 */
	long interactionTime;
	LinearLayout layout;
	PlatinCardService service;
	/**
	 * Parsed instruction list shared by both tasks, the adapter and the dialog; row positions
	 * index into its items, so it must be loaded before any row can be clicked.
	 */
	InstructionResponse talimatlar;
	SessionStore session = SessionStore.getInstance();
	/**
	 * Back presses seen so far; the first only warns and the next one exits.
	 */
	int count = 0;
	/**
	 * Set on a back-press exit so that onRestart sends the user to MainActivity when this activity
	 * is shown again.
	 */
	boolean restartactivity = false;
	/**
	 * When 0, the next touch restarts the idle clock before the timeout check.
	 */
	int flag = 1;
	/**
	 * Each background task sets this to true before its service call, and only its catch block
	 * sets it to false; onPostExecute reads it to tell a thrown exception apart from a normal
	 * return.
	 */
	public boolean CheckConnection = false;
	/**
	 * Index of the tapped row, read by showDialog and ChangeTalimatStatus rather than passed to
	 * them.
	 */
	int selectedPosition = 0;
	/**
	 * Fade from full to half opacity, played on icon and layout taps; no duration is set here.
	 */
	AlphaAnimation buttonClick;
	
	/**
	 * Builds a confirmation dialog for the row at selectedPosition; touches outside do not dismiss
	 * it, so the user must pick one of its two buttons.
	 */
	public void showDialog(){
		final Dialog dialog = new Dialog(this);

		dialog.setTitle("");	
	    // Android requires requestWindowFeature to be called before setContentView adds content.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.talimatdialog);
		dialog.setCanceledOnTouchOutside(false);
		// The views are looked up after show; setContentView has already inflated the layout, so
		// findViewById can find them.
		dialog.show();
		
		TextView talimattxt1 = (TextView) dialog.findViewById(R.id.talimattxt1);
		TextView talimattxt2 = (TextView) dialog.findViewById(R.id.talimattxt2);
		TextView talimattxt3 = (TextView) dialog.findViewById(R.id.talimattxt3);
		TextView talimattxt4 = (TextView) dialog.findViewById(R.id.talimattxt4);
		
		talimattxt1.setTypeface(bold);
		talimattxt2.setTypeface(regular);
		talimattxt3.setTypeface(bold);
		talimattxt4.setTypeface(bold);
		
		// The question offers the opposite of the current status. Choosing talimatdegis sends that
		// change through ChangeTalimatStatus.
		if(talimatlar.getItems().get(selectedPosition).getStatus().equals("0")){
			talimattxt2.setText("Seçmiş olduğunuz talimatınızın durumunu \"Aktif\" yapmak istiyor musunuz?");
		}else{
			talimattxt2.setText("Seçmiş olduğunuz talimatınızın durumunu \"Pasif\" yapmak istiyor musunuz?");
		}
		
		FrameLayout talimatdegis = (FrameLayout) dialog.findViewById(R.id.talimatdegis);
		talimatdegis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The confirmation is dismissed before the task starts, so it does not stay under
				// the task's progress dialog.
				dialog.dismiss();
				new ChangeTalimatStatus().execute();
			}
		});
		
		FrameLayout talimatiptal = (FrameLayout) dialog.findViewById(R.id.talimatiptal);
		talimatiptal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
			if(flag == 0){
				interactionTime = new Date().getTime();
				flag = 1;
			}
			// session ends after three minutes without touch input
	        if ((new Date().getTime() - interactionTime > 180000)){
	        	// A last touch at 1,000,000 ms and a new one at 1,180,001 ms differ by 180,001,
	        	// which is over the limit; a gap of exactly 180,000 is not.
	        	session.clear();
	        	// Restarts the clock, so the rest of this gesture does not end the session again.
	        	interactionTime = new Date().getTime();
				Intent i = new Intent(getApplicationContext(),MainActivity.class);				
				// CLEAR_TOP finishes the activities above an existing MainActivity in the task
				// instead of stacking a new copy on top.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
	        }else{
	        	interactionTime = new Date().getTime();
	        }
	    }
	    return super.dispatchTouchEvent(event);
	}
	
	@Override
	public void onBackPressed() {
		if(count >= 1){
			restartactivity = true;
			session.clear();
		    Intent i = new Intent(Intent.ACTION_MAIN);
		    i.addCategory(Intent.CATEGORY_HOME);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(i);
		}else{
			Toast.makeText(TalimatActivity.this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
			count++;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talimat);
		// The idle clock starts when the activity is created, not at the first touch.
		interactionTime = new Date().getTime();
		flag = 1;
		 
		// The four fonts are loaded from assets once, then reused by the dialog and by every list
		// row.
		bold = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
		black = Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
		regular = Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
		semibold = Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");
		  
		lv = (ListView) findViewById(R.id.talimatlistView); 
		Baslik = (TextView) findViewById(R.id.Baslik);
		Guvenlicikis = (TextView) findViewById(R.id.guvenliCikis);
		buttonClick = new AlphaAnimation(1.0F, 0.5F);

		Baslik.setTypeface(black);		
		Guvenlicikis.setTypeface(semibold);		
		 
		ImageView backIcon = (ImageView) findViewById(R.id.backIcon);
		ImageView callIcon = (ImageView) findViewById(R.id.callIcon);
		
		backIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			      v.startAnimation(buttonClick);
			      // finish returns to the previous activity without clearing the session.
			      finish();
			}
		});
		
		callIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(buttonClick);
				AppUtils.callPhone(TalimatActivity.this, session.getCallCenter());
			}
		});
		
		layout = (LinearLayout) findViewById(R.id.cikisLayout);
		layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.startAnimation(buttonClick);
			      // Clears the session before MenuLoginActivity is brought to the top with
			      // CLEAR_TOP.
			      session.clear();
			      Intent i = new Intent(getApplicationContext(),MenuLoginActivity.class);
			      i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			      startActivity(i);
			}
		});
		
		lv.setOnItemClickListener(new OnItemClickListener() {
		    @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The position goes into a field because showDialog and later ChangeTalimatStatus
		    	// read it from there rather than from a parameter.
		    	selectedPosition = position;
		    	showDialog();
			}
		});
		
		new LoadTalimatlar().execute();
	}
	
	@Override
	public void onRestart() {
        // Runs when the stopped activity is shown again; after a back-press exit has set
        // restartactivity, returning here opens MainActivity.
        super.onRestart();
        if(restartactivity == true) {
    		Intent i = new Intent(getApplicationContext(),MainActivity.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(i);
        }
	}
		
	/**
	 * onPreExecute shows a loading dialog, doInBackground fills talimatlar, and onPostExecute
	 * hides the dialog, then binds the list or closes the activity.
	 */
	private class LoadTalimatlar extends AsyncTask<Void, Void, InstructionResponse> {
		
		AnimationDrawable loadingAnimation;
		Dialog progressdialog;
				
		@Override
		protected InstructionResponse doInBackground(Void... params) {
			
			try{
			
			// Only the outer catch sets this back to false, so JSON errors caught by the inner
			// blocks still leave it true.
			CheckConnection = true;
			
			String sessionId = session.getSessionId();
			 
			service = new PlatinCardService();
			String talimatlarJson = service.listAutoPayments(sessionId);
			
			JSONObject talimatlarJsonArray = null;
			try {
		    // The raw reply is wrapped as the value of a data key, so a reply R becomes {"data":R}
		    // before the parser reads it.
		    talimatlarJsonArray = new JSONObject("{"+"\"data\":"+talimatlarJson+"}");
		    } catch (JSONException e1) {
					// On a parse failure talimatlarJsonArray stays null and is still passed to the
					// parser below.
					e1.printStackTrace();
			}
			
			try {
		    	talimatlar = StandingOrderJsonParser.parse(talimatlarJsonArray);
		    	} catch (JSONException e) {
					e.printStackTrace();
			}
	
			// Returns the shared field, which stays set for the adapter after the task ends.
			return talimatlar;			
			
			}catch(Exception e){
				CheckConnection = false;
				AppLogger.log(e.toString());
				e.printStackTrace();
				return null;
			}
				
		} 
		
		@Override
		protected void onPostExecute(InstructionResponse result) {
			
			// The dialog and the animation were both created in onPreExecute of this same task
			// instance.
			loadingAnimation.stop();
	        progressdialog.dismiss();
		
			// On a normal return, result and talimatlar are the same object, so the size call
			// below reads the list that was just checked.
			if (CheckConnection == true && result != null){ 
			
				// An empty list closes the activity with a toast rather than showing an empty
				// screen.
				if (talimatlar.getItems().size() > 0){				
					 InstructionAdapter adapter = new InstructionAdapter(TalimatActivity.this);
					 lv.setAdapter(adapter); 
				}else{
					Toast.makeText(getApplicationContext(), "Otomatik TL Yükleme talimatınız bulunmamaktadır!", Toast.LENGTH_LONG).show();
					finish();
				}

			}else if(CheckConnection == false || result == null){
				Toast.makeText(getApplicationContext(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
				finish();
			}

		}
	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		      
	        progressdialog = new Dialog(TalimatActivity.this);
		    progressdialog.setTitle("");
		    progressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        progressdialog.setContentView(R.layout.dialog);
	        // A transparent window background leaves only the loading animation visible.
	        progressdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        progressdialog.setCanceledOnTouchOutside(false);
	        
	        ImageView loadingImage = (ImageView) progressdialog.findViewById(R.id.dialogImage);
		    loadingImage.setBackgroundResource(R.drawable.loading);
		
	        loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
	        
	        // The frame animation starts once the dialog is shown and is stopped in onPostExecute.
	        progressdialog.setOnShowListener(new DialogInterface.OnShowListener(){

			    @Override
			    public void onShow(DialogInterface dialog) {
			    	loadingAnimation.start();
			    }
			});
	        
	        progressdialog.show();

		}
	}
	 
	/**
	 * Reads rows straight from talimatlar, so that field must stay non-null while this adapter is
	 * attached to the list.
	 */
	public class InstructionAdapter extends BaseAdapter{
 
		private LayoutInflater inflater;
	 
		public InstructionAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return talimatlar.getItems().size();
		}
	 
		@Override
		public Object getItem(int i) {
			// Returns the position itself rather than an instruction; getView reads talimatlar
			// directly.
			return i;
		}
	 
		@Override
		public long getItemId(int i) {
			return i;
		}
	 
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
	 
			if (view == null) {
				// A recycled view is reused when the list passes one in; otherwise the row layout
				// is inflated without a parent.
				view = inflater.inflate(R.layout.talimatitem, null);
			}
			
			TextView mtxt1 = (TextView) view.findViewById(R.id.talimattxt1);
			TextView mtxt2 = (TextView) view.findViewById(R.id.talimattxt2);
			TextView mtxt3 = (TextView) view.findViewById(R.id.talimattxt3);
			TextView mtxt4 = (TextView) view.findViewById(R.id.talimattxt4);
			TextView mtxt5 = (TextView) view.findViewById(R.id.talimattxt5);
			TextView mtxt6 = (TextView) view.findViewById(R.id.talimattxt6);
			TextView mtxt7 = (TextView) view.findViewById(R.id.talimattxt7);
			TextView mtxt8 = (TextView) view.findViewById(R.id.talimattxt8);
			TextView mtxt9 = (TextView) view.findViewById(R.id.talimattxt9);
			TextView mtxt10 = (TextView) view.findViewById(R.id.talimattxt10);
			TextView mtxt11 = (TextView) view.findViewById(R.id.talimattxt11);
			TextView mtxt12 = (TextView) view.findViewById(R.id.talimattxt12);
			
			mtxt1.setTypeface(bold);
			mtxt3.setTypeface(bold);
			mtxt5.setTypeface(bold);
			mtxt7.setTypeface(bold);
			mtxt9.setTypeface(bold);
			mtxt11.setTypeface(bold);
			
			mtxt2.setTypeface(regular);
			mtxt4.setTypeface(regular);
			mtxt6.setTypeface(regular);
			mtxt8.setTypeface(regular);
			mtxt10.setTypeface(regular);
			mtxt12.setTypeface(regular);
			
			
			mtxt2.setText(talimatlar.getItems().get(i).getDate());			
			mtxt4.setText(talimatlar.getItems().get(i).getCardInfo());
			
			// Amounts arrive with a decimal comma, which is replaced by a point so Double.valueOf
			// can parse them: "12,50" becomes 12.5 before MoneyFormatter formats it.
			Double minAmount = Double.valueOf(talimatlar.getItems().get(i).getMinAmount().replaceAll("\\,", "\\."));
			Double loadAmount = Double.valueOf(talimatlar.getItems().get(i).getLoadAmount().replaceAll("\\,", "\\."));
			mtxt6.setText(new MoneyFormatter(minAmount).format() + " TL");
			mtxt8.setText(new MoneyFormatter(loadAmount).format() + " TL");
			// strip HTML tags from the description
			mtxt10.setText(talimatlar.getItems().get(i).getDescription().replaceAll("\\<[^>]*>", " "));
			
			// Status "0" shows Pasif and any other value shows Aktif, the same rule the dialog and
			// ChangeTalimatStatus use.
			if(talimatlar.getItems().get(i).getStatus().equals("0")){
				mtxt12.setText("Pasif");				
			}else{
				mtxt12.setText("Aktif");				
			}
	 		
			return view;

		}
	 
	}
	
	/**
	 * This task sends the toggled status for the selected instruction with the device IP address.
	 * On success it reloads the list.
	 */
	private class ChangeTalimatStatus extends AsyncTask {
		
		AnimationDrawable loadingAnimation;
		Dialog progressdialog;
		String response;
		
		/**
		 * Reads the shared list and selectedPosition on the background thread, so both must stay
		 * unchanged until the task finishes.
		 */
		@Override
		protected String doInBackground(Object... params) {
			
			try{
			
			CheckConnection = true;
			
			String sessionId = session.getSessionId();			
			String talimatid = talimatlar.getItems().get(selectedPosition).getInstructionId();	

			DeviceInfo deviceinfo = new DeviceInfo();			
			String ipAddress = deviceinfo.getInfo();	
						
			// The new status is the opposite of the current one: "0" becomes "1", and any other
			// value becomes "0".
			String status = "0";
			
			if(talimatlar.getItems().get(selectedPosition).getStatus().equals("0")){
				status = "1";
			}else{
				status = "0";
		    }
			
			service = new PlatinCardService();
			// The reply is also kept in response, which onPostExecute parses instead of result.
			response = service.updateAutoPaymentStatus(sessionId, talimatid, status, ipAddress);
			
			return response;
			
			}catch(Exception e){
				CheckConnection = false;
				AppLogger.log(e.toString());
				e.printStackTrace();
				return null;
			}
				
		} 
		
		@Override
		protected void onPostExecute(Object result) {
			
			loadingAnimation.stop();
	        progressdialog.dismiss();
	        
	        // An empty reply is treated as a failure, like null or a thrown exception.
	        if (CheckConnection == true && result != null && !result.equals("")){ 
			
				// iResult stays 0 if parsing fails, which leads to the failure toast.
				int iResult = 0;
				
				JSONObject sonucJson = null;
				try
				{
					// the response is wrapped in one extra character on each side
					sonucJson = new JSONObject(response.toString().substring(1, response.toString().length()-1));
					// A reply whose Sonuc is "1" gives 1 and success; "0" or a negative value
					// counts as a failure.
					iResult = Integer.parseInt(sonucJson.getString("Sonuc"));
								
				}catch (JSONException e2){
					e2.printStackTrace();
				}
				
				if (iResult > 0){
					Toast.makeText(getApplicationContext(), "İşleminiz başarı ile gerçekleştirilmiştir.", Toast.LENGTH_LONG).show();
					
					talimatlar = null;					
					// The adapter is detached before the field is reloaded, so the list draws no
					// rows from the nulled talimatlar while LoadTalimatlar runs.
					lv.setAdapter(null);				
				    new LoadTalimatlar().execute();	
					
				}else{
					Toast.makeText(getApplicationContext(), "İşlem başarısız!", Toast.LENGTH_LONG).show();
				}

			}else{
				Toast.makeText(getApplicationContext(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
			}
						
		}
		 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		      
	        progressdialog = new Dialog(TalimatActivity.this);
		    progressdialog.setTitle("");
		    progressdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        progressdialog.setContentView(R.layout.dialog);
	        progressdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        progressdialog.setCanceledOnTouchOutside(false);
	        
	        ImageView loadingImage = (ImageView) progressdialog.findViewById(R.id.dialogImage);
		    loadingImage.setBackgroundResource(R.drawable.loading);
		
	        loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
	        
	        progressdialog.setOnShowListener(new DialogInterface.OnShowListener(){

			    @Override
			    public void onShow(DialogInterface dialog) {
			    	loadingAnimation.start();
			    }
			});
	        
	        progressdialog.show();

		}
	}

}
