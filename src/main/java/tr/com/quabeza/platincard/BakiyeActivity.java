/*
 * Fetches the card balance for the current session on a background task and, when it arrives,
 * fills the holder name, grouped card number and three amounts in TL. Touches run through a
 * three-minute idle check that clears the shared session and returns to the main screen, a second
 * back press clears it and goes home, and the logout row clears it and opens the login menu.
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
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.model.CardBalance;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.MoneyFormatter;
import tr.com.quabeza.platincard.helper.CardNumberFormatter;
import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.SessionStore;

public class BakiyeActivity extends Activity {

    /**
     * Views for the holder name, card number and the three amounts are filled in onPostExecute;
     * the remaining label views only receive fonts here.
     */
    TextView holderNameText, maskedCardText, dateLabelText, availableBalanceText, labelText, totalBalanceText, pendingLabelText, pendingBalanceText;
    TextView titleText, logoutText;

    Typeface boldFont, blackFont, regularFont, semiboldFont;

    PlatinCardService remoteService;
    LinearLayout logoutLayout;

    /**
     * Set true as the fetch starts and false only if it throws, which onPostExecute uses to pick
     * between its two error messages.
     */
    public boolean loaded = false;
    /**
     * Assigned only when the service call returns, so after a throw it keeps its earlier value,
     * null on the first load.
     */
    CardBalance balance = null;
    SessionStore session = SessionStore.getInstance();
    /**
     * The first back press warns and raises this to 1; every later press takes the exit branch.
     */
    int backPressCount = 0;
    /**
     * Read by onRestart: once set, returning to this screen sends the user to the main screen.
     */
    boolean returnToMain = false;
    long lastInteractionTime;
    int idleTimerArmed = 1;

    AlphaAnimation clickAnimation;

    // After three minutes without interaction the session is cleared and the main screen is shown.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            if (idleTimerArmed == 0) {
                lastInteractionTime = new Date().getTime();
                idleTimerArmed = 1;
            }
            long now = new Date().getTime();
            // 180000 ms is three minutes; a last touch at 5000 ms and the next at 190000 ms leave
            // 185000 and clear the session. The expiry only acts on the first touch after the gap.
            if (now - lastInteractionTime > (1000 * 60 * 3)) {
                session.clear();
                // Restarts the clock, so the rest of this gesture does not end the session again.
                lastInteractionTime = new Date().getTime();
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                lastInteractionTime = new Date().getTime();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        if (backPressCount < 1) {
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            ++backPressCount;
        } else {
            returnToMain = true;
            session.clear();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bakiye);

        lastInteractionTime = new Date().getTime();
        idleTimerArmed = 1;

        // Fonts come from assets: black for the title, bold for the name and labels, regular for
        // card number and amounts, semibold for the logout text.
        boldFont = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
        blackFont = Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
        semiboldFont = Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");

        holderNameText = findViewById(R.id.bakiyeYazi1);
        maskedCardText = findViewById(R.id.bakiyeYazi2);
        dateLabelText = findViewById(R.id.bakiyeYazi3);
        availableBalanceText = findViewById(R.id.bakiyeYazi4);
        labelText = findViewById(R.id.bakiyeYazi5);
        totalBalanceText = findViewById(R.id.bakiyeYazi6);
        pendingLabelText = findViewById(R.id.bakiyeYazi7);
        pendingBalanceText = findViewById(R.id.bakiyeYazi8);
        titleText = findViewById(R.id.Baslik);
        logoutText = findViewById(R.id.guvenliCikis);

        titleText.setTypeface(blackFont);
        holderNameText.setTypeface(boldFont);
        maskedCardText.setTypeface(regularFont);
        dateLabelText.setTypeface(boldFont);
        availableBalanceText.setTypeface(regularFont);
        labelText.setTypeface(boldFont);
        totalBalanceText.setTypeface(regularFont);
        pendingLabelText.setTypeface(boldFont);
        pendingBalanceText.setTypeface(regularFont);
        logoutText.setTypeface(semiboldFont);

        // Half-fade click feedback shared by the back, call and logout buttons.
        clickAnimation = new AlphaAnimation(1.0f, 0.5f);

        ImageView backIcon = findViewById(R.id.backIcon);
        ImageView callIcon = findViewById(R.id.callIcon);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                finish();
            }
        });

        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                AppUtils.callPhone(BakiyeActivity.this, session.getCallCenter());
            }
        });

        logoutLayout = findViewById(R.id.cikisLayout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // The session is cleared before opening the login menu; CLEAR_TOP closes
                // activities above an existing login menu in the back stack.
                session.clear();
                Intent i = new Intent(getApplicationContext(), MenuLoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Last step, so the views and fonts the task fills in are already set up.
        new LoadBalanceTask().execute();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Only true after an exiting back press; otherwise coming back just shows this screen
        // again.
        if (returnToMain) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    private class LoadBalanceTask extends AsyncTask<Void, Void, CardBalance> {
        Dialog progressDialog;
        AnimationDrawable loadingAnimation;

        @Override
        protected CardBalance doInBackground(Void... voids) {
            try {
                loaded = true;
                // The session id is read on the background thread and sent with the balance
                // request.
                String sessionId = session.getSessionId();
                remoteService = new PlatinCardService();
                // The result is stored in the field as well as returned, and onPostExecute checks
                // the field.
                balance = remoteService.getCardBalance(sessionId);
                return balance;
            } catch (Exception ex) {
                loaded = false;
                AppLogger.log(ex.toString());
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(BakiyeActivity.this);
            progressDialog.setTitle("");
            // The window feature is requested before setContentView, as Android requires.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCanceledOnTouchOutside(false);
            ImageView img = progressDialog.findViewById(R.id.dialogImage);
            img.setBackgroundResource(R.drawable.loading);
            loadingAnimation = (AnimationDrawable) img.getBackground();
            // The animation starts once the dialog is shown, when the drawable is on a visible
            // window.
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    loadingAnimation.start();
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(CardBalance item) {
            // The spinner stops and the dialog closes first, so every branch leaves it closed.
            loadingAnimation.stop();
            progressDialog.dismiss();

            // Checks the balance field rather than the item argument; a missing available balance
            // counts as a failure even when the call returned.
            if (!loaded || balance == null || balance.getAvailableBalance() == null) {
                // loaded still true means the call returned but gave no usable balance, giving the
                // first message; false means the call threw, giving the connection message.
                String msg = loaded ? "Bilgilerinize erişilemedi!" : "Bağlantı kurulamadı, Lütfen tekrar deneyin";
                Toast.makeText(BakiyeActivity.this, msg, Toast.LENGTH_LONG).show();
                finish();
            } else {
                holderNameText.setText(balance.getHolderName());
                maskedCardText.setText(CardNumberFormatter.groupByFour(balance.getCardNumber()));
                // Each amount is turned into a double with Double.valueOf, formatted by
                // MoneyFormatter and given a TL suffix.
                availableBalanceText.setText(new MoneyFormatter(Double.valueOf(balance.getAvailableBalance()).doubleValue()).format() + " TL");
                totalBalanceText.setText(new MoneyFormatter(Double.valueOf(balance.getTotalBalance()).doubleValue()).format() + " TL");
                pendingBalanceText.setText(new MoneyFormatter(Double.valueOf(balance.getPendingBalance()).doubleValue()).format() + " TL");
            }
        }
    }
}
