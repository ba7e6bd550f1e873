/*
 * Builds the about page of the main screen. One shared click listener sends each row to a screen,
 * a dial prompt or the privacy page. Two badges show unread message and feedback counts. initView
 * wires the rows, shows a version label made from the app version and the server host, creates the
 * badges and asks the server for the user's feedback count. The message badge is refreshed from
 * the local message database on resume and whenever the fragment is shown again. getBadgeCount
 * adds the local message count to the number shown on the feedback badge, so that badge's text
 * also serves as the stored feedback count.
 */
package com.PelbeVan.print.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.CompanyIntroductionActivity;
import com.PelbeVan.print.activity.FeedbackActivity;
import com.PelbeVan.print.activity.NotificationMessageListActivity;
import com.PelbeVan.print.activity.PrivacyActivity;
import com.PelbeVan.print.activity.ShoppingCartActivity;
import com.PelbeVan.print.activity.TroubleshootingActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.MyMessage;
import com.PelbeVan.print.db.dao.MessageDao;
import com.PelbeVan.print.remoteDao.FeedbackDao;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.view.BadgeView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.editor_aboutus_fragment)
public class AboutusFragment extends BaseFragment {

    private TextView troubleshooting, telephone, companyIntroduction, versionCode,
            shoppingCart,
            notificationMessage,
            feedback, privety;
    @ViewInject(R.id.logo)
    private ImageView logo;

    /**
     * Dispatches on the clicked view's id; every row registered in initView, plus the injected
     * logo, lands in one case here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

                case R.id.troubleshooting:
                    Intent troubleshootingIntent = new Intent(context, TroubleshootingActivity.class);
                    startActivity(troubleshootingIntent);
                    break;
                case R.id.companyIntroduction://公司介绍
                    Intent companyIntroduction = new Intent(context, CompanyIntroductionActivity.class);
                    startActivity(companyIntroduction);
                    break;

                case R.id.shoppingCart://购物车
                    Intent shoppingCart = new Intent(context, ShoppingCartActivity.class);
                    startActivity(shoppingCart);
                    break;
                case R.id.notificationMessage://通知消息
                    Intent notificationMessage = new Intent(context, NotificationMessageListActivity.class);
                    startActivity(notificationMessage);
                    break;
                case R.id.feedback://反馈
                    // Writing "0" matters beyond display: getBadgeCount parses this text, so
                    // opening feedback drops the feedback part of the total to zero before the
                    // broadcast tells listeners to recount.
                    feedbackBadgeView.setText("0");
                    feedbackBadgeView.hide();
                    //发送广播，更新top反馈数字
                    Intent updateTopFeedback = new Intent("com.PelbeVan.print.message");
                    context.sendBroadcast(updateTopFeedback);


                    gotoFeedBackActivity();
                    break;
                case R.id.telephone:
                    telephone();
                    break;
                case R.id.privety:
                    Intent privety = new Intent(getActivity(), PrivacyActivity.class);
                    startActivity(privety);
                    break;
                case R.id.logo:
                    clickCount++;
                    break;
            }
        }
    };
    private int clickCount = 1;

    private BadgeView messageBadgeView, feedbackBadgeView;//消息提醒
    /**
     * Static, so all instances share one DAO; each constructor call replaces it with a new one
     * built on MainActivity.context.
     */
    private static MessageDao messageDao;

    /**
     * Used both in the dialog text and the tel: URI, so the number shown always matches the number
     * dialled.
     */
    private final String PHONENUMBER = "400-000-0000";

