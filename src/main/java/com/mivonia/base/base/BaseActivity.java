/*
 * Base activity that wires up shared helpers at creation: preferences and a data store taken from
 * the application object, a handler that forwards messages to handleMessage through a weak
 * reference, and a centred custom action bar title. Each resume starts an update-check service at
 * most once per half hour across all activities. When the language utility is enabled, each resume
 * also runs a single translation pass over the action bar and content views, and menu titles get
 * their own one-time pass. One progress dialog field is reused, and alert dialogs report button
 * presses to overridable hooks keyed by a caller-chosen dialog id.
 */
package com.mivonia.base.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.mivonia.base.Permissions.EasyPermission;
import com.mivonia.base.R;
import com.mivonia.base.service.CheckUpdateService;
import com.mivonia.base.util.DataSave;
import com.mivonia.base.util.LocalManageUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity基类 包含 ActionBar， handler， 进度框控制 等常用方法
 */
public class BaseActivity extends AppCompatActivity {
    protected final String TAG = "Activity";
    protected ActionBar actionBar;
    protected Context context;
    protected DataSave dataSave;
    protected SharedPreferences preferences;
    /**
     * Obtained by casting getApplication(), so the app must use MyApplication or a subclass as its
     * application class, or onCreate throws ClassCastException.
     */
    protected MyApplication application;
    /**
     * Created in onCreate; messages sent to it reach this activity's handleMessage only while the
     * activity is still reachable.
     */
    protected MyHandler handler;
    protected TextView titleView;
    private ProgressDialog progressDialog;
    /**
     * Static, so the half-hour interval is shared by every activity in the process: resuming a
     * second activity inside the window starts no new check.
     */
    private static long checkUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        application = (MyApplication) this.getApplication();
        preferences = application.getPreferences();
        dataSave = application.getDataSave();
        handler = new MyHandler(this);

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent; its layout parameters are supplied separately to
            // setCustomView below.
            View actionBarLayout = inflater.inflate(R.layout.base_actionbar_title,
                    null);

            titleView = (TextView) actionBarLayout.findViewById(R.id.title);

            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            layout.gravity = Gravity.CENTER;

            titleView.setTextColor(getResources().getColor(
                    R.color.actionBarTitleText));
            actionBar.setCustomView(actionBarLayout, layout);

            // Only replaces a title that is already set, using the manifest label resolved by
            // getTitleString.
            if (actionBar.getTitle() != null) {
                actionBar.setTitle(getTitleString());
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // 定时去更新版本
        long time = System.currentTimeMillis();

        // 1800000 30分钟 检查一次更新
        if (Math.abs(time - checkUpdateTime) > 1800000) {
            // checkUpdateTime starts at 0, so the first resume in the process always passes the
            // check. Math.abs also lets a clock moved backwards trigger a check; for example, a
            // difference of -2400000 still exceeds 1800000.
            checkUpdateTime = time;
            Intent intent = new Intent(context, CheckUpdateService.class);
            startService(intent);
        }

        if (MyApplication.languageUtil.isEnable()) {
            // The flag is set only after the call because updateI18nView returns early when it is
            // true; later resumes of the same instance therefore skip the pass.
            updateI18nView();
            isUpdatedI18n = true;
        }
    }

    /**
     * 通过反射强制显示溢出菜单
     */
    public static void forceShowOverflowMenu(Context context) {
        try {
            ViewConfiguration config = ViewConfiguration.get(context);
            // Clearing the private sHasPermanentMenuKey flag makes the framework treat the device
            // as having no menu key, so action bars show the overflow button. The field is looked
            // up by reflection, and any failure, such as the field not existing, is only printed.
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forceShowOverflowMenu() {
        this.forceShowOverflowMenu(this);
    }

    public void setCustomTitle(String title) {
        // titleView is set only when onCreate found an action bar; without one, both
        // setCustomTitle overloads throw NullPointerException.
        titleView.setText(title);
    }

    public void setCustomTitle(int stringId) {
        titleView.setText(stringId);
    }


    /**
     * This is set by cancelListener and cleared by isProgressDialogCanceled().
     */
    private boolean progressDialogCanceled = false;

    protected DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            progressDialogCanceled = true;
        }
    };

