/*
 * Shows the payment page in a WebView, built from the session's payment page address and payment
 * id, and polls the payment service every 3 seconds until the payment is reported paid or failed,
 * or polling gives up. Each poll runs as a PaymentStatusTask; pollIdle makes sure only one task
 * runs at a time. The task's onPostExecute updates the screen and stops the shared timer. On
 * success it stores the receipt number and opens DekontActivity. Touches more than 240000 ms apart
 * end the session, and a double back press leaves for the home screen.
 */
package tr.com.quabeza.platincard;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.SessionStore;

public class GuvenliOdemeActivity  extends AppCompatActivity{

     WebView webView;
    LinearLayout cikisLayout,linearLayout,linearLayout2;
    Button tekrarBtn;
    TextView yazi2,yazi,Baslik,guvenliodemeCikis;
    Typeface bold,black,regular,semibold;
    Handler h;
    Timer timer;
    PlatinCardService cardService;
    /**
     * Time in milliseconds of the previous touch event, compared against the 240000 ms (4 minute)
     * inactivity limit.
     */
    long lastTouch;
    /**
     * True when the starting intent carried any extras; it hides the exit row and adds the "tl"
     * flag to the receipt screen's intent.
     */
    Boolean launchedWithExtras= false;
    AlphaAnimation buttonClick;
    /**
     * backButton counts back presses; progress counts poll replies that arrived with a connection
     * and is compared with 80 to stop polling.
     */
    int backButton=0, progress=0;
    /**
     * uygulamaCikis is set when the user leaves to the home screen and is read in onRestart;
     * pollIdle is true while no status request is in flight.
     */
    boolean uygulamaCikis=false, pollIdle=true;
    /**
     * When 0, the next touch resets the inactivity clock before it is checked; set to 0 once the
     * payment succeeds.
     */
    int uygulamaAcik=1;
    SessionStore session = SessionStore.getInstance();
    /**
     * Written by the background task and read in onPostExecute to decide whether a reply arrived.
     */
    public boolean baglanti = false;


