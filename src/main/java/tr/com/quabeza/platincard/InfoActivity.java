package tr.com.quabeza.platincard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tr.com.quabeza.platincard.helper.JustifiedTextView;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.SessionStore;

public class InfoActivity extends Activity {

    JustifiedTextView yardim;
    TextView baslik,copy,copy2,copyversion;
    ImageView turuncu,teknoform;
    Typeface black,semibold;
    long lastTouch;
    /**
     * Counts back presses; one press shows a hint, and the next one exits.
     */
    int uygulamaCikis=0;
    AlphaAnimation buttonClick;
    SessionStore session=SessionStore.getInstance();
    boolean exitingToHome=false;
    /**
     * 0 after an external page or the dialer is opened; the next touch then restarts the clock
     * before the check.
     */
    int inactivityState=1;
    /**
     * Reads versionName from the package manager and returns null if the package is not found. The
     * label then reads "vnull", because Java string concatenation writes null that way.
     */
    private String getAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Same inactivity rule as the payment screen, with a limit of 180000 ms (3 minutes).
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            if(inactivityState==0){
                lastTouch = new Date().getTime();
                inactivityState=1;
            }
            if((new Date().getTime()-lastTouch)>180000){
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
        // The counter is never reset, so after one hint any later press exits to the home screen.
        if(uygulamaCikis>=1) {
            exitingToHome=true;
            session.clear();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else {
            Toast.makeText(this,"Uygulamadan çıkmak için bir kez daha geri tuşuna basınız." , Toast.LENGTH_SHORT).show();
            uygulamaCikis+=1;
        }
    }
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        black= Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
        semibold= Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");
        turuncu=(ImageView)findViewById(R.id.infoturuncu);
        teknoform=(ImageView)findViewById(R.id.infoteknoform);
        copy=(TextView)findViewById(R.id.copy);
        copy2=(TextView)findViewById(R.id.copy2);
        copyversion=(TextView)findViewById(R.id.copy3);
        baslik=(TextView)findViewById(R.id.Baslik);
        buttonClick = new AlphaAnimation(1F, 0.5F);
        baslik.setTypeface(black);
        yardim =(JustifiedTextView)findViewById(R.id.webView);
        lastTouch=new Date().getTime();
        yardim.getSettings().setDefaultTextEncodingName("utf-8");
        // The text is HTML; each pair of <br/> tags separates two paragraphs.
        yardim.setText("Nova Kart, kullanıcısına büyük avantajlar sağlayan yüksek güvenlikli kişiye özel ön ödemeli akıllı karttır." +
                "<br/><br/>"+
                "Sizler için özel olarak tasarlanmış olan Nova Kart’ınıza dilediğiniz kadar kredi yüklemesi yaparak anlaşmalı giyim, akaryakıt, yiyecek/içecek satış merkezleri dahil diğer bir çok sektörde size özel ve ayrıcalıklı hizmet alımı, indirim ve ödeme imkanlarından faydalanabilirsiniz."+
                "<br/><br/>"+
                "Nova Kart, sahip olduğu fiziksel ve güvenlik özellikleri ile kişiye özel olup, taklit edilemez, kart sahibi dışında bir başkası tarafından kullanılamaz ve bir başkasına devredilemez."+
                "<br/><br/>"+
                "Nova Kart üzerinde kişiye özel bilgiler bulunmaktadır. Ayrıca aynı avantajlara sahip olarak kurum kimlik kartı olarak da geliştirilebilmektedir.");
        yardim.setTextColor(R.color.webicerik);
        yardim.setBackgroundColor(android.R.color.transparent);
        // The diagonal in inches comes from pixels divided by dpi on each axis. Example: 1080x1920
        // at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625+16) is about 4.59. That is at
        // least 4.5 but below 7, so the text size is 14; below 4.5 the default size stays.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = getWindowManager().getDefaultDisplay().getWidth();//gives screen width in pixels
        int height = getWindowManager().getDefaultDisplay().getHeight();
        double wi=width/dm.xdpi;
        double hi=height/dm.ydpi;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        double screenDiagonal =Math.sqrt(x+y);
        if(screenDiagonal>=4.5){
            yardim.setTextSize(14);
        }
        // This check comes after the 4.5 check, so screens of 7 inches or more end at size 19.
        if(screenDiagonal>=7){
            yardim.setTextSize(19);
        }
        turuncu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                // Marks that the user is leaving for the browser, so the time away does not
                // trigger the inactivity timeout.
                inactivityState=0;
                Uri uri = Uri.parse("http://www.group-one.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        teknoform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                inactivityState=0;
                Uri uri = Uri.parse("http://www.software-partner.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        // The year comes from the device clock when the screen is created, formatted with the
        // "yyyy" pattern.
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy");
        Calendar cal=Calendar.getInstance();
        String currentYear=formatter.format(cal.getTime());
        String copyright="\u00a9 "+currentYear+" Nova Kart";
        copy.setText(copyright);
        copy2.setText("Her hakkı saklıdır.");
        copyversion.setText("v"+getAppVersion());
        copy.setTypeface(semibold);
        copy2.setTypeface(semibold);
        copyversion.setTypeface(semibold);
        ImageView goBack=(ImageView)findViewById(R.id.backIcon);
        ImageView callBtn=(ImageView)findViewById(R.id.callIcon);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                InfoActivity.this.finish();
            }
        });
        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClick);
                inactivityState=0;
                AppUtils.callPhone(InfoActivity.this, session.getCallCenter());
            }
        });
    }
    @Override
    public void onRestart(){
        super.onRestart();
        if(exitingToHome){
            Intent inte= new Intent(getApplicationContext(), MainActivity.class);
            inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(inte);
        }
    }
}
