/*
 * Runs one screen for two flows chosen by the activityStartType extra: registering a new account
 * or resetting a password. The user first requests a verification code, and the server's reply is
 * stored in authCodeBean. submitRegister then checks the fields in order, compares the typed code
 * with that stored value, builds registerUser and posts it to the register or reset URL. A success
 * dialog returns registerUser to the caller as the "User" result extra. When SMS permission is
 * granted, a receiver fills in the code field from an incoming message, and a 60-second timer
 * blocks repeat requests.
 */
package com.PelbeVan.print.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.base.MySwipeBackActivity;
import com.PelbeVan.print.bean.AuthCodeBean;
import com.PelbeVan.print.bean.MySMS;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.reciver.SmsReciver;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.Permissions.EasyPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

/**
 * 本类是 注册页面 以及 密码重置页面的 实现
 */

public class RegisterActivity extends MySwipeBackActivity implements EasyPermission.PermissionCallback {
    private final int REGISTER = 0;//注册标识
    private final int FORGETPASSWORD = 1;//忘记密码标识
    /**
     * Read from the intent in onCreate. REGISTER (0) or FORGETPASSWORD (1) then selects the
     * titles, the visible fields, the nickname check and the request URL.
     */
    private int activityStartType = REGISTER;//标识 Activity 是什么类型的启动方式
    /**
     * Makes sure initSmsReceiver registers at most once, and tells onDestroy whether there is a
     * receiver to unregister.
     */
    private boolean isSmsReceiverRegistered = false;
    private EditText name;//昵称
    private EditText country;//区域
    private EditText phone;//手机号
    private EditText verificationCode;//验证码
    private EditText password;//密码
    private EditText confirmPassword;//确认密码
    private TextView getVerificationCode;//获取验证码
    private TextView submitRegister;//提交注册
    private TextView countDownTimerView;//验证码倒数计时器
    private RelativeLayout areaLayout;//选择区域布局
    /**
     * Set only by a successful code request. submitRegister will not submit while it is null, and
     * compares the typed code with its getAuthCode value.
     */
    private AuthCodeBean authCodeBean;//验证码实例

    private SmsReciver smsReciver;