    public AboutusFragment() {
        messageDao = new MessageDao(MainActivity.context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_aboutus_fragment);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void initView() {

        troubleshooting = (TextView) findViewById(R.id.troubleshooting);
        troubleshooting.setOnClickListener(clickListener);

        telephone = (TextView) findViewById(R.id.telephone);
        telephone.setOnClickListener(clickListener);
        companyIntroduction = (TextView) findViewById(R.id.companyIntroduction);
        companyIntroduction.setOnClickListener(clickListener);

        shoppingCart = (TextView) findViewById(R.id.shoppingCart);
        shoppingCart.setOnClickListener(clickListener);

        notificationMessage = (TextView) findViewById(R.id.notificationMessage);
        notificationMessage.setOnClickListener(clickListener);

        feedback = (TextView) findViewById(R.id.feedback);
        feedback.setOnClickListener(clickListener);

        privety = (TextView) findViewById(R.id.privety);
        privety.setOnClickListener(clickListener);

        logo.setOnClickListener(clickListener);
        versionCode = (TextView) findViewById(R.id.versionCode);

        MyApplication app = (MyApplication) context.getApplicationContext();
        String baseUrlHost = dataSave.getBaseUrlHost();
        // Appends the host's text before its first dot, so a host of "abc.def" contributes "abc"
        // and the label reads "<versionName>-abc". The host must contain a dot, since indexOf
        // returns -1 otherwise and substring(0, -1) throws.
        String appVersionName = app.getSystemVersionName() + "-" + baseUrlHost.substring(0, baseUrlHost.indexOf("."));

        versionCode.setText(appVersionName);

        // The feedback badge has to exist before the query below is issued, because its callback
        // writes to that badge.
        initMessageBadgeView();
        //更新top反馈数字
        FeedbackDao feedbackDao = new FeedbackDao(context, handler);
        // On success a positive count is shown on the feedback badge, and null, zero or negative
        // resets it to a hidden "0"; both paths broadcast so listeners can recount. On failure the
        // badge keeps the "0" set in initMessageBadgeView.
        feedbackDao.queryUserCount(loginUser, new MyBaseDao.HttpCallback<Integer>() {
            @Override
            public void onSuccessCallback(Integer bean) {
                if (bean != null && bean > 0) {
                    feedbackBadgeView.setText(bean + "");
                    feedbackBadgeView.show();
                } else {
                    feedbackBadgeView.setText("0");
                    feedbackBadgeView.hide();
                }
                //发送广播，更新top反馈数字
                Intent updateTopFeedback = new Intent("com.PelbeVan.print.message");
                context.sendBroadcast(updateTopFeedback);
            }

            @Override
            public void onFailedCallback(ResultDesc obj) {
            }
        });
    }

    /**
     * 初始化消息条数提示
     */
    private void initMessageBadgeView() {
        // Each BadgeView is attached to its row's TextView; the feedback one starts at "0" so
        // getBadgeCount can parse it before the server replies.
        messageBadgeView = new BadgeView(context, notificationMessage);
        feedbackBadgeView = new BadgeView(context, feedback);
        feedbackBadgeView.setText("0");
    }


    /**
     * 拨打商家电话
     */
    private void telephone() {
        // Asks for confirmation first; only the positive button reaches call(), and the negative
        // one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("是否拨打: " + PHONENUMBER);
        builder.setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                call();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void call() {
        Intent intent = new Intent();
        // The dial action opens the dialer with the number filled in and leaves placing the call
        // to the user, so no call permission is needed.
        intent.setAction("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + PHONENUMBER));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBadgeCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing or hiding a fragment through a transaction does not call onResume, so the badge
        // is also refreshed here whenever the fragment becomes visible.
        if (!hidden) {
            updateBadgeCount();
        }
    }

    /**
     * Total for the menu badge, e.g. 3 unread messages and a feedback badge reading "2" give 5.
     * Before initView the feedback badge is null and only the message count is returned; text that
     * fails to parse is caught and counts as 0.
     */
    @Override
    public int getBadgeCount() {
        MyMessage where = new MyMessage();
        where.setReceiveID(loginUser.getUserId() + "");

        int messageCount = messageDao.getMessageCount(where);

        int feedbackCount = 0;
        try {
            if (feedbackBadgeView == null) {
                return messageCount;
            }
            feedbackCount = Integer.parseInt(feedbackBadgeView.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageCount + feedbackCount;
    }

    @Override
    public void updateBadgeCount() {
        MyMessage where = new MyMessage();
        where.setReceiveID(loginUser.getUserId() + "");

        // Only the message badge is touched here; the feedback badge changes only through the
        // server reply and the feedback click. The null check covers calls made before initView
        // has created the badge.
        int messageCount = messageDao.getMessageCount(where);
        if (messageBadgeView != null) {
            if (messageCount > 0) {
                messageBadgeView.setText(messageCount + "");
                messageBadgeView.show();
            } else {
                messageBadgeView.setText("");
                messageBadgeView.hide();
            }
        }

    }

    private void gotoFeedBackActivity() {
        Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
        startActivity(feedbackIntent);
    }
}
