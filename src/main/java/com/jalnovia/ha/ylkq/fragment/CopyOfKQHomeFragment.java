/*
 * Drives the attendance punch screen: once the activity exists it fills the message, location and
 * logged-in user views and points both punch buttons at one shared click listener. A tap first
 * checks the phone's Bluetooth adapter, asking the user to switch it on if it is off, and when an
 * adapter address comes back starts a DakaTask with type "1" or "2". A separate path scans BLE
 * beacons through MTBeaconManager and, on a matching beacon, hands the server reply to a Handler
 * that writes it into the message view. Location lookups go through PointManager, kept in a shared
 * field.
 */
package com.jalnovia.ha.ylkq.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.StaticPool;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.jalnovia.ha.comm.utils.PointManager;
import com.jalnovia.ha.ylkq.activity.R;
import com.jalnovia.ha.ylkq.task.DakaTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mt.mtblesdk.MTBeacon;
import mt.mtblesdk.MTBeaconManager;
import mt.mtblesdk.MTScanCallBack;

public class CopyOfKQHomeFragment extends Fragment {

    private TextView currLocationView;

    private TextView currLoginUserView;


    private ImageView dakaQiandao;
    private ImageView dakaQiantui;

    /**
     * Request code that tags the enable-Bluetooth prompt launched from checkBlueTooth.
     */
    private static final int REQUEST_ENABLE_BT = 3;
    private MTBeaconManager mMTBeaconManager;
    private MTBeacon mBeacon;


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View messageLayout = inflater.inflate(R.layout.activity_kaoqin_daka, container, false);
        return messageLayout;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity, so this needs the inflated layout already in the
        // activity's hierarchy, which is why the setup sits in onActivityCreated and not in
        // onCreateView.
        TextView message = (TextView) getActivity().findViewById(R.id.kqmessage);
        message.setText(getTodayKaoQInfo());

        // 判断手机是否联网
        if (NetUtil.isNetworkConnected(getActivity().getApplicationContext())) {
            // 获取当前位置
            getPosition();
            // Each of these two calls builds a new PointManager and stores it in the shared
            // manager field, so afterwards the field holds the one running runLocation; the label
            // then shows whatever StaticPool.address holds at this moment.
            getLocation();
            Toast.makeText(getActivity().getApplicationContext(), StaticPool.address, Toast.LENGTH_LONG);
            currLocationView = (TextView) getActivity().findViewById(R.id.curr_location);
            currLocationView.setText("当前位置:" + StaticPool.address);
        }
        // 获取当前登录用户
        String username = getActivity().getApplicationContext().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
        // With no stored username the default "" is used, so the label reads just "当前用户:".
        currLoginUserView = (TextView) getActivity().findViewById(R.id.curr_login_user);
        currLoginUserView.setText("当前用户:" + username);


        // 签到按钮
        dakaQiandao = (ImageView) getActivity().findViewById(R.id.daka_qiandao);
        dakaQiandao.setOnClickListener(dakabtOnclick);

