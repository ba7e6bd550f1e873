/*
 * Tracks JPush alias set and delete operations by sequence number, so that each asynchronous
 * result coming back through onAliasOperatorResult can be matched to the alias that was requested.
 * setAlias and deleteAlias record the pending alias under a fresh sequence before calling JPush.
 * The result handler removes that entry and saves the returned alias on success. For the timeout
 * and busy codes it schedules the same operation again on the main looper a minute later. One
 * shared instance holds the counter and the pending map, guarded by its own monitor.
 */
package com.md.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import com.PelbeVan.print.util.MyDataSave;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * 极光推送别名设置: 每次操作带一个序号, 结果由JPushReceiver转回这里;
 * 成功后保存别名, 超时或服务器繁忙时一分钟后重试
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "JIGUANG-TagAliasHelper";

    /** 超时 */
    private static final int ERROR_TIMEOUT = 6002;
    /** 服务器繁忙 */
    private static final int ERROR_BUSY = 6014;
    private static final long RETRY_DELAY = 60 * 1000;

    private static TagAliasOperatorHelper instance;

    /**
     * Sequence numbers start at 1 and only grow, so each call gets its own key in pendingAlias; a
     * retry takes a new sequence as well.
     */
    private int sequence = 1;
    /** 序号 -> 要设置的别名(删除时为null) */
    private final SparseArray<String> pendingAlias = new SparseArray<>();
    /**
     * Bound to the main looper, so the delayed retry runs on the UI thread whichever thread
     * delivered the result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /** 设置别名(用户id) */
    public synchronized void setAlias(Context context, String alias) {
        int seq = sequence++;
        pendingAlias.put(seq, alias);
        JPushInterface.setAlias(context.getApplicationContext(), seq, alias);
    }

    /** 删除别名 */
    public synchronized void deleteAlias(Context context) {
        int seq = sequence++;
        // Stored as null so the result handler knows to retry with deleteAlias rather than
        // setAlias.
        pendingAlias.put(seq, null);
        JPushInterface.deleteAlias(context.getApplicationContext(), seq);
    }

    public void onAliasOperatorResult(final Context context, JPushMessage jPushMessage) {
        final String alias;
        synchronized (this) {
            // 不是经本类发出的操作(如直接调用 JPushInterface.setAlias)按结果中的别名处理
            int seq = jPushMessage.getSequence();
            // indexOfKey tells a stored null (a delete) apart from a missing key; get alone would
            // return null for both.
            alias = pendingAlias.indexOfKey(seq) >= 0 ? pendingAlias.get(seq) : jPushMessage.getAlias();
            // Removing the entry stops the map from growing; a second result for the same sequence
            // then falls back to the alias in the message.
            pendingAlias.remove(seq);
        }
        int errorCode = jPushMessage.getErrorCode();
        if (errorCode == 0) {
            String result = jPushMessage.getAlias();
            // After a delete the alias in the result can be null, so an empty string is saved
            // instead.
            new MyDataSave(context).saveJpushAlias(result == null ? "" : result);
            Log.i(TAG, "alias ok: " + result);
        } else if (errorCode == ERROR_TIMEOUT || errorCode == ERROR_BUSY) {
            Log.w(TAG, "alias failed " + errorCode + ", retry in 60s");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (alias == null) {
                        deleteAlias(context);
                    } else {
                        setAlias(context, alias);
                    }
                }
            }, RETRY_DELAY);
        } else {
            Log.e(TAG, "alias failed, errorCode=" + errorCode);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            Log.i(TAG, "tags ok: " + jPushMessage.getTags());
        } else {
            Log.e(TAG, "tags failed, errorCode=" + jPushMessage.getErrorCode());
        }
    }
}
