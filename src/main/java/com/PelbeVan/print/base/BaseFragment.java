/*
 * Base class for the app's fragments. A subclass names its layout with setContentView during
 * onCreate; onCreateView inflates that layout, runs xUtils injection on the fragment, then calls
 * initView so the subclass can find its views. Messages posted to handler are forwarded to
 * handlerMessage through a weak reference, so a pending message does not keep the fragment alive.
 * The two print helpers show the progress dialog, submit data through WifiPrintDao, then dismiss
 * the dialog and show the outcome in a toast.
 */
package com.PelbeVan.print.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.remoteDao.WifiPrintDao;
import com.PelbeVan.print.util.MyDataSave;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.bean.ResultDesc;
import com.renbevia.tuya.TestActivity;

import org.xutils.x;

import java.lang.ref.WeakReference;

/**
 * Fragment基类: 布局加载(setContentView + xUtils注入), handler, 进度框, 云打印.
 * dataSave 和 loginUser 在创建时就已赋值, MainActivity 在 Fragment 未添加前就会读取角标数.
 */
public class BaseFragment extends Fragment {
    protected Context context;
    protected MyDataSave dataSave;
    protected User loginUser;
    /**
     * Created when the fragment is constructed. It binds to the looper of the constructing thread,
     * and handlerMessage runs on that thread.
     */
    protected Handler handler = new MyHandler(this);
    protected LayoutInflater inflater;
    /**
     * Must be set before onCreateView runs, because it is inflated without any check.
     */
    private int layoutId;
    private View contentView;
    private ProgressDialog progressDialog;

    /**
     * Runs before the fragment is attached, so it uses the application instance instead of an
     * activity. loginUser is a snapshot taken at construction and is not refreshed anywhere in
     * this class.
     */
    public BaseFragment() {
        dataSave = new MyDataSave(Application.instance);
        loginUser = dataSave.getLoginUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context stays null until here, so the dialog and print helpers must not be used before
        // onCreate.
        context = getActivity();
    }

    /**
     * 在 onCreate 中调用, onCreateView 时加载该布局
     */
    public void setContentView(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(layoutId, container, false);
        // Injection must come after inflation, since the annotated views are looked up inside
        // contentView.
        x.view().inject(this, contentView);
        initView();
        return contentView;
    }

    /**
     * 布局加载完成后调用, 子类在此获取控件
     */
    public void initView() {
    }

    /**
     * Works only after onCreateView; before that contentView is null.
     */
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * handler 收到的消息
     */
    public void handlerMessage(Message msg) {
    }

    /**
     * 角标数, 由有提醒的页面重写
     */
    public int getBadgeCount() {
        // Overrides may be called before onCreate, when context is still null, so they can rely
        // only on fields set in the constructor, such as dataSave and loginUser.
        return 0;
    }

    public void updateBadgeCount() {
    }

    protected void showProgressDialog(String message, boolean cancelable) {
        // When a dialog is already showing, only its message changes and the cancelable flag
        // passed now is ignored, so back-to-back calls reuse one dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            return;
        }
        // A new dialog is built whenever the previous one is no longer showing, and the old
        // reference is simply replaced.
        progressDialog = BaseActivity.getProgressDialog(context, null, message, null);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Does nothing when no dialog is showing, so both callbacks can call it without
            // tracking dialog state.
            progressDialog.dismiss();
        }
    }

    /**
     * 云打印: 文字数据
     */
    protected void executePrint(AppPrintBean appPrintBean) {
        // Each call makes its own WifiPrintDao. The dialog is cancelable, but closing it does not
        // cancel the submit request.
        WifiPrintDao wifiPrintDao = new WifiPrintDao(context);
        showProgressDialog("正在提交打印数据, 请稍后...", true);
        wifiPrintDao.wifiPrintln(appPrintBean, new MyBaseDao.HttpCallback<ResultDesc>() {
            @Override
            public void onSuccessCallback(ResultDesc object) {
                // On this text path every success callback shows the submitted message. The image
                // path below also checks isSuccess.
                dismissProgressDialog();
                MyToast.showToastLong(context, "数据已经提交到打印机");
            }

            @Override
            public void onFailedCallback(ResultDesc resultDesc) {
                dismissProgressDialog();
                MyToast.showToastLong(context, resultDesc.getDesc());
            }
        });
    }

    /**
     * 云打印: 图片数据
     */
    protected void executePrintImage(AppPrintBean appPrintBean) {
        WifiPrintDao wifiPrintDao = new WifiPrintDao(context);
        showProgressDialog("正在提交打印数据, 请稍后...", true);
        wifiPrintDao.printlnImage(appPrintBean, new MyBaseDao.HttpCallback<ResultDesc>() {
            @Override
            public void onSuccessCallback(ResultDesc object) {
                dismissProgressDialog();
                // A success callback can still carry a failed result; in that case the result's
                // description is shown instead.
                if (object.isSuccess()) {
                    MyToast.showToastLong(context, "数据已经提交到打印机");
                } else {
                    MyToast.showToastLong(context, object.getDesc());
                }
            }

            @Override
            public void onFailedCallback(ResultDesc resultDesc) {
                dismissProgressDialog();
                MyToast.showToastLong(context, resultDesc.getDesc());
            }
        });
    }

    public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        TestActivity.setPopupWindowTouchModal(popupWindow, touchModal);
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the weak reference is its only
     * link back.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BaseFragment> weakReference;

        MyHandler(BaseFragment fragment) {
            weakReference = new WeakReference<BaseFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = weakReference.get();
            // Messages that arrive after the fragment has been collected are dropped.
            if (fragment != null) {
                fragment.handlerMessage(msg);
            }
        }
    }
}
