/*
 * Screen that binds a typed store ID to the logged-in user. It checks the ID, posts it with the
 * user ID as a JSON body, and on success opens WebViewActivity with the URL the server returns,
 * reports RESULT_OK and closes. A rejected reply shows the server message and a network error
 * shows a fixed toast; in both cases the screen stays open for another try.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.base.MySwipeBackActivity;
import com.PelbeVan.print.base.WebViewActivity;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

/**
 * 饿百零售门店绑定: 输入门店ID, 服务器返回授权页面地址, 在 WebViewActivity 中完成授权
 */
public class BindingBaiduActivity extends MySwipeBackActivity {
    private EditText storeId;
    private TextView submit;
    private User loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_baidu);
        initTitle("绑定饿百零售", "BINDING EBAI STORE");
        // Read once at creation; binding() reads its user ID, so a saved login user must exist
        // before this screen opens.
        loginUser = new MyDataSave(context).getLoginUser();
        storeId = (EditText) findViewById(R.id.storeId);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding();
            }
        });
    }

    private void binding() {
        String storeIdStr = storeId.getText().toString().trim();
        // Blank or whitespace-only input stops here: the field shakes, a prompt shows and the
        // field takes focus, and no request is sent.
        if (isEmpty(storeIdStr)) {
            storeId.startAnimation(shakeAnimation(3, 500));
            showToastLong("请输入门店ID");
            storeId.requestFocus();
            return;
        }
        hideInputMethod(this);
        showProgressDialog("正在获取数据，请稍后。。。", false);
        Map<String, String> params = new HashMap<>();
        // Concatenation with an empty string turns the user ID into the String the map needs.
        params.put("userInfoId", loginUser.getUserId() + "");
        params.put("storeId", storeIdStr);
        JSONObject jsonObject = new JSONObject(params);
        // tag(this) marks the request with this activity for OkGo's tag-based cancel; the body
        // goes as raw JSON, not as form or multipart data.
        OkGo.<BaseResult<String>>post(Urls.BAIDU_BIND_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResult<String>> response) {
                        dismissProgressDialog();
                        BaseResult<String> results = response.body();
                        if (results.success) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra(WebViewActivity.KEY_AUTHORIZATION, WebViewActivity.PT_BAIDU);
                            // data in the reply is the authorization page URL, passed on under the
                            // extra name url together with the KEY_AUTHORIZATION marker.
                            intent.putExtra("url", results.data);
                            startActivity(intent);
                            // The result is set before finish(), so the calling screen receives
                            // RESULT_OK as soon as the web page has been opened.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToastLong(results.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<String>> response) {
                        dismissProgressDialog();
                        showToastLong("网络异常,请检查网络!");
                    }
                });
    }
}
