/*
 * Shows the signed-in menu, where five menu rows each open their own screen and the header icons
 * go back, place a call or log out. Every down, move or up touch passes through
 * dispatchTouchEvent, which clears the session and returns to MainActivity once two touches are
 * more than three minutes apart. The touch handler, the click listeners, onBackPressed and
 * onRestart share lastTouchTime, menuNotClicked, backPressCount and returnToMain. A second back
 * press clears the session and goes to the home screen, and when the activity is shown again
 * onRestart sends the user to MainActivity.
 */
package tr.com.quabeza.platincard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.SessionStore;

public class LoggedActivity extends Activity {

    /**
     * Wall-clock milliseconds of the last counted touch, first set in onCreate so that the first
     * touch is measured from when the screen was created.
     */
    long lastTouchTime;
    LinearLayout logoutLayout;
    /**
     * Fades a tapped header icon from full to half opacity, and the three icon listeners share
     * this one instance.
     */
    AlphaAnimation clickAnimation;

    TextView label1, label2, label3, label4, label5, label6, label7, label8, label9, label10, label11, label12;
    TextView titleText;
    TextView safeExitText;

    Typeface boldFont, blackFont, lightFont, semiboldFont;

    LinearLayout balanceMenu, statementMenu, topUpMenu, autoTopUpMenu, benefitsMenu;

    SessionStore session = SessionStore.getInstance();

    /**
     * The first back press shows a toast and raises this to 1. Nothing in this class lowers it
     * again, so each later press exits at once.
     */
    int backPressCount = 0;

    /**
     * Set only when back exits to the home screen, and onRestart reads it to send the user to
     * MainActivity.
     */
    boolean returnToMain = false;
    /**
     * 0 means a menu row has just opened another screen, so the next touch here resets the clock
     * before the timeout check and time spent on that screen does not count. Any other value
     * leaves the clock as it is.
     */
    int menuNotClicked = 1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only down, move and up count as activity, so cancel and other actions neither refresh
        // nor check the clock.
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE|| event.getAction() == MotionEvent.ACTION_UP) {
            if(menuNotClicked==0) {
                lastTouchTime = new Date().getTime();
                menuNotClicked = 1;
            }

            // Example: with the last touch at 0 ms and this one at 180001 ms the gap is above
            // 180000 and the session ends, while at exactly 180000 ms it does not.
            long currentTouchTime = new Date().getTime();

            // Session ends after three minutes without touch input
            if(currentTouchTime-lastTouchTime > 180000) {
                session.clear();
                // Restarts the clock, so the rest of this gesture does not end the session again.
                lastTouchTime = new Date().getTime();

                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                // CLEAR_TOP closes the activities above an existing MainActivity in this task, so
                // the user lands on it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else {
                lastTouchTime = new Date().getTime();
            }
        }

        // Passed on in every case, so touches still reach the views, even the touch that ended the
        // session.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {

        if (backPressCount >= 1)
        {
            returnToMain = true;

            session.clear();

            // Sends the user to the launcher instead of finishing, so this activity stays and
            // onRestart later reads returnToMain.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            backPressCount++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged);

        lastTouchTime = new Date().getTime();

        menuNotClicked = 1;

        balanceMenu = (LinearLayout) findViewById(R.id.menu1);
        statementMenu = (LinearLayout) findViewById(R.id.menu2);
        topUpMenu = (LinearLayout) findViewById(R.id.menu3);
        autoTopUpMenu = (LinearLayout) findViewById(R.id.menu4);
        benefitsMenu = (LinearLayout) findViewById(R.id.menu5);

        //FONTS
        boldFont = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
        blackFont = Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "Fonts/light.ttf");
        semiboldFont = Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");


        //TEXTVIEW
        label1 = (TextView)findViewById(R.id.loggedYazi1);
        label2 = (TextView)findViewById(R.id.loggedYazi2);
        label3 = (TextView)findViewById(R.id.loggedYazi3);
        label4 = (TextView)findViewById(R.id.loggedYazi4);
        label5 = (TextView)findViewById(R.id.loggedYazi5);
        label6 = (TextView)findViewById(R.id.loggedYazi6);
        label7 = (TextView)findViewById(R.id.loggedYazi7);
        label8 = (TextView)findViewById(R.id.loggedYazi8);
        label9 = (TextView)findViewById(R.id.loggedYazi9);
        label10 = (TextView)findViewById(R.id.loggedYazi10);
        label11 = (TextView)findViewById(R.id.loggedYazi11);
        label12 = (TextView)findViewById(R.id.loggedYazi12);

        titleText = (TextView)findViewById(R.id.Baslik);
        safeExitText = (TextView)findViewById(R.id.guvenliCikis);

        //SET FONTS
        label1.setTypeface(boldFont);
        label3.setTypeface(boldFont);
        label5.setTypeface(boldFont);
        label7.setTypeface(boldFont);
        label9.setTypeface(boldFont);
        label11.setTypeface(boldFont);

        // Even-numbered labels get the light face and odd-numbered ones the bold face above, so
        // each bold line is followed by a light one.
        label2.setTypeface(lightFont);
        label4.setTypeface(lightFont);
        label6.setTypeface(lightFont);
        label8.setTypeface(lightFont);
        label10.setTypeface(lightFont);
        label12.setTypeface(lightFont);

        titleText.setTypeface(blackFont);
        safeExitText.setTypeface(semiboldFont);


        clickAnimation = new AlphaAnimation(1F, 0.5F);

        balanceMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that a menu screen is opening, so the first touch after the user comes
                // back restarts the timeout clock.
                menuNotClicked = 0;
                startActivity(new Intent(getApplicationContext(),BakiyeActivity.class));
            }
        });

        statementMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNotClicked = 0;
                startActivity(new Intent(getApplicationContext(),EkstreActivity.class));
            }
        });

        topUpMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNotClicked = 0;
                startActivity(new Intent(getApplicationContext(),TlYukleActivity.class));
            }
        });

        autoTopUpMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNotClicked = 0;
                startActivity(new Intent(getApplicationContext(),OtomatikTlActivity.class));
            }
        });

        benefitsMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuNotClicked = 0;
                startActivity(new Intent(getApplicationContext(),AvantajlarActivity.class));
            }
        });



        ImageView backButton = (ImageView) findViewById(R.id.backIcon);
        ImageView callButton = (ImageView) findViewById(R.id.callIcon);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // Returns to the previous screen without clearing the session.
                finish();
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // Passes the call centre number stored in the session.
                AppUtils.callPhone(LoggedActivity.this, session.getCallCenter());


            }
        });

        logoutLayout = (LinearLayout) findViewById(R.id.cikisLayout);

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // Clears the session and then opens MenuLoginActivity, where CLEAR_TOP closes this
                // and any other activities above an existing MenuLoginActivity in the task.
                session.clear();

                Intent intent = new Intent(getApplicationContext(), MenuLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // True only after the double back press exit, whose session was already cleared, so
        // MainActivity runs its startup checks again.
        if(returnToMain) {
            Intent intent = new Intent(getApplicationContext(),MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
