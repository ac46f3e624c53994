/*
 * Base for screens that send requests through HttpClient. Each screen owns a Handler that forwards
 * every message to the subclass's handleMessageUpdate, and request replies reach the screen this
 * way. The base class also shows a loading dialog with a 10-second timeout, locks the screen to
 * portrait, and calls HttpClient.disConnect on pause and on destroy.
 */
package com.zenrenor.mall.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.zenrenor.mall.http.HttpClient;
import com.zenrenor.mall.widget.LoadingProgressBar;

public abstract class BaseActivity extends AppCompatActivity {
    Handler handler;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private LoadingProgressBar progressDialog;
    // the pending timeout of the dialog now showing
    private Runnable timeout;

    public BaseActivity() {
        // Created in the constructor, so it binds to the looper of the thread that constructs the
        // activity.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                BaseActivity.this.handleMessageUpdate(msg);
            }
        };
        this.progressDialog = null;
    }

    /**
     * Receives every message sent to handler; subclasses switch on msg.what to match replies to
     * their requests.
     */
    public abstract void handleMessageUpdate(Message message);

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = LoadingProgressBar.createDialog(this);
        }
        // A second call while the dialog is showing adds no new timeout, so the first timeout
        // still applies.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
            // gives up after 10 seconds if the dialog is still showing
            this.timeout = new Runnable() {
                @Override
                public void run() {
                    if (BaseActivity.this.progressDialog != null && BaseActivity.this.progressDialog.isShowing()) {
                        BaseActivity.this.dismissProgress();
                        Toast.makeText(BaseActivity.this, "网络似乎出问题了哦，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            // Fires after 10000 ms; dismissProgress cancels it, so it runs only when no reply has
            // closed the dialog in time.
            this.handler.postDelayed(this.timeout, 10000L);
        }
    }

    public void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            // Callbacks are removed only when the dialog was showing, so a second dismiss does
            // nothing.
            this.handler.removeCallbacks(this.timeout);
        }
    }

    public boolean checkNetWork() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Returns true only for an active network that reports it is connected; an
                // exception is logged and counts as offline.
                if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.v("error", e.toString());
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // HttpClient.disConnect is called with this activity on every pause as well as on destroy.
        HttpClient.disConnect(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HttpClient.disConnect(this);
    }
}
