/*
 * Keeps the logged-in user's profile in the private "userinfo" SharedPreferences file, where
 * saveLoginInfo and getLoginInfo use the same twelve keys. It also reads phone identifiers from
 * TelephonyManager and builds a loading dialog that cannot be cancelled. For a failed background
 * request, requestFailed toasts on the UI thread and fills the result map with the same failure
 * keys that HttpCall returns. The date helpers format the current time, one month back or one day
 * back, in the device's default time zone.
 */
package com.jalnovia.ha.comm.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnovia.ha.comm.LoadingCircleView;
import com.jalnovia.ha.ylkq.activity.R;
import com.ixtalix.ha.ylkq.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

public class CommonFuc {

    /**
     * Holds the last UserInfo built by getLoginInfo, replaced on every call, so it is shared by
     * all callers.
     */
    private static UserInfo userInfo = null;

    private TelephonyManager telMgr = null;

    /**
     * 方法的作用描述：保存登录后的信息
     */
    public static void saveLoginInfo(Context context, UserInfo userInfo) {
        // The file name and keys must match those read in getLoginInfo, or saved values will not
        // be found.
        SharedPreferences sharedPre = context.getSharedPreferences(
                "userinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString("userid", userInfo.getUserId()); // 用户ID
        editor.putString("username", userInfo.getUserName());// 用户名称
        editor.putString("password", userInfo.getPasswd()); // 登录密码
        editor.putString("email", userInfo.getMail()); // 邮件
        editor.putString("realname", userInfo.getRealName()); // 真实姓名
        editor.putString("account", userInfo.getAccount()); // 绑定账号
        editor.putString("mobile", userInfo.getMobile()); // 绑定手机
        editor.putString("isFlag", userInfo.getIsFlag()); // 账号状态
        editor.putString("userpic", userInfo.getUserpic()); // 用户头像
        editor.putString("role", userInfo.getRole()); // 用户角色
        editor.putString("section", userInfo.getSection()); // 用户门店ID
        editor.putString("parentid", userInfo.getParentid()); // 父节点ID
        // commit writes synchronously before returning, so a getLoginInfo call made right after
        // sees the new values; its boolean result is ignored.
        editor.commit();
    }

    /**
     * 方法的作用描述：获取登录后的信息
     */
    public static UserInfo getLoginInfo(Context context) {
        SharedPreferences sharedPre = context.getSharedPreferences(
                "userinfo", Context.MODE_PRIVATE);
        if (sharedPre != null) {
            // A key that was never saved comes back as "", so before any login every field of the
            // returned UserInfo is an empty string, not null.
            String userid = sharedPre.getString("userid", ""); // 用户ID
            String username = sharedPre.getString("username", "");// 用户名称
            String password = sharedPre.getString("password", ""); // 登录密码
            String email = sharedPre.getString("email", ""); // 邮件
            String realname = sharedPre.getString("realname", ""); // 真实姓名
            String account = sharedPre.getString("account", ""); //绑定账号
            String mobile = sharedPre.getString("mobile", ""); //绑定手机
            String isFlag = sharedPre.getString("isFlag", ""); //账号状态
            String userpic = sharedPre.getString("userpic", ""); //用户头像
            String role = sharedPre.getString("role", ""); //角色
            String section = sharedPre.getString("section", ""); //组织结构ID
            String parentid = sharedPre.getString("parentid", ""); //父节点ID

            // A new object is built on each call, so changing a returned UserInfo does not change
            // what is stored.
            userInfo = new UserInfo();
            userInfo.setUserId(userid);
            userInfo.setUserName(username);
            userInfo.setPasswd(password);
            userInfo.setMail(email);
            userInfo.setRealName(realname);
            userInfo.setAccount(account);
            userInfo.setMobile(mobile);
            userInfo.setIsFlag(isFlag);
            userInfo.setUserpic(userpic);
            userInfo.setRole(role);
            userInfo.setSection(section);
            userInfo.setParentid(parentid);
        } else {
            userInfo = null;
        }
        return userInfo;
    }

    public static String getSimImsi(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String f_simXH = "";
        // Any exception, such as a missing phone-state permission, is swallowed and the method
        // returns ""; getSubscriberId can itself return null, which is passed through.
        try {
            f_simXH = telMgr.getSubscriberId();
        } catch (Exception e) {
        }
        return f_simXH;
    }

    public static String getSimSerialNumber(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unlike getSimImsi, this call has no try block, so exceptions reach the caller and a null
        // serial number is returned as is.
        String simKa = telMgr.getSimSerialNumber();            //获取SIM卡序列号
        return simKa;
    }

    /**
     * 方法的作用描述：获取电话号码
     */
    public static String getMobileNumber(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tel = "";
        try {
            tel = telMgr.getLine1Number();
        } catch (Exception e) {
            System.out.println("getNumber error=" + e.getMessage());
        }
        // Null or empty gives "", a leading "+86" is cut off, and any other number is returned
        // unchanged; for example "+8612345" becomes "12345" and "12345" stays "12345".
        return (tel == null || tel.equals("")) ? "" : (tel.startsWith("+86") ? tel.substring(3) : tel); //去掉国家码前缀 +86
    }

    //加载时圈圈-------------------------------------------------
    private static LoadingCircleView loadingCircleView;

    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            loadingCircleView.setProgress(msg.what);
        }
    };

    public void loading() {
    }
    //-----------------------------------------------------------------------------------

    //加载时圈圈
    public static Dialog createLoadingDialog(Activity context, String tipMsg) {
        // Inflated with no parent, so the layout parameters are supplied later through
        // setContentView.
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);

        // This dialog_view layout, not the inflated root, is the view that is set as the dialog's
        // content.
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView spaceshipText = (TextView) v.findViewById(R.id.msg);

        spaceshipText.setText(tipMsg);

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        // The back key cannot dismiss this dialog, so the caller must dismiss it when the work
        // ends.
        loadingDialog.setCancelable(false);
        // FILL_PARENT is the older name for MATCH_PARENT, so the content fills the dialog window.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        return loadingDialog;
    }

    /**
     * 后台任务的请求出错时（工作线程）调用：在 UI 线程提示错误，并像 HttpCall 一样把结果标为失败（state 为 "1"）
     */
    public static void requestFailed(final Activity activity, Map result, final Exception e) {
        // String.valueOf turns a null exception message into the text "null" for the log.
        Log.d("mytag", String.valueOf(e.getMessage()));
        // A Toast must be shown from the UI thread, and this method runs on a worker thread, so
        // the toast is posted with runOnUiThread. The map below is filled at once on the calling
        // thread, before the toast appears.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Same failure form as HttpCall: "state" is "1" and "message" is prefixed with 请求错误:, so
        // callers can handle both sources alike.
        result.put("state", "1");
        result.put("message", "请求错误:" + e.getMessage());
    }

    //判断sdcard是否存在
    public static boolean isHasSdcard() {
        String status = Environment.getExternalStorageState();
        // Only a mounted read-write card counts; a card mounted read-only gives false.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }

    /**
     * 获取格式化日期
     *
     * @return
     */
    public static String getNowDate() {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe and
        // must not be shared across threads.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    /**
     * 获取格式化日期前一个月
     *
     * @return
     */
    public static String getOldDate() {
        SimpleDateFormat aSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        GregorianCalendar aGregorianCalendar = new GregorianCalendar();
        // Subtracting a month keeps the day where possible and clamps it otherwise: day 31 in a
        // month that follows a 30-day month becomes day 30.
        aGregorianCalendar.add(Calendar.MONTH, -1);
        String nowOfLastMonth = aSimpleDateFormat.format(aGregorianCalendar
                .getTime());
        return nowOfLastMonth;
    }

    /**
     * 获取格式化日期前一天
     *
     * @return
     */
    public static String getOldDate1() {
        SimpleDateFormat aSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        GregorianCalendar aGregorianCalendar = new GregorianCalendar();
        // The lenient calendar carries day 0 back into the previous month, so on the 1st this
        // gives the last day of the month before.
        aGregorianCalendar.set(Calendar.DATE, aGregorianCalendar
                .get(Calendar.DATE) - 1);
        String yesterday = aSimpleDateFormat.format(aGregorianCalendar
                .getTime());
        return yesterday;
    }


    /**
     * 获取格式化日期
     *
     * @return
     */
    public static String getNowDateSFM() {
        // HH is the 24-hour clock, so 3 pm prints as 15.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
}
