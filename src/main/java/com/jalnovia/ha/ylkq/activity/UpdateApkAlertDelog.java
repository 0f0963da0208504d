package com.jalnovia.ha.ylkq.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnovia.ha.comm.MyApplication;
import com.jalnovia.ha.ylkq.service.DownloadService;

/**
 * 版本更新提示的Activity
 */
@SuppressLint("NewApi")
public class UpdateApkAlertDelog extends BaseActivity {


    private MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the dialog-styled prompt from being dismissed by a tap outside it, so the user has
        // to choose one of the two buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setFinishOnTouchOutside(false);
        }
        setContentView(R.layout.update_alert);
        app = (MyApplication) getApplication();
        // The launching Intent must carry extras with a "content" string; getExtras() returns null
        // when there are none, and this line then throws.
        String content = this.getIntent().getExtras().getString("content");
        TextView updateContent = (TextView) findViewById(R.id.updateContent);
        updateContent.setText(content);
        Button updateLaterBtn = (Button) findViewById(R.id.updateLaterBtn);
        updateLaterBtn.setText("稍后更新");
        updateLaterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        Button updateNowBtn = (Button) findViewById(R.id.updateNowBtn);
        updateNowBtn.setText("马上更新");
        updateNowBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The service is started first and then bound, so it keeps running after this
                // activity finishes and the binding ends. The binding is made through the
                // application, so it still connects (and starts the download) after finish().
                Intent it = new Intent(UpdateApkAlertDelog.this, DownloadService.class);
                //先开启
                startService(it);
                //后绑定
                getApplicationContext().bindService(it, conn, BIND_AUTO_CREATE);
                app.setDownload(true);
                finish();
            }
        });
    }

    //后台服务连接回调
    ServiceConnection conn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered before start() so that the first progress report already
            // reaches it.
            binder = (DownloadService.DownloadBinder) service;
            //添加回调
            binder.addCallback(callback);
            //开始下载
            binder.start();
            // The started service runs the download on its own; the binding is no longer needed.
            getApplicationContext().unbindService(this);
        }
    };

    private DownloadService.DownloadBinder binder;

    private LoginActivity.ICallbackResult callback = new LoginActivity.ICallbackResult() {
        // The result is either the string "finish" or an Integer progress value; any other type
        // fails the Integer cast.
        public void OnBackResult(Object result) {
            //判断返回值
            if ("finish".equals(result)) {
                finish();
            } else {
                //否则为下载进度
                int i = (Integer) result;
            }
        }
    };
}
