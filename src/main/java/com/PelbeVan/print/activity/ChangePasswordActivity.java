/*
 * Lets a logged-in user change nickname and password. onCreate first checks that a login user is
 * stored and otherwise opens the login screen. The form checks its fields in order and stops at
 * the first problem with a shake, a toast and focus on that field. A passing form is posted as
 * JSON to the change-password endpoint; success shows a dialog whose confirmation clears the saved
 * password and login user and closes the screen. Accounts with a non-zero registration type get a
 * disabled submit button.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.base.MySwipeBackActivity;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.remoteDao.UserDao;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.bean.ResultDesc;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

public class ChangePasswordActivity extends MySwipeBackActivity {

	private EditText userId,name,oldPassword,password,confirmPassword;
	private TextView submitRegister;
	private UserDao userDao;
	/**
	 * Only the submit view is wired to this listener; any other id falls to default and does
	 * nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			switch (viewId) {
			case R.id.submitRegister:
				submitChange();
				break;
			default:break;
			}
			
		}
	};
	private User loginUser;
	/**
	 * Kept so dialogPositiveClick can clear the saved credentials after a successful change.
	 */
	private MyDataSave dataSave;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dataSave = new MyDataSave(context);
		loginUser = dataSave.getLoginUser();
		// Checked before setContentView; returning early keeps initView from reading a null user.
		if(loginUser == null) {
			showToastLong("登录已失效");
			startActivity(new Intent(context, LoginActivity.class));
			finish();
			return;
		}
		userDao = new UserDao(context);
		setContentView(R.layout.activity_change_password);
		initView();
		initTitle("修改密码", "CHANGE THE PASSWORD");
	}

	private void initView() {
		
		userId = (EditText) findViewById(R.id.userId);
		// Shows the stored user id; the request takes its id from loginUser, not from this field.
		userId.setText(loginUser.getUserId()+"");
		
		name = (EditText) findViewById(R.id.name);
		oldPassword = (EditText) findViewById(R.id.oldPassword);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		
		submitRegister = (TextView) findViewById(R.id.submitRegister);
		submitRegister.setOnClickListener(clickListener);
		
		name.setText(loginUser.getNickName());
		// Puts the cursor after the prefilled nickname.
		name.setSelection(name.length());
		
		int regType = loginUser.getRegType();
		// Any regType other than 0 cannot change the password here. The toast is posted 250 ms
		// later through the base class handler, once the screen has started showing.
		if(regType != 0) {
			submitRegister.setEnabled(false);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showToastLong("第三方帐号登录无需修改密码");
				}
			}, 250L);
		}
	}
	
	
	
	private void submitChange() {
		
		String nickname = name.getText().toString();
		if(isEmpty(nickname)) {
			Animation shake = shakeAnimation(3, 500);
			name.startAnimation(shake);
			
			showToastLong("请输入昵称");
			name.requestFocus();
			return;
		}
		
		String oldPasswordStr = oldPassword.getText().toString();
		if(isEmpty(oldPasswordStr)) {
			Animation shake = shakeAnimation(3, 500);
			oldPassword.startAnimation(shake);
			
			showToastLong("请输入旧密码");
			oldPassword.requestFocus();
			return;
		}
		
		String newPassword = this.password.getText().toString();
		if(isEmpty(newPassword)) {
			Animation shake = shakeAnimation(3, 500);
			this.password.startAnimation(shake);
			
			showToastLong("请输入新密码");
			this.password.requestFocus();
			return;
		}
		
		// Only the lower bound is checked: "abc12" with 5 characters is rejected, "abc123" passes.
		if(newPassword.length() < 6) {
			Animation shake = shakeAnimation(3, 500);
			this.password.startAnimation(shake);
			
			showToastLong("新密码过于简单, 请设置6-16位");
			this.password.requestFocus();
			return;
		}
		
		// Only exact equality is caught, so changing "abc123" to "abc124" is accepted.
		if(oldPasswordStr.equals(newPassword)) {
			Animation shake = shakeAnimation(3, 500);
			this.password.startAnimation(shake);
			
			showToastLong("新密码与旧密码过于相似");
			this.password.requestFocus();
			return;
		}
		
		String confirmPassword = this.confirmPassword.getText().toString();
		if(isEmpty(confirmPassword)) {
			Animation shake = shakeAnimation(3, 500);
			this.confirmPassword.startAnimation(shake);
			
			showToastLong("请确定密码");
			this.confirmPassword.requestFocus();
			return;
		}
		
		// Both fields shake together since either one may hold the typo.
		if(!newPassword.equals(confirmPassword)) {
			Animation shake = shakeAnimation(3, 500);
			this.password.startAnimation(shake);
			this.confirmPassword.startAnimation(shake);
			
			showToastLong("新密码不一致");
			return;
		}
		
		// A fresh User carries only what the request needs: the old password goes in password and
		// the new one in newPassword.
		User user = new User();
		user.setUserId(loginUser.getUserId());
		user.setMobilePhone(loginUser.getMobilePhone());
		user.setNickName(nickname);
		user.setPassword(oldPasswordStr);
		user.setNewPassword(newPassword);
		
		hideInputMethod(this);
		
		// Without a connection it returns before the progress dialog opens, so there is nothing to
		// dismiss.
		boolean isConnection = application.tipNetworkConnection(context);
		if(!isConnection)return;
		
		showProgressDialog("正在提交数据,请稍后...", false);
		
		executeChange(user);
		
	}

	private void executeChange(User user) {
		
		// The old password is sent under the key "password" next to newPassword, and the user id
		// goes as a string.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", user.getUserId() + "");
		params.put("password", user.getPassword());
		params.put("newPassword", user.getNewPassword());
		params.put("nickName", user.getNickName());
		JSONObject json = new JSONObject(params);
		PostRequest<BaseResult<User>> postRequest = OkGo.<BaseResult<User>>post(Urls.CHANGEPASSWORD_URL).tag(this);
		postRequest.upJson(json.toString()).isMultipart(false).execute(new DialogCallback<BaseResult<User>>(this) {
			@Override
			public void onSuccess(Response<BaseResult<User>> response) {
				dismissProgressDialog();
				BaseResult<User> body = response.body();
				if (body.success) {
					// dialogPositiveClick ignores request code 0, so any positive click here logs
					// the user out.
					showAlertDialog(0, R.drawable.ic_success, "修改成功", "你的密码已修改, 请重新登录", new int[]{R.string.define});
				} else {
					showToastLong(body.message);
				}
			}

			@Override
			public void onError(Response<BaseResult<User>> response) {
				dismissProgressDialog();
				showToastLong("网络异常,请试试!");
			}
		});
		
	}


	@Override
	public void handleMessage(Message msg) {
		// Expects msg.obj to be a ResultDesc; it shows the same success dialog or error text as
		// the callback in executeChange.
		ResultDesc resultDesc = (ResultDesc) msg.obj;
		dismissProgressDialog();
		
		if(resultDesc.isSuccess()) {
			showAlertDialog(0, R.drawable.ic_success, "修改成功", "你的密码已修改, 请重新登录", new int[]{R.string.define});
		} else {
			showToastLong(resultDesc.getDesc());
		}
	}

	@Override
	public void dialogPositiveClick(int requestCode) {
		// Blanks the saved password and clears the login user so the next start needs a fresh
		// login with the new password; super is not called.
		User user = dataSave.getUserInfo();
		user.setPassword("");
		dataSave.saveUserInfo(user);
		
		dataSave.setLoginUser(null);
		
		finish();
	}
	



}
