/*
 * Fetches website content, parses it with AdvantageParser on a background task started at the end
 * of onCreate, and shows the items as swipeable pager pages. Each touch passes an idle check that
 * can clear the shared session and return to the main screen. A second back press clears the
 * session and goes home, and returnToMain makes a later restart go to the main screen. The logout
 * row clears the session and opens the login menu.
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

import androidx.viewpager.widget.ViewPager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import tr.com.quabeza.platincard.ImageSlide.utils.CirclePageIndicator;
import tr.com.quabeza.platincard.ImageSlide.utils.PageIndicator;
import tr.com.quabeza.platincard.ui.transition.CardPageTransformer;
import tr.com.quabeza.platincard.ui.pager.CardPagerAdapter;
import tr.com.quabeza.platincard.parser.AdvantageParser;
import tr.com.quabeza.platincard.soap.PlatinCardService;
import tr.com.quabeza.platincard.model.CardItemList;
import tr.com.quabeza.platincard.helper.AppUtils;
import tr.com.quabeza.platincard.helper.AppLogger;
import tr.com.quabeza.platincard.helper.SessionStore;

public class AvantajlarActivity extends Activity {

    /**
     * Written by the background task and handed to onPostExecute; it keeps its earlier value if
     * parsing throws a JSONException.
     */
    CardItemList advantages = null;
    /**
     * Set true when a load starts and back to false only if it throws; onPostExecute treats false
     * as a failed connection.
     */
    public boolean loaded = false;
    SessionStore session = SessionStore.getInstance();
    PlatinCardService remoteService;
    LinearLayout logoutLayout;
    int backPressCount = 0;
    /**
     * Set by the exiting back press and read in onRestart to send the user to the main screen on
     * return.
     */
    boolean returnToMain = false;
    /**
     * Millisecond time of the last down, move or up event, compared against the three-minute
     * limit.
     */
    long lastInteractionTime;
    int idleTimerArmed = 1;

    // After three minutes without interaction the session is cleared and the main screen is shown.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_UP) {
            if (idleTimerArmed == 0) {
                lastInteractionTime = new Date().getTime();
                idleTimerArmed = 1;
            }
            long now = new Date().getTime();
            // The limit is 1000 * 60 * 3 = 180000 ms; touches at 10000 and 200000 ms leave a gap
            // of 190000 and end the session. The gap is only checked when a touch arrives.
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
        // With the count at 0 the first press warns and raises it to 1; every press after that
        // takes the else branch.
        if (backPressCount < 1) {
            Toast.makeText(this, "Uygulamadan çıkmak için bir kez daha geri tuşuna basınız.", Toast.LENGTH_SHORT).show();
            ++backPressCount;
        } else {
            // Set before the home screen starts, so onRestart sees it when the user comes back.
            returnToMain = true;
            session.clear();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    Typeface boldFont, blackFont, regularFont, semiboldFont;

    TextView titleText, logoutText;
    AlphaAnimation clickAnimation;

    private ViewPager viewPager;
    private PageIndicator pageIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avantajlar);

        lastInteractionTime = new Date().getTime();
        idleTimerArmed = 1;

        viewPager = findViewById(R.id.view_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        boldFont = Typeface.createFromAsset(getAssets(), "Fonts/bold.ttf");
        blackFont = Typeface.createFromAsset(getAssets(), "Fonts/black.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Fonts/regular.ttf");
        semiboldFont = Typeface.createFromAsset(getAssets(), "Fonts/semibold.ttf");

        Bundle extras = getIntent().getExtras();
        logoutLayout = findViewById(R.id.cikisLayout);
        // Any extras on the starting intent, whatever their content, hide the logout row.
        if (extras != null) {
            logoutLayout.setVisibility(View.GONE);
        }

        titleText = findViewById(R.id.Baslik);
        logoutText = findViewById(R.id.guvenliCikis);

        // Fades a tapped view from full to half opacity as click feedback; one instance is shared
        // by all three buttons.
        clickAnimation = new AlphaAnimation(1.0f, 0.5f);

        titleText.setTypeface(blackFont);
        logoutText.setTypeface(semiboldFont);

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
                AppUtils.callPhone(AvantajlarActivity.this, session.getCallCenter());
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(clickAnimation);
                // The session is cleared before the login menu starts; CLEAR_TOP closes activities
                // above an existing login menu instance in the back stack.
                session.clear();
                Intent i = new Intent(getApplicationContext(), MenuLoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Started last because onPostExecute uses the pager, indicator and fonts set above.
        new LoadAdvantagesTask().execute();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Only true after the exiting back press, so a plain return to this screen stays here.
        if (returnToMain) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    private class LoadAdvantagesTask extends AsyncTask<Void, Void, CardItemList> {
        Dialog progressDialog;
        AnimationDrawable loadingAnimation;

        @Override
        protected CardItemList doInBackground(Void... voids) {
            try {
                loaded = true;
                remoteService = new PlatinCardService();
                String content = remoteService.fetchWebsiteContent();
                JSONObject obj = null;
                try {
                    // Wrapping the raw content under a data key gives the parser one JSON object
                    // whatever the response's top-level value is; if the text does not parse, obj
                    // stays null and is still passed on.
                    obj = new JSONObject("{\"data\":" + content + "}");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // A JSONException here is only printed, so the task returns whatever
                    // advantages held before, null on the first load.
                    advantages = AdvantageParser.parse(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return advantages;
            } catch (Exception ex) {
                loaded = false;
                AppLogger.log(ex.toString());
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(AvantajlarActivity.this);
            progressDialog.setTitle("");
            // The title feature is removed before setContentView, which Android requires for
            // window features.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCanceledOnTouchOutside(false);
            ImageView img = progressDialog.findViewById(R.id.dialogImage);
            img.setBackgroundResource(R.drawable.loading);
            loadingAnimation = (AnimationDrawable) img.getBackground();
            // The frame animation starts only once the dialog is shown, when its drawable is
            // attached to a visible window.
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    loadingAnimation.start();
                }
            });
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(CardItemList cardItems) {
            // Runs on the UI thread; the spinner is stopped and the dialog closed before any
            // branch, so no path leaves it open.
            loadingAnimation.stop();
            progressDialog.dismiss();

            if (!loaded || cardItems == null) {
                Toast.makeText(getApplicationContext(), "Bağlantı kurulamadı, Lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // An empty list only warns and keeps the screen open, with the pager never given an
            // adapter.
            if (cardItems.getItems().size() == 0) {
                Toast.makeText(getApplicationContext(), "Avantajlar yüklenemedi!", Toast.LENGTH_LONG).show();
                return;
            }

            CardPagerAdapter adapter = new CardPagerAdapter(AvantajlarActivity.this, boldFont, regularFont, cardItems);

            // true reverses the drawing order, so earlier pages are drawn over later ones while
            // the transformer moves them.
            viewPager.setPageTransformer(true, new CardPageTransformer());
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(0);
            pageIndicator.setViewPager(viewPager);
        }
    }
}
