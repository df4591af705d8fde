/*
 * Sends an app-specific broadcast with action "tr.com.quabeza.platincard.USER_ACTION" at once when
 * the service is created and then every ten minutes while it lives. A timer thread runs the
 * heartbeat task, which posts a message to a Handler, and the Handler sends the broadcast from its
 * thread.
 */
package tr.com.quabeza.platincard.helper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TokenService extends Service {
    /**
     * Static timer shared by every instance of the service. A new schedule is added on each
     * onCreate and cancelled on onDestroy.
     */
    private static Timer timer = new Timer();
    /**
     * A new task per service instance; a TimerTask can't be scheduled twice, and cancelling it on
     * destroy stops only this instance's schedule.
     */
    private final HeartbeatTask heartbeat = new HeartbeatTask();
    /**
     * Built during field initialisation, so it is tied to the looper of the thread creating the
     * service, normally the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setAction("tr.com.quabeza.platincard.USER_ACTION");
            sendBroadcast(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void scheduleRefresh() {
        // Zero delay runs the first heartbeat right away, then every 600000 ms (10 × 60000),
        // measured from the first run.
        timer.scheduleAtFixedRate(heartbeat, 0, 10 * 60000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the task stops its repeats but leaves the shared timer thread running for
        // later schedules.
        heartbeat.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system won't recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }
}
