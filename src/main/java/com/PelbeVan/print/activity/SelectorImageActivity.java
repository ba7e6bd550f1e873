/*
 * Opens the image picker or uploads an image, chosen by the START_TYPE extra of the launching
 * intent. Picker results arrive in imageResult, which either returns the path to the caller or
 * opens a local preview of it. An upload takes two requests: the image file is posted as
 * multipart, and on success the server's returned path is posted as JSON along with the logged-in
 * user's fields. Each upload outcome is sent to handler as a message code, and handleMessage
 * dismisses the progress dialog and shows an alert whose buttons close the activity.
 * submitProgressDialog is created only on the upload path, and handleMessage and the progress
 * callbacks rely on it.
 */
package com.PelbeVan.print.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.PelbeVan.print.remoteDao.ImageDao;
import com.PelbeVan.print.util.ImageTools;
import com.PelbeVan.print.util.MyDataSave;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.mivonia.base.base.NewScanActivity;
import com.mivonia.base.util.HttpClientUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Description: 图片选择器
 */

public class SelectorImageActivity extends NewScanActivity {

    /**
     * Values of the INTENT_EXTRA_KEY extra; each one picks a branch in initData and imageResult.
     */
    public static final int START_TYPE_SELECTOR = 1;//返回结果并退出
    public static final int START_TYPE_UPLOAD = 2;//上传图片结果并退出
    public static final int START_TYPE_SELECTOR_AND_VIEW = 3;//返回并查看结果
    /**
     * Message codes sent to handler by the upload callbacks and switched on in handleMessage.
     */
    private final int UPLOAD_OK = 1;
    private final int UPLOAD_FAILURE = 2;
    private final int UPLOAD_ERROR = 3;
    public static final String INTENT_EXTRA_KEY = "START_TYPE";
    private int startType;
    protected ProgressDialog submitProgressDialog;
    /**
     * Set in upload from the "image_type" extra and read later by saveImageInfo, so it is valid
     * only after upload has run.
     */
    int imageTypeID;//图片类型
    private ImageDao imageDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imageDao = new ImageDao(context);
        initData();

    }

    private void initData() {
        // A missing extra falls back to START_TYPE_SELECTOR; a value matching no case leaves the
        // activity open and doing nothing.
        startType = getIntent().getIntExtra(INTENT_EXTRA_KEY, START_TYPE_SELECTOR);
        switch (startType) {
            case START_TYPE_UPLOAD:
                // Created before upload() because upload shows it and the progress callback writes
                // to it.
                submitProgressDialog = getProgressDialogForFileUpload(context, null, "正在上传图片, 请稍后...");
                upload();
                break;

            // Falls through, so both selector types open the picker; they differ only in how
            // imageResult handles the path.
            case START_TYPE_SELECTOR:

            case START_TYPE_SELECTOR_AND_VIEW:
                startSelectorImage(1, 1, null);
                break;
        }
    }


    @Override
    protected void imageResult(ArrayList<String> result) {

        // A null result means no image came back, so the activity closes without setting a result.
        if (result == null) {
            onBackPressed();
            return;
        }


        // Only the first path is used; an empty list would throw IndexOutOfBoundsException here.
        String imagePath = result.get(0);

        switch (startType) {

            case START_TYPE_SELECTOR_AND_VIEW:

                Intent activityIntent = new Intent(context, StandardImageProgrammatic.class);

                SourceMaterial sourceMaterial = new SourceMaterial();
                sourceMaterial.addImages("file://" + imagePath);

                activityIntent.putExtra("imageData", sourceMaterial);
                activityIntent.putExtra("isLocalView", true);

                startActivity(activityIntent);

                // Finishing here means leaving the viewer does not bring the user back to this
                // activity.
                finish();

                break;

            case START_TYPE_SELECTOR:
                Intent intent = new Intent();
                intent.putExtra("imagePath", imagePath);
                // The caller reads the chosen path from the "imagePath" extra of the RESULT_OK
                // intent.
                setResult(RESULT_OK, intent);
                finish();

                break;


        }


    }


    @Override
    public void handleMessage(Message msg) {
        // Dismissed before the switch, so every message code closes the dialog.
        submitProgressDialog.dismiss();

        switch (msg.what) {
            case UPLOAD_OK:

                showAlertDialog(1, R.drawable.ic_success, "上传成功", "该图片已经上传,请等待管理员审核", new int[]{R.string.define});

                break;

            case UPLOAD_FAILURE:

                showAlertDialog(2, R.drawable.ic_alert, "提示", "图片上传失败", new int[]{R.string.define});
                break;

            case UPLOAD_ERROR:

                showAlertDialog(3, R.drawable.ic_alert, "提示", "图片上传失败", new int[]{R.string.define});
                break;

        }
    }

    /**
     * Every dialog id closes the activity, whether the upload succeeded or failed.
     */
    @Override
    public void dialogPositiveClick(int dialogId) {
        onBackPressed();
    }

    @Override
    public void dialogNeutralClick(int dialogId) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than RESULT_OK, such as a cancelled picker, closes the activity before
        // the base class sees it.
        if (resultCode != RESULT_OK) {
            onBackPressed();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }


    private void upload() {

        Intent intent = getIntent();

        // -10 marks a missing "image_type" extra.
        imageTypeID = intent.getIntExtra("image_type", -10);
        String imagePath = intent.getStringExtra("image_path");

        if (imageTypeID == -10 || imagePath == null) {

            showToastLong("图片类型或路径不正确");

            finish();

            return;


        }


        if (imagePath.startsWith("file://")) {
            imagePath = imagePath.substring(7);
        }

        submitProgressDialog.show();
        // The image is decoded to a bitmap and written to a new file; that copy is uploaded and
        // then deleted in both onSuccess and onError.
        final String path = TextEditUtil.bitmapToFile(ImageTools.createBitmap(imagePath));
        final MyDataSave dataSave = new MyDataSave(Application.instance);
        User mUser = dataSave.getLoginUser();//获取用户数据

        LogUtil.e("huang===========上传的图片=========" + path);


        // tag(this) ties the request to this activity in OkGo; the token header comes from the
        // logged-in user.
        PostRequest request = OkGo.post(Urls.FILEUPLOAD_URL)
                .tag(this)
                .headers("token", mUser.getAuthToken())
                .params("file", new File(path))
                .isMultipart(true); // 强制使用multipart/form-data表单传递文件

        request.execute(new DialogCallback<BaseResult<String>>(this) {
            @Override
            public void onStart(Request<BaseResult<String>, ? extends Request> request) {
                LogUtil.e("huang =====正在上传中===");
            }

            @Override
            public void onSuccess(Response<BaseResult<String>> response) {
                LogUtil.e("huang =====上传完成===");
                File file = new File(path);
                // The temporary copy is removed whatever the server answered.
                file.delete();
                BaseResult<String> result = response.body();
                // On success, result.data holds the stored image path, which is passed on to save
                // the image record; a failed body reports UPLOAD_ERROR.
                if (result.success) {
                    //上传图片成功
                    LogUtil.e("huang=   data   ===" + result.data.toString());

                    saveImageInfo(result.data);
                } else {
                    handler.sendEmptyMessage(UPLOAD_ERROR);
                }
            }

            @Override
            public void onError(Response<BaseResult<String>> response) {
                File file = new File(path);
                file.delete();
                handler.sendEmptyMessage(UPLOAD_ERROR);
                LogUtil.e("huang =====上传出错===");
            }

            @Override
            public void uploadProgress(Progress progress) {
                //上传进度回调
                LogUtil.e("huang =====上传的进度===" + progress);
                // Scales the 0–1 fraction to the dialog's 0–100, e.g. 0.25 becomes 25.
                submitProgressDialog.setProgress((int) (progress.fraction * 100));
            }
        });

    }

    /**
     * Forwards a 0–100 percent straight to the upload dialog; cumulative byte counts are ignored.
     */
    HttpClientUtil.ProgressListener progressListener = new HttpClientUtil.ProgressListener() {

        @Override
        public void progress(int percent) {
            submitProgressDialog.setProgress(percent);

        }

        @Override
        public void cumulative(long num) {
        }

    };

    /**
     * The second request: it stores the uploaded path as an image record tied to the user and to
     * imageTypeID.
     */
    private void saveImageInfo(String imagePath) {

        final MyDataSave dataSave = new MyDataSave(context);
        User mUser = dataSave.getLoginUser();//获取用户数据

        Map<String, String> map = new HashMap<>();
        // The "" + concatenation turns numbers into strings, so every JSON value is sent as a
        // string.
        map.put("userId", "" + mUser.getUserId());
        map.put("userName", mUser.getNickName());
        map.put("typeId", "" + imageTypeID);
        map.put("imagePath", "" + imagePath);//图片地址
        map.put("auditStatus", "0");//审核状态,0:待审核
        map.put("status", "1");//状态

        JSONObject jsonObject = new JSONObject(map);

        OkGo.post(Urls.SAVEIMAGE_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<User>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResult<User>> response) {
                        dismissProgressDialog();
                        BaseResult<User> result = response.body();
                        // Only a successful record save reports UPLOAD_OK; any failure shows the
                        // same alert as a failed file upload.
                        if (result.success) {
                            //保存图片信息成功
                            handler.sendEmptyMessage(UPLOAD_OK);

                        } else {

                            handler.sendEmptyMessage(UPLOAD_ERROR);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<User>> response) {
                        handler.sendEmptyMessage(UPLOAD_ERROR);
                    }
                });

    }

    /**
     * Back only finishes, so paths that call onBackPressed close without setting a result.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
