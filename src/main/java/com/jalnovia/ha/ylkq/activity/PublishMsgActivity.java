/*
 * Lets the logged-in user write a notice with a title and content, choose whether it is pushed,
 * and submit it to the server. The activity registers itself as the submit button's listener, and
 * the radio group keeps the isJpush flag up to date. On submit, attemptPublishMsg validates the
 * fields, checks the network, shows a loading dialog and starts UserPublishMsgTask. The task
 * builds the request off the UI thread from the account, msgTitle, msgContent and isJpush fields
 * the activity set before starting it. onPostExecute then dismisses the dialog and reports the
 * outcome. mAuthTask is the shared guard that allows one submission at a time; it is cleared when
 * the task finishes or is cancelled.
 */
package com.jalnovia.ha.ylkq.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.utils.CommonFuc;
import com.jalnovia.ha.comm.utils.HttpCall;
import com.jalnovia.ha.comm.utils.NetUtil;
import com.ixtalix.ha.ylkq.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公告发布信息
 */

public class PublishMsgActivity extends BaseActivity {
    // 用户登录信息
    private UserInfo userInfo;

    // 用户工号
    private String account = "";
    private Button btnPublishMsg;
    private RadioGroup radionGroupButton;
    private String isJpush = "0";// 是否推送 0不推送 1推送
    private RadioButton radionButton1;
    private RadioButton radionButton2;
    private EditText msgTitleView;
    private EditText msgContentView;
    /**
     * msgTitle and msgContent are trimmed copies taken in attemptPublishMsg; the background task
     * reads these fields, not the views.
     */
    private String msgTitle;
    private String msgContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_msg);
        // If no login info is found, account stays the empty string and is still sent in the
        // request.
        userInfo = CommonFuc.getLoginInfo(this);
        if (userInfo != null) {
            account = userInfo.getAccount();
        }
        btnPublishMsg = (Button) findViewById(R.id.publish_msg_sumbit);
        // Because the activity is the listener, clicks arrive in onClick below, which picks out
        // this button by its id.
        btnPublishMsg.setOnClickListener(this);

        // 获取是否推送按钮对象
        radionGroupButton = (RadioGroup) findViewById(R.id.radio_group_msgtype);
        radionGroupButton
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // 获取变更后的选中项的ID
                        int radioButtonId = group.getCheckedRadioButtonId();
                        // 根据ID获取RadioButton的实例
                        RadioButton rb = (RadioButton) findViewById(radioButtonId);
                        // 根据选中项的文本设置是否推送

                        if (rb.getText().equals(
                                getString(R.string.lbl_publish_msg_isjpush))) {
                            // Only a button whose text matches that string resource means no push;
                            // any other checked button selects push.
                            isJpush = "0";
                        } else {
                            isJpush = "1";
                        }
                    }
                });
        // 初始化radionButton
        radionButton1 = (RadioButton) findViewById(R.id.radio_group_msgtype1);
        // Checking this button fires the group listener registered above, so isJpush is set from
        // this button's text rather than left at its field default.
        radionButton1.setChecked(true);
        radionButton2 = (RadioButton) findViewById(R.id.radio_group_msgtype2);
        radionButton2.setChecked(false);

        // 初始化表单
        iniForm();
    }

    /**
     * 初始化表单
     */
    private void iniForm() {
        // 顶部工具条
        getTopBar();

        // 标题栏
        mTitle_Tv.setText("发布新通知");
        // 左侧关闭按钮
        mLeft_Btn.setVisibility(View.VISIBLE);
        mLeft_Btn.setText(" 返回");
        mLeft_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the form without submitting; typed text is discarded.
                finish();
            }
        });

        // 右侧保存按钮
        mRight_Btn.setText("保存 \t");
        mRight_Btn.setVisibility(View.VISIBLE);

        mRight_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == btnPublishMsg.getId()) {
            attemptPublishMsg();
        }
    }

    private Dialog mLoadingDialog;
    // 发布消息任务
    private UserPublishMsgTask mAuthTask = null;

    public void attemptPublishMsg() {
        // While a task is in flight, repeated taps send no further request until onPostExecute or
        // onCancelled clears mAuthTask.
        if (mAuthTask != null) {
            return;
        }

        boolean cancel = false;

        // 获取并且验证标题
        msgTitleView = (EditText) findViewById(R.id.publish_msg_title);
        // The views are looked up on every attempt and their text is trimmed, so a title of only
        // spaces counts as empty.
        msgContentView = (EditText) findViewById(R.id.publish_msg_content);
        msgTitle = msgTitleView.getText().toString().trim();
        msgContent = msgContentView.getText().toString().trim();
        View focusView = null;

        // Reset errors.
        msgTitleView.setError(null);
        // Clearing old errors first means only the faults from this attempt are shown.
        msgContentView.setError(null);

        if (TextUtils.isEmpty(msgTitle)) {
            msgTitleView.setError(getString(R.string.vaild_publish_msg_title));
            // focusView keeps the first field with an error. The title is checked first, so with
            // an empty title and 150-character content both fields get errors but focus goes to
            // the title.
            focusView = focusView != null ? focusView : msgTitleView;
            cancel = true;
        } else if (msgTitle.length() > 10) {
            // Length is counted after trimming, so an 11-character title is rejected and a
            // 10-character one passes.
            msgTitleView
                    .setError(getString(R.string.vaild_publish_msg_title_max_length));
            focusView = focusView != null ? focusView : msgTitleView;
            cancel = true;
        }

        // 获取并且验证公告内容
        if (TextUtils.isEmpty(msgContent)) {
            msgContentView
                    .setError(getString(R.string.vaild_publish_msg_content));
            focusView = focusView != null ? focusView : msgContentView;
            cancel = true;
        } else if (msgContent.length() > 100) {
            // Same rule as the title, with a limit of 100 characters.
            msgContentView
                    .setError(getString(R.string.vaild_publish_msg_content_max_length));
            focusView = focusView != null ? focusView : msgContentView;
            cancel = true;
        }

        try {
            if (cancel) {
                // There was an error; don't attempt publishing and focus the
                // first form field with an error.
                focusView.requestFocus();
            } else {
                // Show a progress spinner, and kick off a background task to
                // publish the message.
                // 判断网络是否已经链接
                if (!NetUtil.isNetworkConnected(getApplicationContext())) {
                    // With no network the form keeps its values and no task starts, so mAuthTask
                    // stays null and the user can tap again.
                    Toast.makeText(getApplicationContext(),
                            "网络连接不存在，请检查网络！", Toast.LENGTH_LONG).show();
                } else {
                    // The dialog is kept in a field so onPostExecute or onCancelled can dismiss
                    // it.
                    mLoadingDialog = CommonFuc.createLoadingDialog(this,
                            "正在提交信息,请稍等......");
                    mLoadingDialog.show();// 显示进度条
                    mAuthTask = new UserPublishMsgTask();
                    mAuthTask.execute((Void) null);
                }
            }

        } catch (Exception e) {
            Toast.makeText(PublishMsgActivity.this, e.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发布公告 将公告信息拼成JSON提交到系统
     */
    public class UserPublishMsgTask extends
            AsyncTask<Void, Void, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // These values were captured by the activity before execute was called.
            Log.d("mytag", "工号：" + account);
            Log.d("mytag", "标题：" + msgTitle);
            Log.d("mytag", "是否推送：" + isJpush);
            Log.d("mytag", "内容：" + msgContent);
            Log.d("mytag", "调用消息发布接口");

            // If the call throws, this map, marked as failed (state "1"), is what onPostExecute receives.
            Map<String, Object> result = new HashMap<String, Object>();
            HashMap<String, String> params1 = new HashMap<String, String>();
            try {
                // 用户输入的标题和内容需转义后再拼入JSON
                params1.put("method", "ha.ylkq.publishMsg");
                // Title and content are escaped and quoted by JSONObject.quote, while account and
                // isJpush are placed between literal quotes as they are. For example, account A01,
                // title Hi, isJpush 1 and content Body give
                // {account:"A01",msgtitle:"Hi",isjpush:"1",msgtype:"0",msgcontent:"Body"}.
                params1.put(
                        "msg",
                        "{account:\"" + account + "\",msgtitle:" + JSONObject.quote(msgTitle)
                                + ",isjpush:\"" + isJpush
                                + "\",msgtype:\"0\",msgcontent:" + JSONObject.quote(msgContent) + "}");

                HttpCall httpCall = new HttpCall();
                // The map returned by HttpCall replaces the default. onPostExecute expects a
                // "state" key in it and, when state is not "1", a "returninfo" JSON string.
                result = httpCall.execute(HttpBLEConf.BASE_URL, params1);
            } catch (Exception e) {
                CommonFuc.requestFailed(PublishMsgActivity.this, result, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(final Map<String, Object> ret) {
            // Cleared before anything else so that a new submission can start whatever the
            // outcome.
            mAuthTask = null;
            String state = ret.get("state").toString();
            String msg = "";
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            if (state.equals("1")) {
                msg = ret.get("message").toString();
                Log.d("mytag", msg);
                // The server's message is only logged; the user sees a generic network error
                // string instead.
                Toast.makeText(getApplicationContext(),
                        R.string.server_net_error, Toast.LENGTH_SHORT).show();
            } else {
                String resultStr = ret.get("returninfo").toString();
                try {
                    // returninfo is parsed as a JSON object that must hold code and detail. A
                    // missing key or malformed JSON throws, is only logged, and leaves the user
                    // without a message.
                    String returnCode = new JSONObject(resultStr)
                            .getString("code");
                    String returnDetail = new JSONObject(resultStr)
                            .getString("detail");
                    // Only "0000" counts as success; any other code shows detail in a toast and
                    // leaves the form open for editing.
                    if (returnCode.equals("0000")) {
                        Log.d("mytag", returnDetail);
                        new AlertDialog.Builder(PublishMsgActivity.this)
                                .setTitle("提示")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage(returnDetail)
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.dismiss();
                                                // Once the dialog is confirmed, GonggaoActivity is
                                                // started and this activity finishes, so Back does
                                                // not return to the submitted form.
                                                Intent intent=new Intent();
                                                intent.setClass(PublishMsgActivity.this,GonggaoActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).show();
                    } else {
                        Log.d("mytag", returnDetail);

                        Toast.makeText(getApplicationContext(), returnDetail,
                                Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {
                    Log.d("mytag", e.getMessage());
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Repeats onPostExecute's cleanup so a cancelled task leaves neither the guard set nor
            // the loading dialog showing.
            mAuthTask = null;
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
    }
}
