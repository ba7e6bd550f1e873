/*
 * Prints a list of PrintEntity jobs on a receipt printer through PrinterUtil, one job at a time on
 * a background thread, and drives the progress and alert dialogs for that run. printerAll starts a
 * worker that turns each image or small-ticket job into ESC command bytes, sends them and reads
 * back a temperature value; the worker reports only by posting to the Handler, which updates the
 * dialogs on the thread that created this object. When an image job leaves the reading at or above
 * MAX_TEMP, the worker stops and a pause dialog offers to resume, feed paper or cancel. Resuming
 * waits until the reading is at most MAX_TEMP_2 and restarts at resumeIndex. setPrintEntity must
 * be called before printerAll.
 */
package com.PelbeVan.print.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.SmallTicketCreateActivity;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.gprinter.command.EscCommand;
import com.mivonia.base.base.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.ArrayUtils;

public class PrintHandler {

    private Context context;
    private List<PrintEntity> adapterData;
    /**
     * ESC bytes of the job being sent. The worker fills this just before each startPrint call, and
     * startPrint sends whatever it holds.
     */
    private byte[] commandBytes;
    /**
     * Reused while it is showing: showProgressDialog then only changes its message, so the dialog
     * opened by printerAll becomes the printing dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Optional, and every use checks for null. onPause receives the index of the last job sent, or
     * -1 when the user confirms a complete, failed or error dialog.
     */
    private PrintPauseListener printPauseListener;
    /** 进度框取消标识 */
    private boolean progressDialogCanceled = false;
    /** 进度框点击返回触发事件 */
    private OnCancelListener cancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // This is set only when the progress dialog was built as cancelable. It is consumed by
            // isProgressDialogCanceled.
            progressDialogCanceled = true;
        }
    };

    /**
     * An image job whose reading is at or above this pauses the queue, unless that image was the
     * last job.
     */
    private final int MAX_TEMP = 70;
    /**
     * Resume threshold checked by the pause dialogs. A reading above it keeps the queue paused, so
     * a head that stopped at 72 and now reads 60 still waits.
     */
    private final int MAX_TEMP_2 = 50;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Message codes for handler. They are separate from the dialog ids below, even where the
     * values match.
     */
    final int HANDLER_START = 1;
    final int HANDLER_PRINTER_COMPLETE = 2;
    final int HANDLER_PRINTER_FAILURE = 3;
    final int HANDLER_ERROR = 4;
    final int HANDLER_PRINTER_PAUSE = 5;

    /**
     * Ids passed back to the three click methods so they can tell which dialog a button belongs
     * to.
     */
    private final int DIALOG_DELETE = 4;
    private final int PRINTER_ERROR = 5;
    private final int DIALOG_ID_PAUSE = 6;
    private final int DIALOG_ID_PAUSE_2 = 7;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this PrintHandler. All dialog work runs there, while the worker thread only posts
     * messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent before every job. While the progress dialog is already up, this only
                // replaces its text.
                case HANDLER_START:
                    showProgressDialog("正在打印，请稍后...", false);
                    break;
                // The complete, failure and error dialogs all use PRINTER_ERROR, so their single
                // button ends in onPause(-1).
                case HANDLER_PRINTER_COMPLETE:
                    if (null != printPauseListener) {
                        printPauseListener.onEnd();
                    }
                    dismissProgressDialog();
                    showAlertDialog(PRINTER_ERROR, R.drawable.ic_success, "提示", "打印完成", R.string.define);
                    break;
                case HANDLER_PRINTER_FAILURE:
                    dismissProgressDialog();
                    showAlertDialog(PRINTER_ERROR, R.drawable.ic_alert, "提示", "打印失败", R.string.define);
                    break;
                case HANDLER_ERROR:
                    dismissProgressDialog();
                    showAlertDialog(PRINTER_ERROR, R.drawable.ic_alert, "提示", "打印出错", R.string.define);
                    break;
                case HANDLER_PRINTER_PAUSE:
                    dismissProgressDialog();
                    // printSum is the index of the last job sent, so the count printed is printSum
                    // + 1. For example, 10 jobs paused after index 3 show 4 printed and 6
                    // remaining. Counted before the listener, which may remove printed entries.
                    int remaining = adapterData.size() - (printSum + 1);
                    showAlertDialog(DIALOG_ID_PAUSE, R.drawable.ic_success, "打印暂停", "打印头温度过高\n已经打印："
                            + (printSum + 1) + "个任务\n剩余任务：" + remaining, R.string.continue_printing, R.string.paper_feed_line, R.string.cancel_printing);
                    if (null != printPauseListener) {
                        printPauseListener.onPause(printSum);
                    }
                    // Resuming starts at the first job not printed, wherever the listener left it.
                    resumeIndex = adapterData.size() - remaining;

                    // Cleared after use; the next startPrint sets it again.
                    printSum = 0;
                    break;

                default:
                    break;
            }
        }
    };

    /** 正在打印的任务 */
    private int printSum = 0;
    /** 暂停后继续打印的起始任务 */
    private int resumeIndex = 0;

    public PrintHandler(Context context) {
        this.context = context;
    }

    /**
     * 判断进度框是否被点击返回
     */
    public boolean isProgressDialogCanceled() {
        // Read-and-clear: a true result is returned once per cancel, and the flag is false
        // afterwards.
        boolean bln = this.progressDialogCanceled;
        if (bln) {
            this.progressDialogCanceled = false;
            return true;
        }
        return false;
    }

    /**
     * 显示进度框
     *
     * @param msg
     * @param cancelable
     *            点击返回会取消
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        showProgressDialog(null, msg, cancelable);
    }

    /**
     * 显示进度框
     *
     * @param title
     * @param msg
     * @param cancelable
     *            点击返回会取消
     */
    protected void showProgressDialog(String title, String msg, boolean cancelable) {
        // An open dialog is reused rather than stacked, so title and cancelable are ignored in
        // that case.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            return;
        }
        // Only a cancelable dialog gets cancelListener, so progressDialogCanceled can become true
        // only through such a dialog.
        if (cancelable) {
            progressDialog = BaseActivity.getProgressDialog(context, title, msg, cancelListener);
        } else {
            progressDialog = BaseActivity.getProgressDialog(context, title, msg, null);
        }
        progressDialog.show();
    }

    /** 消失进度框 */
    protected void dismissProgressDialog() {
        // Does nothing when no dialog was made or it is already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 提示框
     *
     * @param dialogId
     * @param title
     * @param msg
     */
    protected AlertDialog showAlertDialog(int dialogId, String title, String msg) {
        // Two buttons: define becomes the positive button and cancel the neutral one, because of
        // the button order in the full overload.
        return showAlertDialog(dialogId, -1, title, msg, R.string.define, R.string.cancel);
    }

    /**
     * 提示框
     *
     * @param dialogId
     * @param icon
     * @param title
     * @param msg
     */
    protected AlertDialog showAlertDialog(int dialogId, int icon, String title, String msg) {
        return showAlertDialog(dialogId, icon, title, msg, R.string.define, R.string.cancel);
    }

    /**
     * 提示框
     *
     * @param dialogId
     * @param icon
     * @param title
     * @param msg
     * @param btnResId
     *            按钮文本的ID
     */
    protected AlertDialog showAlertDialog(int dialogId, int icon, String title, String msg, int... btnResId) {
        return showAlertDialog(dialogId, icon, title, msg, null, btnResId);
    }

    /**
     * 提示框
     *
     * @param dialogId
     * @param icon
     * @param title
     * @param view
     * @param btnResId
     *            按钮文本的ID
     */
    protected AlertDialog showAlertDialog(int dialogId, int icon, String title, View view, int... btnResId) {
        return showAlertDialog(dialogId, icon, title, null, view, btnResId);
    }

    /**
     * 提示框
     *
     * @param dialogID
     * @param icon
     * @param title
     * @param msg
     * @param view
     * @param btnResId
     *            按钮文本的ID
     */
    protected AlertDialog showAlertDialog(final int dialogID, int icon, String title, String msg, View view, int... btnResId) {
        // An icon of -1 means no icon, and an empty title or message is left out.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (icon != -1) {
            builder.setIcon(icon);
        }
        if (BaseActivity.isNotEmpty(title)) {
            builder.setTitle(title);
        }
        if (BaseActivity.isNotEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (view != null) {
            builder.setView(view);
        }

        // Cases fall through, so btnResId[0] is the positive button, [1] the neutral and [2] the
        // negative. Three ids set all three buttons, two set neutral and positive, and a length of
        // 0 or above 3 gives a dialog with no buttons.
        switch (btnResId.length) {
            case 3:
                builder.setNegativeButton(btnResId[2], new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogNegativeClick(dialogID);
                    }
                });
            case 2:
                builder.setNeutralButton(btnResId[1], new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogNeutralClick(dialogID);
                    }
                });
            case 1:
                builder.setPositiveButton(btnResId[0], new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogPositiveClick(dialogID);
                    }
                });
                break;
            default:
                break;
        }
        // Neither the back key nor an outside touch closes the dialog, so when it has buttons one
        // of the click methods runs.
        builder.setCancelable(false);
        AlertDialog ad = builder.create();
        ad.setCanceledOnTouchOutside(false);
        ad.show();

        return ad;
    }

    /**
     * 提示框的积极响应按钮
     *
     * @param dialogId
     */
    public void dialogPositiveClick(final int dialogId) {
        switch (dialogId) {
            default:
                break;

            case PRINTER_ERROR:
                if (null != printPauseListener) {
                    printPauseListener.onPause(-1);
                }
                break;

            case DIALOG_ID_PAUSE:
            case DIALOG_ID_PAUSE_2:

                // A fresh reading is taken on each click, so the user can keep pressing continue
                // until the head has cooled.
                int temp = PrinterUtil.readPrintTemp(1000L);
                if (temp > MAX_TEMP_2) {
                    // This is a two-button dialog: continue is positive and cancel is neutral.
                    // dialogNeutralClick has no case for DIALOG_ID_PAUSE_2, so cancel only closes
                    // it.
                    showAlertDialog(DIALOG_ID_PAUSE_2, R.drawable.ic_success, "打印暂停", "打印头温度过高,请稍后打印", R.string.continue_printing, R.string.cancel_printing);
                } else {
                    // printerAll goes on from resumeIndex, the first job not printed.
                    printerAll();
                }
                break;

            case DIALOG_DELETE:
                break;
        }
    }

    /**
     * 提示框的中性响应按钮
     *
     * @param dialogId
     */
    public void dialogNeutralClick(final int dialogId) {
        switch (dialogId) {
            default:
                break;
            case DIALOG_ID_PAUSE:
                // Sends four blank lines to move the paper, then asks again whether to resume the
                // queue.
                EscCommand esc = new EscCommand();
                esc.addText("\r\n\r\n\r\n\r\n");
                PrinterUtil.execute(esc);
                showAlertDialog(DIALOG_ID_PAUSE_2, R.drawable.ic_success, "打印暂停", "是否继续打印队列任务?", R.string.continue_printing, R.string.cancel_printing);
                break;
        }
    }

    /**
     * 提示框的消极响应按钮
     *
     * @param dialogId
     */
    public void dialogNegativeClick(final int dialogId) {
        // No dialog id has a case here, so a negative button only closes its dialog. After a pause
        // the queue is not resumed, and resumeIndex keeps its value until the next printerAll.
        switch (dialogId) {
            default:
                break;

        }
    }

    /**
     * Stores the caller's list reference. The worker reads it by index while running, and the
     * pause listener may shorten it.
     */
    public void setPrintEntity(List<PrintEntity> listData) {
        adapterData = listData;
    }

    /**
     * 打印
     *
     */
    public void printerAll() {
        // The progress dialog opened here is not cancelable. It becomes the printing dialog on the
        // first HANDLER_START.
        showProgressDialog("正在处理数据, 请稍后...", false);
        handlerData();
    }

    /**
     * Each call starts a new thread that runs from resumeIndex to the end of the list. Any
     * exception, including one from a null list, ends the run and posts HANDLER_ERROR.
     */
    private void handlerData() {
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = resumeIndex; i < adapterData.size(); i++) {
                        EscCommand esc = new EscCommand();
                        PrintEntity pe = adapterData.get(i);

                        int pet = pe.getPrintEntityType();
                        // Types other than 0, 1 and 2 match no case and are skipped without
                        // sending anything.
                        switch (pet) {
                            case 0:// 图片
                            case 1:
                                // A bitmap already on the entity is used first. Otherwise the
                                // image is loaded synchronously from its path on this worker
                                // thread.
                                Bitmap bm = pe.getImageBitmap();
                                if (null == bm) {
                                    bm = imageLoader.loadImageSync(pe.getImagePath());
                                }
                                Bitmap nbm = ImageTools.createBitmap(bm);

                                esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);
                                esc.addRastBitImage(nbm, nbm.getWidth(), 0);

                                Vector<Byte> imageCommand = esc.getCommand();
                                // The command vector is copied to Byte[] and then unboxed to the
                                // byte[] that startPrint sends.
                                Byte[] imageBytes = imageCommand.toArray(new Byte[imageCommand.size()]);

                                commandBytes = ArrayUtils.toPrimitive(imageBytes);

                                int temp = startPrint(i);
                                // Example with five jobs: a reading of 72 after index 2 pauses the
                                // queue, but the same reading after index 4 lets the loop finish
                                // and endPrint run.
                                if (temp >= MAX_TEMP) {
                                    if (i != (adapterData.size() - 1)) {
                                        // 打印头温度过高，延时暂停
                                        handler.sendEmptyMessageDelayed(HANDLER_PRINTER_PAUSE, 5000);
                                        // The worker ends here. The pause message arrives about
                                        // five seconds later and reads printSum, which still holds
                                        // this index.
                                        return;
                                    }
                                } else if (temp == -1) {
                                    // When startPrint fails with an exception, it has already
                                    // posted HANDLER_ERROR.
                                    return;
                                }

                                break;
                            case 2:// 小票
                                SmallTicket smallTicket = pe.getSmallTicket();

                                // The generated date is stored on the ticket, so printing the same
                                // ticket object again keeps the first date.
                                if (smallTicket.isShowDate() && smallTicket.getPrintDate() == null) {
                                    //表示打印时间为获取本地时间
                                    smallTicket.setPrintDate(BaseActivity.getCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
                                }

                                EscCommand escCommand = PrinterUtil.printerSmallTicket(smallTicket);
                                Vector<Byte> ticketCommand = escCommand.getCommand();
                                Byte[] ticketBytes = ticketCommand.toArray(new Byte[ticketCommand.size()]);
                                commandBytes = ArrayUtils.toPrimitive(ticketBytes);

                                // The temperature reading is ignored for tickets, so a ticket
                                // never pauses the queue; a failed send ends the run.
                                if (startPrint(i) == -1) {
                                    return;
                                }
                                // History is saved only after a send that did not return -1.
                                SmallTicketCreateActivity.savePrintHistory(smallTicket, context);
                                break;
                        }
                    }
                    // This is also reached at once when resumeIndex is at or past the end of the
                    // list, giving a feed and a completion dialog with nothing printed.
                    endPrint();
                } catch (Exception e) {
                    Message msg = Message.obtain();
                    msg.obj = e;
                    msg.what = HANDLER_ERROR;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private int startPrint(int i) {
        try {
            // Recorded before the send so the pause handler knows how many jobs went out.
            printSum = i;
            handler.sendEmptyMessage(HANDLER_START);
            PrinterUtil.execute(commandBytes);
            // The caller treats -1 as failure, whether it comes from the catch below or from this
            // reading.
            return PrinterUtil.readPrintTemp();
        } catch (Exception ex) {
            Message msg = Message.obtain();
            msg.obj = ex;
            msg.what = HANDLER_ERROR;
            handler.sendMessage(msg);
        }
        return -1;
    }

    private void endPrint() {
        try {
            EscCommand esc = new EscCommand();
            esc.addText("\r\n\r\n\r\n");
            // This feeds three lines and cuts. A failure here is posted like a failed job.
            PrinterUtil.executeAndCutter(esc);
            // Posted only after the final command was sent without an exception.
            handler.sendEmptyMessage(HANDLER_PRINTER_COMPLETE);
        } catch (Exception ex) {
            Message msg = Message.obtain();
            msg.obj = ex;
            msg.what = HANDLER_ERROR;
            handler.sendMessage(msg);
        }
    }

    /**
     * Can be set or replaced at any time; the handler checks for null each time it would call it.
     */
    public void setPrintPauseListener(PrintPauseListener printPauseListener) {
        this.printPauseListener = printPauseListener;
    }

    /**
     * 打印暂停回调接口
     */
    public interface PrintPauseListener {
        /**
         * 打印暂停
         * <br/>
         *
         * @param printSum 正在打印指令index
         */
        public void onPause(int printSum);

        /** 打印完成 */
        public void onEnd();
    }

}
