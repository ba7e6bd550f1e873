/*
 * Lets the user edit the shop's small-ticket print templates and then save or test-print them.
 * onCreate loads the user's template groups from the server. The first group fills the header,
 * footer, logo and style, and each group's print count fills one of four counters. The logo is
 * picked through the base activity's image selector, cropped by a system crop activity and decoded
 * from the crop output file. Saving copies the form into the groups and posts the whole list back.
 * currentVo is set only after a successful load, so save and test need that load to have finished
 * first.
 */
package com.PelbeVan.print.wifiprint;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.PrintTemplateConstant.Template;
import com.PelbeVan.print.bean.TerminalPrintTemplateGroupsVo;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.remoteDao.WifiSmallTicketDao;
import com.PelbeVan.print.util.DataConversion;
import com.PelbeVan.print.util.JsonUtil;
import com.PelbeVan.print.util.MyDataSave;
import com.mivonia.base.util.UriGetPath;
import com.gprinter.command.EscCommand;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.NewScanActivity;
import com.mivonia.base.bean.ResultDesc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;
import org.codehaus.jettison.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Image picking arrives through imageResult, and the logo crop comes back through
 * onActivityResult.
 */
public class WifiSmallTicketSetActivity extends NewScanActivity {

    /**
     * The four counters each show one Template code's print count as a plain integer string
     * between 0 and 99, which jia, jian, saveSettings and updateUi parse with Integer.parseInt.
     */
    @ViewInject(R.id.aCount)
    TextView aCount;
    @ViewInject(R.id.bCount)
    TextView bCount;
    @ViewInject(R.id.cCount)
    TextView cCount;
    @ViewInject(R.id.dCount)
    TextView dCount;
    /**
     * Shows the cropped or loaded logo, and clicking it starts image selection.
     */
    @ViewInject(R.id.logo)
    ImageButton logo;
    @ViewInject(R.id.head)
    EditText head;
    @ViewInject(R.id.botton)
    EditText bottom;

    @ViewInject(R.id.pt)
    Spinner styleSpinner;

    WifiSmallTicketDao wifiSmallTicketDao;
    User loginUser;


    //路径地址
    private String path = Environment.getExternalStorageDirectory() + "/download/image/";
    //本地图片路径
    private String tailoringResultPath;
    //裁剪请求码
    private final int REQUEST_CROP = 1;

    /**
     * Holds the first group from the loaded list; header, footer and image edits go only into this
     * object, while style and counts go into every group.
     */
    private TerminalPrintTemplateGroupsVo currentVo;

    /**
     * The last selection is kept and handed back to startSelectorImage on the next logo click.
     */
    private ArrayList<String> paths;