    String[] permission = new String[]{//短信权限
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };
    /**
     * Identifies the SMS permission request. Both permission callbacks ignore the request code,
     * because this is the only request made here.
     */
    private final int PERMISSIONS_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Only a missing extra, read as the default -1, closes the screen here, before any views
        // are looked up.
        activityStartType = getIntent().getIntExtra("activityStartType", -1);
        if (activityStartType == -1) {
            finish();
            return;
        }
        // The register titles are set first, and initActivity overwrites them for the reset flow,
        // so this call has to come before it.
        initTitle("立即注册", "REGISTER NOW");
        initView();
        initActivity();
    }

    //初始化短信监听器
    private void initSmsReceiver() {
        // onPermissionGranted can run again after a repeated request, so a second registration is
        // skipped.
        if (isSmsReceiverRegistered) {
            return;
        }
        smsReciver = new SmsReciver();
        smsReciver.setSMSReceiveListener(smsReceiveListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 places this receiver early among the receivers of the ordered SMS
        // broadcast.
        intentFilter.setPriority(1000);
        registerReceiver(smsReciver, intentFilter);
        isSmsReceiverRegistered = true;
    }

    //短信接收接口
    private SmsReciver.SMSReceiveListener smsReceiveListener = new SmsReciver.SMSReceiveListener() {
        @Override
        public void onSMSReceive(MySMS mySMS) {
            try {
                String msg = mySMS.getContent();
                // Only messages that begin with the fixed prefix and contain the word for
                // verification code are used.
                if (msg.startsWith("【美达罗捷】") && msg.contains("验证码")) {
                    // Characters 17 to 22 are taken as the six-character code. A matching message
                    // shorter than 23 characters throws, and the exception is caught and printed
                    // below.
                    String authCode = msg.substring(17, 23);
                    verificationCode.setText(authCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //判断是否有短信权限
    private void hasPermissions() {
        // Asks for READ_SMS and RECEIVE_SMS. The result comes back in onPermissionGranted, which
        // registers the receiver, or in onPermissionDenied.
        EasyPermission.with(this)
                .rationale("程序需要获取 “短信” 权限才能自动帮您填写验证码")
                .addRequestCode(PERMISSIONS_REQUEST_CODE)
                .permissions(permission)
                .request();
    }

    //初始化控件
    private void initView() {
        name = (EditText) findViewById(R.id.name);
        areaLayout = (RelativeLayout) findViewById(R.id.areaLayout);
        country = (EditText) findViewById(R.id.country);
        phone = (EditText) findViewById(R.id.phone);
        verificationCode = (EditText) findViewById(R.id.verificationCode);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        getVerificationCode = (TextView) findViewById(R.id.getVerificationCode);
        getVerificationCode.setOnClickListener(clickListener);
        submitRegister = (TextView) findViewById(R.id.submitRegister);
        submitRegister.setOnClickListener(clickListener);
        countDownTimerView = (TextView) findViewById(R.id.countDownTimerView);
    }

    //初始化Activity,根据注册类型的不同初始化不同的 Activity 显示内容
    private void initActivity() {
        // REGISTER keeps the layout as inflated. The reset flow hides the area row and the
        // nickname field, and executeResetPassword sends no nickname.
        switch (activityStartType) {
            case REGISTER://注册页面
                break;
            case FORGETPASSWORD://重置密码页面
                initTitle("密码重置", "RESET THE PASSWORD");
                areaLayout.setVisibility(View.GONE);//区号
                name.setVisibility(View.GONE);//昵称
                phone.requestFocus();//默认弹出软键盘的View
                break;

        }
    }

    /**
     * 点击事件 获取验证码
     */
    private void getVerificationCode() {
        // The permission request runs before the phone check, so it is made even when the number
        // is then rejected.
        hasPermissions();
        if (!(verifyPhoneNumber())) {
            return;
        }
        showProgressDialog("正在获取验证码, 请稍后...", false);
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone.getText().toString());
        // This code request sends regType "1", while the register and reset requests send "0".
        map.put("regType", "1");
        map.put("country", country.getText().toString());
        JSONObject jsonObject = new JSONObject(map);

        PostRequest<BaseResult<AuthCodeBean>> postRequest = OkGo.post(Urls.SENDAUTHCODE_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false);
        postRequest.execute(new DialogCallback<BaseResult<AuthCodeBean>>(this) {
            @Override
            public void onSuccess(Response<BaseResult<AuthCodeBean>> response) {
                BaseResult<AuthCodeBean> baseResult = response.body();
                // On success the returned bean is stored before handlerVerificationCode starts the
                // timer. On failure the server's message is shown and no timer starts, so the
                // button stays enabled.
                if (baseResult.success) {
                    authCodeBean = baseResult.data;
                    handlerVerificationCode(baseResult);
                } else {
                    dismissProgressDialog();
                    showToastLong(baseResult.message);
                }
            }

            @Override
            public void onError(Response<BaseResult<AuthCodeBean>> response) {
                // A transport error leaves authCodeBean unchanged, so a code from an earlier
                // request still counts in submitRegister.
                showToastLong("验证码失败!");
                dismissProgressDialog();
            }
        });
    }

    //校验电话号码
    private boolean verifyPhoneNumber() {
        Animation animation;
        String phoneNumber = phone.getText().toString();
        if (isEmpty(phoneNumber)) {
            animation = MySwipeBackActivity.shakeAnimation(3, 500);
            phone.startAnimation(animation);
            showToastLong("请输入手机号");
            return false;
        }
        // Accepts exactly 11 digits starting with 1: "13800000000" passes, while "1380000000" (ten
        // digits) and "23800000000" fail.
        if (!phoneNumber.matches("^1\\d{10}$")) {
            animation = MySwipeBackActivity.shakeAnimation(3, 500);
            phone.startAnimation(animation);
            showToastLong("请输入正确的手机号");
            phone.requestFocus();
            // Puts the cursor at the end of the text so the number can be corrected in place.
            phone.setSelection(phone.length());
            return false;
        }
        return true;
    }

    /**
     * 提交注册 点击事件
     */
    private void submitRegister() {
        Animation animation = null;
        //获取昵称
        String nameStr = name.getText().toString();
        // The nickname is required only when registering, because the reset flow hides that field.
        if (activityStartType == REGISTER) {
            if (isEmpty(nameStr)) {
                animation = MySwipeBackActivity.shakeAnimation(3, 500);
                name.startAnimation(animation);
                showToastLong("请输入昵称");
                name.requestFocus();
                return;
            }
        }
        //获取手机号
        if (!verifyPhoneNumber()) {
            return;
        }
        // 获取验证码
        String verificationCode = this.verificationCode.getText().toString();
        if (isEmpty(verificationCode)) {
            animation = MySwipeBackActivity.shakeAnimation(3, 500);
            this.verificationCode.startAnimation(animation);
            showToastLong("请输入验证码");
            this.verificationCode.requestFocus();
            return;
        }
        // A code typed before any code has been requested is rejected, since there is nothing to
        // compare it with.
        if (authCodeBean == null) {
            animation = MySwipeBackActivity.shakeAnimation(3, 500);
            getVerificationCode.startAnimation(animation);
            showToastLong("请先获取验证码");
            return;
        }
        //验证码是否正确
        if (!(verificationCode.equals(authCodeBean.getAuthCode()))) {
            showToastLong("验证码错误");
            return;
        }
        //获取密码
        String password = this.password.getText().toString();
        if (isEmpty(password)) {
            animation = MySwipeBackActivity.shakeAnimation(3, 500);
            this.password.startAnimation(animation);
            showToastLong("请输入密码");
            this.password.requestFocus();
            return;
        }
        // Only a minimum length is checked here: "12345" is rejected and "123456" passes.
        if (password.length() < 6) {
            animation = MySwipeBackActivity.shakeAnimation(3, 500);
            this.password.startAnimation(animation);
            showToastLong("密码过于简单, 请设置6-16位");
            this.password.requestFocus();
            return;
        }
        //获取确认密码
        String confirmPassword = this.confirmPassword.getText().toString();
        if (isEmpty(confirmPassword)) {
            animation = MySwipeBackActivity.shakeAnimation(3, 500);
            this.confirmPassword.startAnimation(animation);
            showToastLong("请确定密码");
            this.confirmPassword.requestFocus();
            return;
        }
        // When the two texts differ, both fields shake with the same animation object.
        if (!(password.equals(confirmPassword))) {
            animation = MySwipeBackActivity.shakeAnimation(3, 500);
            this.password.startAnimation(animation);
            this.confirmPassword.startAnimation(animation);
            showToastLong("密码不一致");
            return;
        }
        //提交数据开始
        registerUser = new User();
        registerUser.setMobilePhone(phone.getText().toString());
        registerUser.setNickName(nameStr);
        registerUser.setPassword(password);
        registerUser.setVerificationCode(verificationCode);
        registerUser.setCountry(country.getText().toString());

        hideInputMethod(this);
        // With no connection the method stops here, after the keyboard is hidden and before any
        // progress dialog appears.
        if (!application.tipNetworkConnection(context)) {
            return;
        }
        switch (activityStartType) {
            case REGISTER://注册请求网络
                showProgressDialog("正在注册,请稍后...", false);
                executeRegister(registerUser);
                break;
            case FORGETPASSWORD:
                showProgressDialog("正在提交数据,请稍后...", false);
                executeResetPassword(registerUser);
                break;
        }
    }

    /**
     * 请求网络:注册
     *
     * @param user
     */
    private void executeRegister(User user) {
        // Sends the phone, password, nickname, typed code and country as a JSON body. The success
        // callback passes the result to handlerRegister, and an error only closes the progress
        // dialog.
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", user.getMobilePhone());
        map.put("password", user.getPassword());
        map.put("nickName", user.getNickName());
        map.put("regType", "0");
        map.put("authCode", user.getVerificationCode());
        map.put("country", user.getCountry());

        JSONObject jsonObject = new JSONObject(map);

        PostRequest<BaseResult<User>> postRequest = OkGo.post(Urls.REGISTERUSER_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false);
        postRequest.execute(new DialogCallback<BaseResult<User>>(this) {
            @Override
            public void onSuccess(Response<BaseResult<User>> response) {
                BaseResult<User> baseResult = response.body();
                handlerRegister(baseResult);
            }

            @Override
            public void onError(Response<BaseResult<User>> response) {
                dismissProgressDialog();
            }
        });

    }

    /**
     * 请求网络：重置密码
     *
     * @param user
     */
    private void executeResetPassword(final User user) {
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", user.getMobilePhone());
        // The one password is sent as both newPassword and confirmPassword, because submitRegister
        // has already checked that the two fields match.
        map.put("newPassword", user.getPassword());
        map.put("confirmPassword", user.getPassword());
        map.put("regType", "0");
        map.put("authCode", user.getVerificationCode());
        map.put("country", user.getCountry());

        JSONObject jsonObject = new JSONObject(map);

        PostRequest<BaseResult<User>> postRequest = OkGo.post(Urls.RESETPASSWORD_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false);
        postRequest.execute(new DialogCallback<BaseResult<User>>(this) {
            @Override
            public void onSuccess(Response<BaseResult<User>> response) {
                BaseResult<User> baseResult = response.body();
                handlerResetPassword(baseResult);
            }

            @Override
            public void onError(Response<BaseResult<User>> response) {
                dismissProgressDialog();
            }
        });

    }

    /**
     * Set once a code has been sent. After that, onBackPressed asks before leaving even if every
     * field is empty.
     */
    private boolean isGetVerificationCode = false;//是否获取了来自网络的验证码
    private User registerUser = null;//注册或修改密码的数据对象

    @Override
    public void handleMessage(Message msg) {
        // 重置密码的结果由网络回调处理
    }

    /**
     * 验证码的数据处理 网络返回
     */
    private void handlerVerificationCode(BaseResult baseResult) {
        // Closes the progress dialog and confirms the send. It then starts a new MyCountDownTimer,
        // whose constructor disables the request button for the countdown.
        dismissProgressDialog();
        if (baseResult.success) {
            isGetVerificationCode = true;
            showToastLong("验证码已发送!");
            new MyCountDownTimer().start();//开启计时器
        } else {
            showToastLong(baseResult.message);
        }
    }

    /**
     * 注册事件 网络返回
     */
    private void handlerRegister(BaseResult<User> baseResult) {
        dismissProgressDialog();
        if (baseResult.success) {
            // DIALOG_OK and DIALOG_PASSWORD both lead to setResultData in dialogPositiveClick.
            showAlertDialog(DIALOG_OK, R.drawable.ic_success, "注册成功", "恭喜你，注册成功", R.string.go_login);
        } else {
            showToastLong(baseResult.message);
        }
    }

    /**
     * 重置密码 网络返回
     */
    private void handlerResetPassword(BaseResult<User> baseResult) {
        dismissProgressDialog();
        if (baseResult.success) {
            String message = "密码已重置,请记住新密码";
            showAlertDialog(DIALOG_PASSWORD, R.drawable.ic_success, "提示", message, R.string.go_login);
        } else {
            showToastLong(baseResult.message);
        }
    }

    private final int DIALOG_OK = 1;//注册Dialog
    private final int DIALOG_BACK = 2;//操作未完成 Dialog
    private final int DIALOG_PASSWORD = 3;//重置密码 Dialog

    @Override
    public void dialogPositiveClick(int requestCode) {
        // DIALOG_BACK has no case here, so a positive click on that dialog does nothing in this
        // method.
        switch (requestCode) {
            case DIALOG_OK:
                setResultData();
                break;
            case DIALOG_PASSWORD:
                setResultData();
                break;
        }
    }

    //写入数据 返回登录页面自动登录
    private void setResultData() {
        Intent intent = new Intent();
        // registerUser is the object built in submitRegister, which has always run before either
        // success dialog can appear.
        intent.putExtra("User", registerUser);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void dialogNeutralClick(int requestCode) {
        // Any neutral click ends the screen, whatever its request code.
        finish();
    }


    @Override
    public void onBackPressed() {
        // Leaves at once only when no code has been requested and the isNotEmpty check over the
        // five fields is false. Otherwise the DIALOG_BACK prompt is shown.
        if (!(isGetVerificationCode) && !(isNotEmpty(name.getText().toString(),
                phone.getText().toString(), verificationCode.getText().toString(),
                password.getText().toString(), confirmPassword.getText().toString()))) {
            finish();
            return;
        }
        showAlertDialog(DIALOG_BACK, R.drawable.ic_alert, "提示",
                "操作未完成, 是否再等等?", R.string.wait, R.string.can_not_wait);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // R.id.back goes through onBackPressed, so it gets the same prompt about unfinished
            // input.
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.getVerificationCode:
                    getVerificationCode();
                    break;
                case R.id.submitRegister:
                    submitRegister();
                    break;
            }
        }
    };

    /**
     * 获取验证码的倒数计时器
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each new timer disables the request button, shows the countdown text and focuses the
         * code field. onFinish undoes the first two after 60 seconds.
         */
        public MyCountDownTimer() {
            super(60000, 1000);//倒数秒数,以及时间间隔
            getVerificationCode.setEnabled(false);
            countDownTimerView.setVisibility(View.VISIBLE);
            verificationCode.requestFocus();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division: a tick at 59400 ms shows "59", and a tick
            // below 1000 ms shows "0".
            countDownTimerView.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            countDownTimerView.setVisibility(View.GONE);
            getVerificationCode.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if initSmsReceiver has run, and ignores any exception thrown while
        // unregistering.
        if (isSmsReceiverRegistered) {
            try {
                unregisterReceiver(smsReciver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> list) {
        // The receiver is registered only after the grant, because RECEIVE_SMS is needed to get
        // the SMS broadcast.
        initSmsReceiver();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> list) {
        //这里会自动判断是否有永久拒绝授权的权限，如果有就打开app设置权限
        if (!EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                "程序需要获取 “短信” 权限，拒绝授权程序将无法自动帮您填写验证码！。",
                R.string.gotoSettings,
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, list)) {
            // When the never-ask-again check returns false, the request is made again, so the user
            // is asked once more after each such denial.
            hasPermissions();
        }
    }

}
