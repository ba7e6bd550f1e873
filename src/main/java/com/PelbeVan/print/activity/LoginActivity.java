/*
 * Login screen. It checks the phone and password, posts them as JSON with a registration type and
 * the app version code, and on success stores the user and moves to MainActivity. Register and
 * forgot-password both open RegisterActivity, using the start type as the request code. When
 * RegisterActivity returns a User, its phone and password fill the fields and login() runs at
 * once. An account without a phone number goes to PerfectActivity instead and is not stored.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.base.BaseActivity;

import java.util.HashMap;

import org.codehaus.jettison.json.JSONObject;

/**
 * 登录页面: 手机号 + 密码登录, 注册, 忘记密码
 */
public class LoginActivity extends BaseActivity {
    /**
     * Each value is used both as the activityStartType extra and as the request code, so the two
     * constants must stay distinct.
     */
    private final int REGISTER = 0;//RegisterActivity 注册
    private final int FORGETPASSWORD = 1;//RegisterActivity 重置密码

    private EditText phone;
    private EditText password;
    private TextView login;
    private TextView register;
    private TextView forgetPassword;
    private MyDataSave myDataSave;

    /**
     * One listener shared by the three buttons and dispatched on view ID; clicks from any other ID
     * are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login:
                    login();
                    break;
                case R.id.register:
                    startRegister(REGISTER);
                    break;
                case R.id.forgetPassword:
                    startRegister(FORGETPASSWORD);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        myDataSave = new MyDataSave(context);

        phone = (EditText) findViewById(R.id.phone);
        password = (EditText) findViewById(R.id.password);
        login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(clickListener);
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(clickListener);
        forgetPassword = (TextView) findViewById(R.id.forgetPassword);
        forgetPassword.setOnClickListener(clickListener);

        // 上次登录的手机号
        User userInfo = myDataSave.getUserInfo();
        // Only the phone is filled in and the cursor moves to its end; the password stays blank.
        if (userInfo != null) {
            phone.setText(userInfo.getMobilePhone());
            phone.setSelection(phone.length());
        }
    }

    /**
     * 注册(0) 或 重置密码(1), 返回的 "User" 用来自动登录
     */
    private void startRegister(int activityStartType) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("activityStartType", activityStartType);
        startActivityForResult(intent, activityStartType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the fields unchanged. The request code is not checked,
        // so a User returned by either register or reset leads to an automatic login.
        if (resultCode == RESULT_OK && data != null) {
            User user = (User) data.getSerializableExtra("User");
            if (user != null) {
                phone.setText(user.getMobilePhone());
                password.setText(user.getPassword());
                login();
            }
        }
    }

    private void login() {
        Animation animation;
        String phoneNumber = phone.getText().toString().trim();
        if (isEmpty(phoneNumber)) {
            animation = shakeAnimation(3, 500);
            phone.startAnimation(animation);
            showToastLong("请输入手机号");
            phone.requestFocus();
            return;
        }
        // Unlike the phone, the password is not trimmed, so spaces are sent exactly as typed. It
        // is final because the callback stores it on the user.
        final String passwordStr = password.getText().toString();
        if (isEmpty(passwordStr)) {
            animation = shakeAnimation(3, 500);
            password.startAnimation(animation);
            showToastLong("请输入密码");
            password.requestFocus();
            return;
        }
        hideInputMethod(this);
        // A false return from the application's network check stops the login before any dialog or
        // request.
        if (!application.tipNetworkConnection(context)) {
            return;
        }
        showProgressDialog("正在登录, 请稍后...", false);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobilePhone", phoneNumber);
        params.put("password", passwordStr);
        params.put("regType", "0");
        params.put("versionCode", "" + application.getSystemVersionCode());
        JSONObject paramsJson = new JSONObject(params);
        OkGo.<BaseResult<User>>post(Urls.LOGIN_URL)//
                .tag(this)//
                .upJson(paramsJson.toString())//
                .isMultipart(false)//
                .execute(new DialogCallback<BaseResult<User>>(this) {

                    @Override
                    public void onSuccess(Response<BaseResult<User>> response) {
                        dismissProgressDialog();
                        BaseResult<User> body = response.body();
                        // A success flag with null data counts as a failure and shows the server
                        // message.
                        if (body.success && body.data != null) {
                            User user = body.data;
                            // The reply's user is stamped with the local login time and the typed
                            // password, and loginSuccess then stores it with both.
                            user.setLoginTime(System.currentTimeMillis());
                            user.setPassword(passwordStr);
                            loginSuccess(user);
                        } else {
                            showToastLong(body.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<User>> response) {
                        dismissProgressDialog();
                        showToastLong("登录失败, 请检查网络");
                    }
                });
    }

    /**
     * 保存登录用户(StartActivity 用 user_info 自动登录), 没有手机号的账号先完善信息
     */
    private void loginSuccess(User user) {
        // Blank phone: the unsaved user goes to PerfectActivity and this screen closes, skipping
        // storage and MainActivity.
        if (isEmpty(user.getMobilePhone())) {
            Intent intent = new Intent(context, PerfectActivity.class);
            intent.putExtra("user_info", user);
            startActivity(intent);
            finish();
            return;
        }
        // The user is saved twice: once as the current login user and once as user info, which
        // onCreate reads to fill in the phone next time.
        myDataSave.setLoginUser(user);
        myDataSave.saveUserInfo(user);
        ((Application) getApplication()).initJpushId(user.getUserId() + "");
        showToastShort("登录成功");
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }
}