    //选完的照片
    private Bitmap logoBitmap;
    /**
     * Set from the load response and posted back whole on save; it is always non-null when
     * currentVo is, because updateUi runs only for a non-empty list.
     */
    private List<TerminalPrintTemplateGroupsVo> templateGroupsVos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_small_ticket_set);
        // View injection has to come before initData, because initData attaches a listener to
        // styleSpinner.
        x.view().inject(this);
        wifiSmallTicketDao = new WifiSmallTicketDao(context);
        // The user must be read before initData, which sends their user id.
        loginUser = new MyDataSave(context).getLoginUser();
        initData();
    }

    private void initData() {
        TerminalPrintTemplateGroupsVo terminalPrintTemplateGroupsVo = new TerminalPrintTemplateGroupsVo();
        terminalPrintTemplateGroupsVo.setUserInfoId(loginUser.getUserId());
        showProgressDialog("正在获取数据, 请稍后...", true);
        Map<String, String> paramsMap = new HashMap<>();
        // The id is turned into a string, so the body is {"userInfoId":"<id>"} with a string
        // value.
        paramsMap.put("userInfoId", terminalPrintTemplateGroupsVo.getUserInfoId() + "");
        JSONObject jsonObject = new JSONObject(paramsMap);
        PostRequest postRequest = OkGo.post(Urls.LISTTEMPLATE_URL).tag(this);
        postRequest.upJson(jsonObject.toString()).isMultipart(false).execute(new DialogCallback<BaseResult<List<TerminalPrintTemplateGroupsVo>>>(this) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseResult<List<TerminalPrintTemplateGroupsVo>>> response) {
                dismissProgressDialog();
                BaseResult<List<TerminalPrintTemplateGroupsVo>> result = response.body();
                templateGroupsVos = result.data;
                // A failed or empty response leaves currentVo null, so saving returns without a
                // message and testing asks the user to save first.
                if (result.success && templateGroupsVos != null && templateGroupsVos.size() > 0) {
                    updateUi(templateGroupsVos.get(0));
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<BaseResult<List<TerminalPrintTemplateGroupsVo>>> response) {
                dismissProgressDialog();
            }
        });

        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * xUtils routes clicks on all eleven listed ids to this private method.
     */
    @Event({R.id.aJia, R.id.bJia, R.id.cJia, R.id.dJia, R.id.aJian, R.id.bJian, R.id.cJian, R.id.dJian, R.id.logo, R.id.save, R.id.print_test})
    private void viewClick(View view) {
        switch (view.getId()) {
            case R.id.aJia:
                jia(aCount);
                break;
            case R.id.aJian:
                jian(aCount);
                break;
            case R.id.bJia:
                jia(bCount);
                break;
            case R.id.bJian:
                jian(bCount);
                break;
            case R.id.cJia:
                jia(cCount);
                break;
            case R.id.cJian:
                jian(cCount);
                break;
            case R.id.dJia:
                jia(dCount);
                break;
            case R.id.dJian:
                jian(dCount);
                break;
            case R.id.logo:
                startSelectorImage(1, 1, paths);
                break;
            case R.id.print_test:
                test();
                break;
            case R.id.save:
                saveSettings();

                break;
            default:
                break;

        }

    }


    /**
     * Adds one and caps at 99, so 99 stays 99.
     */
    public void jia(TextView textView) {
        int m = Integer.parseInt(textView.getText().toString()) + 1;
        if (m > 99) {
            m = 99;
        }
        textView.setText(m + "");
    }

    public void jian(TextView textView) {
        // Subtracts one and floors at 0, so 0 stays 0.
        int i = Integer.parseInt(textView.getText().toString()) - 1;
        if (i < 0) {
            i = 0;
        }
        textView.setText(i + "");

    }

    /**
     * 回调处理
     */
    @Override
    protected void imageResult(ArrayList<String> paths) {
        super.imageResult(paths);
        this.paths = paths;
        // An empty or null selection clears the logo, so the next save sends null image fields.
        if (paths != null && paths.size() > 0) {
            tailoring(paths.get(0));
        } else {
            logo.setImageResource(R.drawable.app_logo);
            logoBitmap = null;
        }
    }


    /**
     * 裁剪方法
     */
    private void tailoring(String path) {
        //调用系统裁剪
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        String fileName = System.currentTimeMillis() + "-crop";
        //判断目录是否存在
        File folder = new File(this.path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        //生成新的路径
        tailoringResultPath = this.path + fileName;
        File file = new File(this.path, fileName);
        Uri imageUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider
                    .getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        cropIntent.setDataAndType(UriGetPath.getImageContentUri(context, new File(path)), "image/*");
        cropIntent.putExtra("crop", "true");
        // Asks for a square 188×188 PNG crop written to imageUri.
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 188);
        cropIntent.putExtra("outputY", 188);
        cropIntent.putExtra("outputFormat", "PNG");
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        cropIntent.putExtra("noFaceDetection", true);// 关闭人脸检测
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The intent flag grants read access only, so every activity that can handle the crop
        // intent is also given write access to the output URI.
        for (ResolveInfo resolveInfo : resInfoList) {//授予裁剪应用读写权限
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        startActivityForResult(cropIntent, REQUEST_CROP);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {//裁剪后的回调
            if (resultCode == Activity.RESULT_OK) {
                // Reads the file the crop activity wrote at tailoringResultPath.
                logoBitmap = BitmapFactory.decodeFile(tailoringResultPath);
                logo.setImageBitmap(logoBitmap);
            } else {
                // On cancel only the path is dropped, and any earlier logoBitmap stays in use.
                tailoringResultPath = null;
            }
        }
    }

    private void saveSettings() {

        int total = Integer.parseInt(aCount.getText().toString()) +
                Integer.parseInt(bCount.getText().toString()) +
                Integer.parseInt(cCount.getText().toString()) +
                Integer.parseInt(dCount.getText().toString());

        // For example, counts of 0, 0, 0, 0 stop the save with a toast.
        if (total == 0) {
            showToastLong("至少设置一份");
            return;
        }

        // The guard against no loaded data returns without any message.
        if (currentVo == null) {
            return;
        }

        currentVo.setCustomHeader(head.getText().toString());
        currentVo.setCustomTail(bottom.getText().toString());
        // The logo is sent two ways: as Base64 PNG for display and as an ESC raster command for
        // the printer.
        if (logoBitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //压缩方式，compressFormat---JPEG,PNG,WEBP三种
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            //将bitmap转为String类型的base64
            String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
            currentVo.setCustomImg(encoded);

            EscCommand esc = new EscCommand();
            // The image's own width in pixels is passed as the raster width.
            esc.addRastBitImage(logoBitmap, logoBitmap.getWidth(), 0);
            Vector<Byte> datas = esc.getCommand();
            // The Vector<Byte> of command bytes is unboxed into a byte[] before hex encoding.
            byte[] rasterBytes = ArrayUtils.toPrimitive(datas.toArray(new Byte[datas.size()]));
            String printImgHex = DataConversion.toHexString(rasterBytes, rasterBytes.length);

            currentVo.setPrintCustomImg(printImgHex);

        } else {
            currentVo.setCustomImg(null);
            currentVo.setPrintCustomImg(null);

        }


        showProgressDialog("正在提交数据, 请稍后...", false);


        // Every group is saved with the style the spinner shows; position 0 is style code 1.
        for (TerminalPrintTemplateGroupsVo vo : templateGroupsVos) {
            vo.setStyleCode(styleSpinner.getSelectedItemPosition() + 1);
        }

        // Each group gets the counter that matches its usedCode. A group whose code matches none
        // of the four Template codes keeps its earlier print count.
        for (TerminalPrintTemplateGroupsVo vo : templateGroupsVos) {
            if (vo.getUsedCode() == Template.商家模板.getCode()) {
                vo.setPrintCount(Integer.parseInt(aCount.getText().toString()));
            } else if (vo.getUsedCode() == Template.客户模板.getCode()) {
                vo.setPrintCount(Integer.parseInt(bCount.getText().toString()));
            } else if (vo.getUsedCode() == Template.后厨模板.getCode()) {
                vo.setPrintCount(Integer.parseInt(cCount.getText().toString()));
            } else if (vo.getUsedCode() == Template.配送模板.getCode()) {
                vo.setPrintCount(Integer.parseInt(dCount.getText().toString()));
            }

        }

        LogUtil.e("tester =JsonUtil.obj2json(vo)====" + JsonUtil.obj2json(templateGroupsVos));

        Map<String, String> paramsMap = new HashMap<>();
        // The list is serialised to a JSON string and then wrapped as a string value, so the body
        // looks like {"data":"[{...}]"} with the array escaped inside.
        paramsMap.put("data", "" + JsonUtil.obj2json(templateGroupsVos));
        JSONObject jsonObject = new JSONObject(paramsMap);
        PostRequest postRequest = OkGo.post(Urls.SAVETEMPLATE_URL).tag(this);
        postRequest.upJson(jsonObject.toString()).isMultipart(false).execute(new DialogCallback<BaseResult<EmptyBean>>(this) {

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseResult<EmptyBean>> response) {
                dismissProgressDialog();
                BaseResult<EmptyBean> desc = response.body();
                // A reply whose success is false only closes the dialog, with no message.
                if (desc.success) {
                    showToastLong("保存成功");
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<BaseResult<EmptyBean>> response) {
                dismissProgressDialog();
            }
        });

    }


    private void updateUi(TerminalPrintTemplateGroupsVo vo) {
        LogUtil.e("tester=============vo====" + vo.toString());
        // Style codes start at 1 and spinner positions at 0, so style code 3 selects position 2.
        styleSpinner.setSelection(vo.getStyleCode() - 1);
        this.currentVo = vo;

        // When the group has no stored image, the current logo and logoBitmap are left as they
        // are.
        if (!TextUtils.isEmpty(vo.getCustomImg())) {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(vo.getCustomImg(), Base64.DEFAULT);
            logoBitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            logo.setImageBitmap(logoBitmap);
        }
        head.setText(vo.getCustomHeader());
        bottom.setText(vo.getCustomTail());
        // Counts come from every group in the list, not only the displayed one; each usedCode sets
        // its own counter.
        for (int i = 0; i < templateGroupsVos.size(); i++) {

            TerminalPrintTemplateGroupsVo group = templateGroupsVos.get(i);
            if (group.getUsedCode() == Template.商家模板.getCode()) {
                aCount.setText(group.getPrintCount() + "");
            } else if (group.getUsedCode() == Template.客户模板.getCode()) {
                bCount.setText(group.getPrintCount() + "");
            } else if (group.getUsedCode() == Template.后厨模板.getCode()) {
                cCount.setText(group.getPrintCount() + "");
            } else if (group.getUsedCode() == Template.配送模板.getCode()) {
                dCount.setText(group.getPrintCount() + "");
            }

        }

    }


    /**
     * 测试打印
     */
    public void test() {
        // Testing sends currentVo as it was last loaded or edited by saveSettings, not the unsaved
        // fields on screen.
        if (currentVo == null) {
            showToastLong("请先保存再测试");
            return;
        }
        showProgressDialog("正在提交数据,请稍后...", false);
        wifiSmallTicketDao.testWifiPrintln(currentVo, new MyBaseDao.HttpCallback<ResultDesc>() {

            @Override
            public void onSuccessCallback(ResultDesc resultDesc) {
                dismissProgressDialog();
                showToastLong("打印功能");
            }

            @Override
            public void onFailedCallback(ResultDesc resultDesc) {
                dismissProgressDialog();
                // On failure the server's description is shown to the user.
                showToastLong(resultDesc.getDesc());
            }
        });
    }


}