        dakaQiantui = (ImageView) getActivity().findViewById(R.id.daka_qiantui);
        dakaQiantui.setOnClickListener(dakabtOnclick);
    }


    /**
     * Always returns an empty string, so the message view starts blank.
     */
    private String getTodayKaoQInfo() {

        return "";
    }

    // 检查手机是否支持蓝牙 如果支持，则获取蓝牙地址
    private String checkBlueTooth() {

        // Stays null when the device has no adapter; the click listener reads null as "this phone
        // has no Bluetooth".
        String address = null;
        //通过BluetoothAdapter.getDefaultAdapter()方法获取BluetoothAdapter对象bAdapt
        BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();

        if (bAdapt != null) {

            if (!bAdapt.isEnabled()) {
                //判断蓝牙设备是否开启，没开启则使用 startActivityForResult(intent,REQUEST_ENABLE_BT)打开
                Intent enBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The prompt is shown asynchronously; the address below is read straight away
                // without waiting for the user's answer.
                startActivityForResult(enBT, REQUEST_ENABLE_BT);
            }

            // check the device address
            address = bAdapt.getAddress();

        } else {

            Log.i("MainActivity", "No Bluetooth Device!");
        }

        return address;
    }


    //扫描BLE基站
    private void scanBLE() {
        //get MTBeaconManager
        mMTBeaconManager = new MTBeaconManager(getActivity().getApplicationContext());

        //并启动扫描

        mMTBeaconManager.StartScan(new MTScanCallBack() {
            @Override
            public void OnScan(List<MTBeacon> mtbeacon_list) {
                // Walks every beacon in this scan batch, logging MAC, major, minor and averaged
                // distance.
                for (int i = 0; i < mtbeacon_list.size(); i++) {
                    Log.d("扫描BLE基站结果", "Mac-->" + mtbeacon_list.get(i).GetDevice().getAddress() + ",Major-->" + mtbeacon_list.get(i).GetMajor() + ",Minor-->" + mtbeacon_list.get(i).GetMinor() + ",Distance-->" + mtbeacon_list.get(i).GetAveragerDistance());
                    //取得需要的beacon
                    if (mtbeacon_list.get(i).GetMajor() == 10 && (mtbeacon_list.get(i).GetMinor() == 11 || mtbeacon_list.get(i).GetMinor() == 12)) {
                        //停止扫描
                        mMTBeaconManager.StopScan();
                        // Reached only for major 10 with minor 11 or 12 (major 10, minor 12
                        // matches; major 10, minor 13 does not); scanning stops, the punch request
                        // is made here and its returned map is sent on to the handler.
                        HttpCall httpcall = new HttpCall();
                        Map param = new HashMap();
                        param.put("method", "ha.kq.kaoqin");
                        param.put("msg", "{user:testuser,opt_type:01}");
                        Map<String, String> result = httpcall.execute(HttpBLEConf.BASE_URL, param);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        // The cast needs the map returned by HttpCall to be Serializable,
                        // otherwise it throws ClassCastException.
                        data.putSerializable("result", (Serializable) result);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                }
            }
        });

    }


    /**
     * Bound to the looper of the thread that constructs the fragment, so results posted from the
     * scan callback update the message view on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int minor = data.getInt("minor");// 获取是哪个蓝牙基站
            Map result = (Map) data.getSerializable("result");    // 获取返回值
            TextView t = (TextView) getActivity().findViewById(R.id.kqmessage);

            // A "state" of "1" shows the server's own message text; any other state shows the
            // success sentence with the beacon number.
            if (result == null || result.get("state").equals("1")) {

                t.setText(result.get("message") + "");

            } else {
                t.setText("您已经通过蓝牙基站" + minor + "完成打卡。");
            }


        }
    };

    /**
     * Wraps scanBLE so the scan can be handed off as a Runnable.
     */
    Runnable newthread = new Runnable() {
        @Override
        public void run() {
            scanBLE();
        }
    };

    /**
     * 打卡事件
     */
    private View.OnClickListener dakabtOnclick = new View.OnClickListener() {
        public void onClick(View v) {

            // The adapter address serves only as the Bluetooth capability check; it is not passed
            // to the task.
            String mac = checkBlueTooth();
            // 检查【手机上】蓝牙模块
            if (mac == null) {
                Toast.makeText(getActivity().getApplicationContext(), "抱歉，您的手机没有蓝牙模块", Toast.LENGTH_LONG).show();
            } else {
                // 向后台提交打卡信息
                DakaTask task = new DakaTask(getActivity(), v == dakaQiantui ? "2" : "1");
                // Runs the submission in the background with operation type "1" (sign-in) or "2"
                // (sign-out) by the tapped button; DakaTask reads the user itself, so the map is empty.
                task.execute(new HashMap<String, String>());

            }
        }
    };


    // GPS获取实际地址
    PointManager manager = null;

    /**
     * Starts GPS positioning through a fresh PointManager, replacing whatever the manager field
     * held before.
     */
    private void getPosition() {
        manager = new PointManager(getActivity().getApplicationContext());
        manager.runGPS();
    }

    private void getLocation() {
        manager = new PointManager(getActivity().getApplicationContext());
        manager.runLocation();
    }


}