    /**
     * Read-and-clear: after one cancel, the first call returns true and every later call returns
     * false until the next cancel, so a worker polling it sees each cancel once.
     */
    public boolean isProgressDialogCanceled() {
        if (progressDialogCanceled) {
            progressDialogCanceled = false;
            return true;
        }
        return false;
    }

    /**
     * 显示进度框
     *
     * @param message
     * @param cancelable 是否可取消
     */
    protected void showProgressDialog(String message, boolean cancelable) {
        showProgressDialog(null, message, cancelable);
    }

    protected void showProgressDialog(String title, String message, boolean cancelable) {
        // A dialog already on screen is reused: only its message changes, and the title and
        // cancelable arguments are ignored.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            return;
        }

        if (cancelable) {
            // cancelListener only sets the flag read by isProgressDialogCanceled. Passing null
            // instead makes getProgressDialog build a dialog the user cannot cancel.
            progressDialog = getProgressDialog(this, title, message, cancelListener);
        } else {
            progressDialog = getProgressDialog(this, title, message, null);
        }

        progressDialog.show();
    }

    /**
     * 显示进度框 可取消, 自定义取消监听器
     *
     * @param message
     */
    protected void showProgressDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        // Unlike the other overload, a showing dialog is replaced here. A null listener falls back
        // to the field cancelListener, so this dialog is always cancelable.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = getProgressDialog(this, null, message,
                cancelListener != null ? cancelListener : this.cancelListener);
        progressDialog.show();
    }

    /**
     * 关闭进度框
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示对用户有提示的알람대화상자
     *
     * @param dialogID  用作区分对话框 onClick中区分处理
     * @param title
     * @param message
     * @return
     */
    protected AlertDialog showAlertDialog(final int dialogID, final String title, final String message) {
        // A null view with a String array resolves to the String varargs overload. Its two labels
        // fill the neutral and positive buttons, so the second one fires dialogNeutralClick, not
        // dialogNegativeClick.
        return showAlertDialog(dialogID, -1, title, message, null, new String[]{getStringI18n("确定"), getStringI18n("取消")});
    }


    protected AlertDialog showAlertDialog(final int dialogID, final int iconId, final String title, final String message) {
        return showAlertDialog(dialogID, iconId, title, message, null, new String[]{getStringI18n("确定"), getStringI18n("取消")});
    }


    @Deprecated
    protected AlertDialog showAlertDialog(final int dialogID, final int iconId, final String title, final String message, final int... buttonTextId) {
        // The null view with int varargs selects the int overload below, so the dialog shows the
        // message without a custom view.
        return showAlertDialog(dialogID, iconId, title, message, null, buttonTextId);
    }

    @Deprecated
    protected AlertDialog showAlertDialog(final int dialogID, final int iconId, final String title, final View view, final int... buttonTextId) {
        // Passes a null message, so only the title, icon and custom view appear.
        return showAlertDialog(dialogID, iconId, title, null, view, buttonTextId);
    }

    /**
     * 显示可输入用的알람대화상자
     *
     * @param dialogID     用作区分对话框 onClick中区分处理
     * @param iconId
     * @param title
     * @param message
     * @param view         用来提示用户输入的View
     * @param buttonTextId 按钮的显示文字
     * @return
     */
    @Deprecated
    protected AlertDialog showAlertDialog(final int dialogID, final int iconId, final String title, final String message, final View view, final int... buttonTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // -1 means no icon; any other value is used as a drawable resource id.
        if (iconId != -1) {
            builder.setIcon(iconId);
        }

        if (isNotEmpty(title)) {
            builder.setTitle(title);
        }

        if (isNotEmpty(message)) {
            builder.setMessage(message);
        }

        if (view != null) builder.setView(view);

        // The cases fall through: three ids set the negative, neutral and positive buttons, two
        // set neutral and positive, one sets positive only, and any other count adds no button.
        switch (buttonTextId.length) {
            case 3:
                // Each id goes through getStringI18n(int), which loads the string resource and
                // then translates it when the language utility is enabled.
                builder.setNegativeButton(getStringI18n(buttonTextId[2]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogNegativeClick(dialogID);
                    }
                });
            case 2:
                builder.setNeutralButton(getStringI18n(buttonTextId[1]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogNeutralClick(dialogID);
                    }
                });
            case 1:
                builder.setPositiveButton(getStringI18n(buttonTextId[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogPositiveClick(dialogID);
                    }
                });
                break;
        }

        // The back key and outside touches cannot close the dialog, so the user leaves through a
        // button and that button's hook runs with dialogID.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }


    /**
     * 显示可输入用的알람대화상자
     *
     * @param dialogID     用作区分对话框 onClick中区분처리
     * @param iconId
     * @param title
     * @param message
     * @param view         用来提示用户输入的View
     * @param buttonTextId 按钮的显示文字
     * @return
     */
    protected AlertDialog showAlertDialog(final int dialogID, final int iconId, final String title, final String message, final View view, final String... buttonTextId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        if (iconId != -1) {
            builder.setIcon(iconId);
        }

        if (isNotEmpty(title)) {
            builder.setTitle(title);
        }

        if (isNotEmpty(message)) {
            builder.setMessage(message);
        }

        if (view != null) builder.setView(view);

        // Same fallthrough as the int overload; here the labels are plain text and go through
        // getStringI18n(String).
        switch (buttonTextId.length) {
            case 3:
                builder.setNegativeButton(getStringI18n(buttonTextId[2]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogNegativeClick(dialogID);
                    }
                });
            case 2:
                builder.setNeutralButton(getStringI18n(buttonTextId[1]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogNeutralClick(dialogID);
                    }
                });
            case 1:
                builder.setPositiveButton(getStringI18n(buttonTextId[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogPositiveClick(dialogID);
                    }
                });
                break;
        }

        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }


    /**
     * @param context
     * @param title
     * @param message
     * @param cancelListener 取消监听器 为空则不可取消
     * @return
     */
    public static ProgressDialog getProgressDialog(Context context, String title, String message, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);

        // A null or blank title leaves the dialog without one, while the message is set
        // unconditionally.
        if (!isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The listener doubles as the cancel switch: a non-null listener allows a back-key cancel
        // and reports it, while null locks the dialog until code dismisses it.
        if (cancelListener != null) {
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(cancelListener);
        } else {
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    /**
     * 用于上传文件的进度提示框
     *
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static ProgressDialog getProgressDialogForFileUpload(Context context, String title, String message) {
        ProgressDialog progressDialog = getProgressDialog(context, title, message, null);
        // Horizontal style with a max of 100 makes setProgress a percentage; for example,
        // setProgress(25) fills a quarter of the bar. With no listener, the user cannot cancel it.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        return progressDialog;
    }

    /**
     * Builds the dialog without showing it, so the caller decides when to call show(). Unlike the
     * alert helpers, the message is set even when blank, and no buttons are added.
     */
    public AlertDialog createAlertDialog(Context context, int iconId, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        if (!isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        return builder.create();
    }


    /**
     * 显示Toast  会中止正在显示的Toast提示
     *
     * @param context
     * @param text
     * @param duration
     */
    public static void showToast(Context context, final String text, final int duration) {
        MyToast.showToast(context, text, duration);
    }

    /**
     * 显示Toast  会中止正在显示的Toast提示
     *
     * @param resourceId
     * @param duration
     */
    public static void showToast(Context context, int resourceId, int duration) {
        MyToast.showToast(context, resourceId, duration);
    }


    /**
     * 简短时间提示 覆盖之前的提示信息
     */
    public void showToastShort(String text) {
        MyToast.showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 简短时间提示 覆盖之前的提示信息
     */
    @Deprecated
    public void showToastShort(int resourceId) {
        MyToast.showToast(context, resourceId, Toast.LENGTH_SHORT);
    }

    /**
     * 长时间提示  覆盖之前的提示信息
     */
    public void showToastLong(String text) {
        MyToast.showToast(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 长时间提示  覆盖之前的提示信息
     */
    @Deprecated
    public void showToastLong(int resourceId) {
        MyToast.showToast(context, resourceId, Toast.LENGTH_LONG);
    }


    /**
     * 获取当前时间的字符串
     *
     * @param pattern
     * @return
     */
    public static String getCurrentTimeString(String pattern) {
        // A new formatter per call keeps callers on different threads from sharing one
        // SimpleDateFormat, which is not thread-safe. An invalid pattern throws
        // IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * 判断 str 是否为空 trim() 之后的长度为0
     *
     * @return
     */
    public static boolean isEmpty(String... strings) {
        // Returns true as soon as any argument is null or blank after trim; for example,
        // isEmpty("a", "  ") is true. With no arguments the loop never runs and the result is
        // false.
        for (String str : strings) {
            if (str == null || str.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断 str 是否不为空 trim() 之后的长度不为0
     *
     * @return
     */
    public static boolean isNotEmpty(String... strings) {
        // Returns true only when every argument has visible text; for example, isNotEmpty("a",
        // null) is false. For the same arguments it always returns the opposite of isEmpty,
        // including true for no arguments.
        for (String str : strings) {
            if (str == null || str.trim().length() == 0) {
                return false;
            }
        }
        return true;
    }


    public void toggleSoftInput() {
        toggleSoftInput(this);
    }


    /**
     * 显示或者关闭输入法
     */
    public static void toggleSoftInput(Context context) {
        try {
            // Any exception, such as a null service cast to InputMethodManager, is swallowed, so
            // the call then does nothing.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignore) {
        }
    }


    /**
     * 点击空白位置 隐藏软键盘
     */
    public static void hideInputMethod(Activity activity) {
        // The focused view supplies the window token; with nothing focused there is no token and
        // the method does nothing.
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getApplicationContext().getSystemService(
                            INPUT_METHOD_SERVICE);
            try {
                inputMethodManager.hideSoftInputFromWindow(activity
                        .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取控件震动样式
     *
     * @param counts   震动次数
     * @param duration 震动总时长(毫秒)
     * @return
     */
    public static Animation shakeAnimation(int counts, int duration) {
        // Moves the view 10 pixels along the Y axis. The CycleInterpolator below swings that
        // offset between -10 and +10, counts times over the duration; for example, counts 3 with
        // 1000 ms gives one full swing about every 333 ms.
        Animation translateAnimation = new
                TranslateAnimation(0, 0, 0, 10);
        Interpolator interpolator = new CycleInterpolator(counts);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setDuration(duration);
        return translateAnimation;
    }

    /**
     * 获取控件震动样式
     *
     * @param counts 震动次数
     * @return
     */
    public static Animation shakeAnimation(int counts) {
        return shakeAnimation(counts, 1000);
    }

    public static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be garbage-collected while messages for it are
         * still queued; once it is gone, handleMessage drops them.
         */
        private WeakReference<BaseActivity> weakReference;

        /**
         * Private, so only BaseActivity can create one; subclasses reach it through the handler
         * field.
         */
        private MyHandler(BaseActivity baseActivity) {
            weakReference = new WeakReference<BaseActivity>(baseActivity);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            BaseActivity baseActivity = weakReference.get();

            if (baseActivity != null) {
                baseActivity.handleMessage(msg);
            }
        }
    }

    /**
     * Receives every message sent to handler while the activity is still reachable; subclasses
     * override it to act on them.
     */
    public void handleMessage(android.os.Message msg) {
        // 空实现 请使用时重写
    }

    //---------------------------
    // 权限
    //---------------------------
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The context is wrapped by LocalManageUtil.setLocal before the framework attaches it, so
        // later resource lookups go through the wrapped context.
        super.attachBaseContext(LocalManageUtil.setLocal(context));
    }

    private String getTitleString() {
        try {
            // Reads the label resource declared for this activity class. A zero labelRes means the
            // label is absent or not a resource, and any lookup failure is logged; in both cases
            // the title falls back to getTitle().
            ComponentName componentName = new ComponentName(getPackageName(), getClass().getName());
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(componentName,
                    PackageManager.MATCH_ALL);
            int labelRes = activityInfo.labelRes;
            if (labelRes != 0) {
                return getString(labelRes);
            }

        } catch (Exception e) {
            Log.e("语言", e.getMessage());
        }

        return getTitle().toString();
    }


    //------------------------------------------------------------------------------------------
    //
    // 국제화 I18n
    //
    //------------------------------------------------------------------------------------------
    protected boolean isUpdatedI18n = false;
    /**
     * Both flags are per instance, so each new activity, including one recreated after a
     * configuration change, translates its views and menu again.
     */
    protected boolean isUpdateI18nMenu = false;


    public String getStringI18n(int resourceId) {
        String text = super.getString(resourceId);
        // 只有开启了多语言才会处理
        if (MyApplication.languageUtil.isEnable()) {
            // Translation is keyed by the resolved text, not the resource id, so ids with
            // identical text share one lookup key.
            return MyApplication.languageUtil.getString(text);
        }
        return text;
    }

    public String getStringI18n(String text) {
        // 只有开启了多语言才会处理
        if (MyApplication.languageUtil.isEnable()) {
            return MyApplication.languageUtil.getString(text);
        }
        return text;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.i("language", "onPrepareOptionsMenu");

        // Menu titles are translated in place at most once per instance; items added after the
        // flag is set keep their titles as they are.
        if (MyApplication.languageUtil.isEnable() && menu != null && menu.size() > 0) {
            if (isUpdateI18nMenu) {
                Log.d("language", "多语言-已经更新过菜单了");
                return super.onPrepareOptionsMenu(menu);
            }
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                // 只有图标的菜单项没有标题
                if (menuItem.getTitle() != null) {
                    menuItem.setTitle(getStringI18n(menuItem.getTitle().toString()));
                }
            }
            isUpdateI18nMenu = true;
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * onResume() 一次就够
     */
    public void updateI18nView() {
        // Guarded by isUpdatedI18n, which onResume sets after the first pass; calling this
        // directly before then translates without setting the flag.
        if (isUpdatedI18n) {
            Log.d("language", "多语言-已经遍历过界面了");
            return;
        }

        // actionBar
        if (actionBar != null && actionBar.getTitle() != null) {
            String actionBarTitle = actionBar.getTitle().toString();
            actionBar.setTitle(getStringI18n(actionBarTitle));
        }

        // The content root is passed so that filterItemView can translate the layout set by
        // setContentView.
        View view = getWindow().getDecorView().findViewById(android.R.id.content);

        // 内部主动判断是否开启多语言
        MyApplication.languageUtil.filterItemView(view);
    }



    //---------------------------
    // alertDialog 모두 이 안에 나타나 dialogID 를 통하여 구분 하시면 됩니다
    //---------------------------
    public void dialogPositiveClick(int dialogId) {
        // 空实现 按钮按下的事件
    }

    /**
     * Like dialogPositiveClick above and dialogNegativeClick below, this is an empty hook; a
     * subclass overrides the ones it needs and tells dialogs apart by the dialogId given to
     * showAlertDialog.
     */
    public void dialogNeutralClick(int dialogId) {
        // 空实现 按钮按下的事件
    }

    public void dialogNegativeClick(int dialogId) {
        // 空实现 按钮按下的事件
    }


}
