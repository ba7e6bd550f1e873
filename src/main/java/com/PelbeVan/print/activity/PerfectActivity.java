/*
 * Lets a signed-in user complete their profile by collecting a nickname, phone number with
 * country, SMS verification code and password, checking them locally, and posting them as JSON to
 * a completion endpoint. Tapping the code button asks for SMS permissions and requests a code from
 * the server; on success a 60-second countdown disables the button. Once permission is granted, a
 * broadcast receiver fills the code field from a matching incoming message. After a successful
 * completion the passed-in user is updated, saved through MyDataSave, and the app moves to
 * MainActivity. The "user_info" extra must be present, because both onCreate and the submit
 * request read from it.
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
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.reciver.SmsReciver;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.Permissions.EasyPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

public class PerfectActivity extends MySwipeBackActivity implements EasyPermission.PermissionCallback {

    private EditText name;
    private RelativeLayout areaLayout;
    private EditText country;
    private EditText phone;
    private EditText verificationCode;
    private TextView getVerificationCode;
    private EditText password;
    private EditText confirmPassword;
    private TextView submitRegister;

    private TextView countDownTimerView;
    private SmsReciver smsReciver;
    /**
     * Prevents the receiver from being registered twice, and tells onDestroy whether
     * unregisterReceiver has to be called.
     */
    private boolean isSmsReceiverRegistered = false;
    /**
     * Both SMS permissions are requested together under PERMISSIONS_REQUEST_CODE, and the result
     * comes back to onPermissionGranted or onPermissionDenied.
     */
    String[] permission = new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS};
    private final int PERMISSIONS_REQUEST_CODE = 1;
    private User userInfo;
    private MyDataSave myDataSave;

    /**
     * Uses only messages that start with the bracketed sender tag and contain the word for
     * verification code. The code is taken as the six characters at indices 17 through 22, so the
     * message must have at least 23 characters. Any exception, such as substring going out of
     * range on a shorter message, is caught and printed, so a bad message never stops the
     * receiver.
     */
    private SmsReciver.SMSReceiveListener smsReceiveListener = new SmsReciver.SMSReceiveListener() {
        @Override
        public void onSMSReceive(MySMS sms) {
            try {
                String smsContent = sms.getContent();

                if (smsContent.startsWith("【示例公司】") && smsContent.contains("验证码")) {
                    String code = smsContent.substring(17, 23);
                    verificationCode.setText(code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps view ids to actions; initView attaches this listener to the code button and the submit
     * button.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
     * Set from the server reply to a code request. While it is non-null, submitRegister compares
     * the typed code against it locally before sending anything.
     */
    private AuthCodeBean authCodeBean;
    /**
     * Built only after every check in submitRegister passes; setResultData returns it, so it can
     * still be null there.
     */
    private User registerUser = null;
    private final int HANDLER_RESET_PASSWORD = 3;
    /**
     * Becomes true once a code has been sent, and from then on the back key asks for confirmation
     * instead of closing the screen.
     */
    private boolean isGetVerificationCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect);
        // userInfo must not be null, because the nickname line below reads from it straight away.
        userInfo = (User) getIntent().getSerializableExtra("user_info");
        myDataSave = new MyDataSave(this.context);
        initTitle("完善信息", "PERFECT USERINFO");
        initView();
        name.setText(userInfo.getNickName());
    }


    private void initSmsReceiver() {
        if (isSmsReceiverRegistered) {
            return;
        }
        smsReciver = new SmsReciver();
        smsReciver.setSMSReceiveListener(smsReceiveListener);
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Priority 1000 is the top of the range Android documents for filters, so this receiver is
        // ordered early among receivers of the SMS broadcast.
        smsFilter.setPriority(1000);
        registerReceiver(smsReciver, smsFilter);
        isSmsReceiverRegistered = true;
    }

    private void hasPermissions() {
        EasyPermission.with(this)
                .rationale("程序需要获取 “短信” 权限才能自动帮您填写验证码")
                .addRequestCode(PERMISSIONS_REQUEST_CODE)
                .permissions(permission)
                .request();
    }

    private void initView() {
        name = (EditText) findViewById(R.id.name);
        areaLayout = (RelativeLayout) findViewById(R.id.areaLayout);
        country = (EditText) findViewById(R.id.country);
        phone = (EditText) findViewById(R.id.phone);
        verificationCode = (EditText) findViewById(R.id.verificationCode);
        getVerificationCode = (TextView) findViewById(R.id.getVerificationCode);
        getVerificationCode.setOnClickListener(clickListener);
        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confirmPassword);
        submitRegister = (TextView) findViewById(R.id.submitRegister);
        submitRegister.setOnClickListener(clickListener);
        countDownTimerView = (TextView) findViewById(R.id.countDownTimerView);
    }

    //获取验证码
    private void getVerificationCode() {

        // The permission prompt runs before validation, so it appears even when the phone number
        // is then rejected.
        hasPermissions();

        if (!verifyPhoneNumber()) {
            return;
        }
        showProgressDialog("正在获取验证码, 请稍后...", false);
        Map<String, String> params = new HashMap<>();
        params.put("mobilePhone", phone.getText().toString());
        // regType is "1" for the code request, while the completion request sends "0".
        params.put("regType", "1");
        params.put("country", country.getText().toString());

        JSONObject object = new JSONObject(params);

        PostRequest<BaseResult<AuthCodeBean>> postRequest = OkGo.<BaseResult<AuthCodeBean>>post(Urls.SENDAUTHCODE_URL).tag(this)
                .upJson(object.toString())
                .isMultipart(false);


        postRequest.execute(new DialogCallback<BaseResult<AuthCodeBean>>(this) {

            @Override
            public void onSuccess(Response<BaseResult<AuthCodeBean>> response) {

                BaseResult<AuthCodeBean> body = response.body();
                if (body.success) {

                    authCodeBean = body.data;
                    // body.success is already true on this path, so handlerVerificationCode shows
                    // the sent toast and starts a new countdown.
                    handlerVerificationCode(body);
                } else {
                    dismissProgressDialog();
                    showToastLong(body.message);
                }

            }

            @Override
            public void onError(Response<BaseResult<AuthCodeBean>> response) {
                showToastLong("验证码失败!");
                dismissProgressDialog();
            }
        });

    }


    //验证手机号
    private boolean verifyPhoneNumber() {
        String phoneNumber = phone.getText().toString();
        if (isEmpty(phoneNumber)) {
            Animation animation = shakeAnimation(3, 500);
            phone.startAnimation(animation);
            showToastLong("请输入手机号");
            return false;
        } else if (!phoneNumber.matches("^1\\d{10}$")) {
            Animation animation = shakeAnimation(3, 500);
            phone.startAnimation(animation);
            showToastLong("请输入正确的手机号");
            phone.requestFocus();
            phone.setSelection(phone.length());
            return false;
        }
        return true;
    }

    //提交注册
    private void submitRegister() {

        // The checks run in order: name, phone, code, password, confirmation. The first failure
        // shakes the field, shows a toast and returns, so only one error is reported per tap.
        String nameStr = name.getText().toString();
        if (isEmpty(nameStr)) {
            Animation animation = shakeAnimation(3, 500);
            name.startAnimation(animation);
            showToastLong("请输入昵称");
            name.requestFocus();
            return;
        }
        if (!verifyPhoneNumber()) {
            return;
        }

        String verificationCodeStr = verificationCode.getText().toString();
        if (isEmpty(verificationCodeStr)) {
            Animation animation = shakeAnimation(3, 500);
            verificationCode.startAnimation(animation);
            showToastLong("请输入验证码");
            verificationCode.requestFocus();
            return;
        } else if (authCodeBean != null && !verificationCodeStr.equals(authCodeBean.getAuthCode())) {
            showToastLong("验证码错误");
            return;
        }

        String passwordStr = password.getText().toString();
        if (isEmpty(passwordStr)) {
            Animation animation = shakeAnimation(3, 500);
            password.startAnimation(animation);
            showToastLong("请输入密码");
            password.requestFocus();
            return;
        } else if (passwordStr.length() < 6) {
            Animation animation = shakeAnimation(3, 500);
            password.startAnimation(animation);
            showToastLong("密码过于简单, 请设置6-16位");
            password.requestFocus();
            return;
        }

        String confirmPasswordStr = confirmPassword.getText().toString();
        if (isEmpty(confirmPasswordStr)) {
            Animation animation = shakeAnimation(3, 500);
            confirmPassword.startAnimation(animation);
            showToastLong("请确定密码");
            confirmPassword.requestFocus();
            return;
        } else if (!passwordStr.equals(confirmPasswordStr)) {
            Animation animation = shakeAnimation(3, 500);
            // The same Animation instance is started on both password fields so they shake
            // together.
            password.startAnimation(animation);
            confirmPassword.startAnimation(animation);
            showToastLong("密码不一致");
            return;
        }
        registerUser = new User();
        registerUser.setMobilePhone(phone.getText().toString());
        registerUser.setNickName(nameStr);
        registerUser.setVerificationCode(verificationCodeStr);
        registerUser.setPassword(passwordStr);
        registerUser.setCountry(country.getText().toString());

        hideInputMethod(this);
        // When the application reports no connection, submission stops before any progress dialog
        // is shown.
        if (!application.tipNetworkConnection(context)) return;
        showProgressDialog("正在完善,请稍后...", false);

        Map<String, String> params = new HashMap<>();
        // Concatenating with an empty string turns userId into its string form, so every value in
        // the map is a String.
        params.put("userId", "" + userInfo.getUserId());
        params.put("mobilePhone", registerUser.getMobilePhone());
        params.put("password", registerUser.getPassword());
        params.put("nickName", registerUser.getNickName());
        params.put("regType", "0");
        params.put("authCode", registerUser.getVerificationCode());
        params.put("country", registerUser.getCountry());

        JSONObject object = new JSONObject(params);
        PostRequest<BaseResult<User>> postRequest = OkGo.<BaseResult<User>>post(Urls.COMPLETEINFO_URL).tag(this)
                .upJson(object.toString())
                .isMultipart(false);


        postRequest.execute(new DialogCallback<BaseResult<User>>(this) {
            @Override
            public void onSuccess(Response<BaseResult<User>> response) {
                dismissProgressDialog();
                BaseResult<User> body = response.body();

                // Success here is judged by statusCode 0, unlike the code request, which checks
                // the success flag.
                if (body.statusCode == 0) {
                    userInfo.setMobilePhone(registerUser.getMobilePhone());
                    userInfo.setNickName(registerUser.getNickName());
                    userInfo.setPassword(registerUser.getPassword());

                    // The updated user is stored both as the login user and as saved user info
                    // before navigation.
                    myDataSave.setLoginUser(userInfo);
                    myDataSave.saveUserInfo(userInfo);

                    goMainActivity();
                } else {
                    showToastLong(body.message);
                }
            }


            @Override
            public void onError(Response<BaseResult<User>> response) {
                dismissProgressDialog();
                showToastLong("网络异常,请再试试!");
            }
        });
    }

    private void goMainActivity() {
        startActivity(new Intent(this.context, MainActivity.class));
        // finish removes this screen, so going back from MainActivity does not return here.
        finish();
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_RESET_PASSWORD:
                break;
        }
    }


    /**
     * Each call that reaches the success branch creates and starts a new timer.
     */
    private void handlerVerificationCode(BaseResult body) {
        dismissProgressDialog();
        if (body.success) {
            isGetVerificationCode = true;
            showToastLong("验证码已发送!");
            new MyCountDownTimer().start();
        } else {
            showToastLong(body.message);
        }

    }

    /**
     * Counts down 60 seconds in one-second ticks. The no-argument constructor also disables the
     * code button and shows the counter, so it must run after initView and on the UI thread.
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer() {
            this(60 * 1000, 1000);
            getVerificationCode.setEnabled(false);
            countDownTimerView.setVisibility(View.VISIBLE);
            verificationCode.requestFocus();

        }

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45500 ms left displays as "45".
            countDownTimerView.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // Hiding the counter and re-enabling the button lets the user request another code.
            countDownTimerView.setVisibility(View.GONE);
            getVerificationCode.setEnabled(true);

        }
    }

    /**
     * Dialog type codes: onBackPressed shows DIALOG_BACK, and the positive handler acts on
     * DIALOG_OK and DIALOG_PASSWORD.
     */
    private final int DIALOG_OK = 1;
    private final int DIALOG_BACK = 2;
    private final int DIALOG_PASSWORD = 3;

    @Override
    public void dialogPositiveClick(int type) {
        // A positive click on DIALOG_BACK matches no case, so the user stays on the screen.
        switch (type) {
            case DIALOG_OK:
                setResultData();
                break;
            case DIALOG_PASSWORD:
                setResultData();
                break;
        }
    }

    private void setResultData() {
        Intent data = new Intent();
        // Sends back registerUser with RESULT_OK; this is null if submitRegister never passed its
        // checks.
        data.putExtra("User", registerUser);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void dialogNeutralClick(int type) {
        // Any neutral click closes the screen without setting a result, whatever the dialog type.
        finish();
    }

    /**
     * 按键监听
     */
    @Override
    public void onBackPressed() {
        // Closes at once only when no code has been requested and isNotEmpty returns false for the
        // name, phone and code texts. Otherwise it asks whether to keep waiting.
        if (!isGetVerificationCode && !isNotEmpty(name.getText().toString(), phone.getText().toString(), verificationCode.getText().toString())) {
            finish();
        } else {
            showAlertDialog(DIALOG_BACK, R.drawable.ic_alert, "提示",
                    "操作未完成, 是否再等等?",
                    new int[]{R.string.wait, R.string.can_not_wait});
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isSmsReceiverRegistered) {
            // Any exception from unregistering is swallowed, so teardown always finishes.
            try {
                unregisterReceiver(smsReciver);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onPermissionGranted(int requestCode, List<String> list) {
        initSmsReceiver();
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> list) {
        // When checkDeniedPermissionsNeverAskAgain returns false, the permissions are requested
        // again, so the prompt repeats until they are granted or that call returns true. The empty
        // click listener means cancelling that dialog does nothing further.
        if (!EasyPermission.checkDeniedPermissionsNeverAskAgain(this, "程序需要获取 “短信” 权限，拒绝授权程序将无法自动帮您填写验证码！。", R.string.gotoSettings, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, list)) {
            hasPermissions();
        }
    }
}
