package tr.com.quabeza.platincard.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import tr.com.quabeza.platincard.soap.PlatinCardService;

public class TokenReceiver extends BroadcastReceiver {
    public boolean tokenReady = false;
    PlatinCardService authClient;
    /** Failed fetches of this broadcast that were tried again. */
    int retries = 0;

    /**
     * Each broadcast starts a new background fetch. Broadcasts that overlap can run several
     * fetches at once, and all of them write the shared tokenReady flag.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        new TokenFetchTask().execute();
    }

    private class TokenFetchTask extends AsyncTask {
        String token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            try {
                // The flag is set before the request, so it goes back to false only if createToken
                // throws.
                tokenReady = true;
                authClient = new PlatinCardService();
                token = authClient.createToken();
                return token;
            } catch (Exception e) {
                tokenReady = false;
                AppLogger.log(e.toString());
                e.printStackTrace();
            }
            return null;
        }

        /**
         * A non-empty token is stored as the client token. A fetch that left tokenReady false
         * starts another fetch 30 s later, at most three times; then the next broadcast tries.
         */
        @Override
        protected void onPostExecute(Object o) {
            if ((tokenReady && !o.toString().equals("")))
                SessionStore.getInstance().setClientToken(o.toString());
            else
                if (tokenReady)
                    SessionStore.getInstance().setClientToken("FIRST_GET");
                else if (retries++ < 3)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new TokenFetchTask().execute();
                        }
                    }, 30000);
        }
    }


}