    /**
     * Every down, move or up event measures the gap since the previous one. Example: last touch at
     * t=0 and the next at t=250000 gives 250000 > 240000, so the session is cleared and
     * MainActivity comes back with CLEAR_TOP. The event is always passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            // After a successful payment the gap is not counted: the clock restarts on this touch,
            // so time spent away cannot end the session.
            if (uygulamaAcik==0) {
                lastTouch = new Date().getTime();
                uygulamaAcik=1;
            }
            if ((new Date().getTime()-lastTouch)>240000){
                session.clear();
                // Restarts the clock, so the rest of this gesture does not end the session again.
                lastTouch = new Date().getTime();
                Intent inte= new Intent(getApplicationContext(), MainActivity.class);
                inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(inte);
            }else{
                lastTouch=new Date().getTime();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onBackPressed() {
        // The counter is never reset, so after the first press has shown the hint, any later press
        // clears the session and opens the home screen.
        if(backButton >=1) {
            uygulamaCikis=true;
            session.clear();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            Toast.makeText(this,"Uygulamadan çıkmak için bir kez daha geri tuşuna basınız." , Toast.LENGTH_SHORT).show();
            backButton+=1;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guvenli_odeme);
        lastTouch = new Date().getTime();
        uygulamaAcik=1;
        String pageUrl=session.getPaymentPageUrl();
        String SID=session.getPaymentId();
        bold= Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
        black= Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
        regular= Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
        semibold= Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");
        Bundle extras = getIntent().getExtras();
        cikisLayout=(LinearLayout)findViewById(R.id.cikisLayout);
        linearLayout=(LinearLayout)findViewById(R.id.linearLayout);
        linearLayout2=(LinearLayout)findViewById(R.id.linearLayout2);
        webView=(WebView)findViewById(R.id.webView);
        yazi2=(TextView)findViewById((R.id.yazi2));
        Baslik=(TextView)findViewById(R.id.Baslik);
        guvenliodemeCikis=(TextView)findViewById(R.id.guvenliCikis);
        yazi=(TextView)findViewById((R.id.yazi1));
        tekrarBtn=(Button)findViewById(R.id.tekrar);
        yazi.setTypeface(bold);
        yazi2.setTypeface(regular);
        Baslik.setTypeface(black);
        guvenliodemeCikis.setTypeface(semibold);
        buttonClick = new AlphaAnimation(1F, 0.5F);
        // Any extras at all count, whatever their keys.
        if(extras != null){
            cikisLayout.setVisibility(View.GONE);
            launchedWithExtras = true;
        }
        ImageView goBack=(ImageView)findViewById(R.id.backIcon);
        ImageView callBtn=(ImageView)findViewById(R.id.callIcon);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                // Stops further status polls before the screen closes.
                timer.cancel();
                GuvenliOdemeActivity.this.finish();
            }
        });
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                // The dial helper receives the call centre number from the session.
                AppUtils.callPhone(GuvenliOdemeActivity.this, session.getCallCenter());
            }
        });
        // Leaving clears the session and returns to MenuLoginActivity, removing the activities
        // above it.
        cikisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                session.clear();
                Intent intent = new Intent(getApplicationContext(), MenuLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        tekrarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuvenliOdemeActivity.this.finish();
            }
        });
        // JavaScript is turned on for the payment page.
        webView.getSettings().setJavaScriptEnabled(true);
        // The payment id is appended to the payment page address with "&SID=". This means the
        // address must already end in a query string.
        final String URL=pageUrl+"&SID="+SID;
        webView.loadUrl(URL);
        // A load error stops polling and swaps the content row for the retry row with a
        // no-connection message.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                timer.cancel();
                linearLayout.setVisibility(View.GONE);
                linearLayout2.setVisibility(View.VISIBLE);
                yazi2.setText("İnternet bağlantısı bulunamadığı için sayfa yüklenemedi!");
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        try{
            // The click handler and the error callback above cancel this timer.
            timer=new Timer();
            // Ticks are posted to the main looper, so pollIdle is only read and written on the
            // main thread, the same thread as onPostExecute.
            h=new Handler(Looper.getMainLooper());
            // polls the payment status every 3 seconds, one request at a time
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    h.post(new Runnable() {
                        public void run() {
                            // A tick that arrives while a request is outstanding is skipped.
                            // Example: if a reply takes 7 s, the ticks at 3 s and 6 s do nothing,
                            // and the tick at 9 s starts the next request.
                            if(pollIdle) {
                                pollIdle = false;
                                new PaymentStatusTask().execute();
                            }
                        }
                    });
                }
            }, 0,3000);
        }catch (Exception e){
            // If starting the timer fails, the message is shown and the page stays loaded without
            // polling.
            Toast.makeText(getBaseContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRestart(){
        super.onRestart();
        if(uygulamaCikis==true){
            Intent inte= new Intent(getApplicationContext(), MainActivity.class);
            inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(inte);
        }
    }
    /**
     * Polls the payment status once. The reply is split on "#" as code#message#receipt number.
     * Code -1 means still pending, 1 means paid, and above 1 means failed with a message.
     */
    private class PaymentStatusTask extends AsyncTask<Object, Object, Object> {
        String serviceresponse;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected Object doInBackground(Object[] aURLs) {
            try {
                baglanti = true;
                String paymentId = session.getPaymentId();
                cardService = new PlatinCardService();
                serviceresponse = cardService.getPaymentStatus(paymentId);
            } catch (Exception e) {
                baglanti = false;
                AppLogger.log(e.toString());
                e.printStackTrace();
                return null;
            }
            return serviceresponse;
        }
        @Override
        protected void onPostExecute(Object result) {
            // With no connection, pollIdle goes back to true, so the next tick asks again.
            if (baglanti) {
                String[] replyFields = result.toString().split("#");
                pollIdle = true;
                progress += 1;
                if (replyFields[0].equals("-1")) {
                    // Only the first pending reply shows the hint: progress 1 is odd and below 3,
                    // while 3, 5 and so on fail the second check.
                    if ((progress % 2) == 1) {
                        if (progress < 3) {
                            Toast.makeText(getApplicationContext(), "İşleminiz devam ediyor!Lütfen bekleyin..", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (replyFields[0].equals("1")) {
                        uygulamaAcik = 0;
                        timer.cancel();
                        Toast.makeText(getApplicationContext(), replyFields[1], Toast.LENGTH_SHORT).show();
                        // The third field is stored as the receipt number, so a success reply
                        // needs at least three fields.
                        session.setReceiptNo(replyFields[2]);
                        // Both branches open the receipt screen; only this one passes "tl"="1".
                        if (launchedWithExtras) {
                            uygulamaAcik = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("tl", "1");
                            Intent i2 = new Intent(getApplicationContext(), DekontActivity.class);
                            i2.putExtras(bundle);
                            startActivity(i2);
                        } else {
                            uygulamaAcik = 0;
                            Intent i2 = new Intent(getApplicationContext(), DekontActivity.class);
                            startActivity(i2);
                        }
                        // Finishing keeps back navigation from returning to the payment page.
                        finish();
                    } else if (Integer.parseInt(replyFields[0]) > 1) {
                        timer.cancel();
                        linearLayout.setVisibility(View.GONE);
                        linearLayout2.setVisibility(View.VISIBLE);
                        yazi2.setText(replyFields[1]);
                    }
                }
                // After 80 replies polling stops, which is at least 80 ticks of 3000 ms, that is
                // 240 s. The retry row is shown without changing its text.
                if (progress == 80) {
                    progress = 0;
                    timer.cancel();
                    linearLayout.setVisibility(View.GONE);
                    linearLayout2.setVisibility(View.VISIBLE);
                }
            } else {
                // Failed requests do not raise progress, so they do not count toward the 80 reply
                // limit.
                pollIdle = true;
                Toast.makeText(getApplicationContext(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
            }
        }
    }
}
