/*
 * Lists PrintEntity items handed over through the static setPrintEntity before launch and can
 * print them all over Bluetooth with PrintHandler. The INTENT_EXTRA_TO_THIS_KEY extra records the
 * source. With ACTIVITY_TO_LINKEDLIST, print progress also moves entries from the stored queue
 * into history through PrinterLinkedListActivity's static helpers. For any other source, the local
 * image files of type-0 entries are deleted when the activity is destroyed.
 */
package com.PelbeVan.print.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.PrinterPreviewAdapter;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.PrintHandler;
import com.PelbeVan.print.util.PrinterUtil;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrinterPreviewActivity extends BaseSwipeBackActivity {

    private ImageLoader imageLoader = ImageLoader.getInstance();

    public static final String INTENT_EXTRA_TO_THIS_KEY = "PrintEntity";
    public static final int ACTIVITY_TO_LINKEDLIST = 1;
    public static final int ACTIVITY_TO_HISTORY = 2;

    // 方法(非数据库)调用：setPrintEntity
    private static List<PrintEntity> intentData = new ArrayList<PrintEntity>();
    /**
     * Must be called before the activity starts, because initView builds the adapter from this
     * list in onCreate; onDestroy sets it back to null, so each launch needs a fresh call.
     */
    public static void setPrintEntity(List<PrintEntity> printEntity){
        PrinterPreviewActivity.intentData = printEntity;
    }

    /**
     * Stays -1 when the extra is absent, and onDestroy treats any value other than
     * ACTIVITY_TO_LINKEDLIST as a source whose files it deletes.
     */
    private int activityToThis = -1;
    private PrinterPreviewAdapter printerPreviewAdapter;

    private TextView back;
    private ImageView titleImage;
    private ListView listView;
    private Button printerAll;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.printerAll:
                    printerAll();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_preview);

        initView();
        activityToThis = getIntent().getIntExtra(PrinterPreviewActivity.INTENT_EXTRA_TO_THIS_KEY, -1);
    }

    private void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(clickListener);
        titleImage = findViewById(R.id.titleImage);
        titleImage.setImageResource(R.drawable.printer_preview);
        listView = findViewById(R.id.listView);
        printerPreviewAdapter = new PrinterPreviewAdapter(context, intentData);
        listView.setAdapter(printerPreviewAdapter);
        if(printerPreviewAdapter.getCount() > 1){
            listView.setSelection(printerPreviewAdapter.getCount() - 1);
        }

        printerAll = findViewById(R.id.printerAll);
        printerAll.setOnClickListener(clickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Queue entries keep their files because the stored queue still refers to them; entries
        // from any other source are deleted here.
        if(activityToThis != ACTIVITY_TO_LINKEDLIST){
            for (int i = 0; i < intentData.size(); i++) {
                PrintEntity printEntity = intentData.get(i);
                if(printEntity.getPrintEntityType() == 0){
                    String path = printEntity.getImagePath();
                    File picture = new File(path);
                    picture.delete();
                }
            }
        }

        // Drops the handed-over list so the next launch starts from whatever setPrintEntity
        // provides.
        intentData = null;
    }

    private void printerAll(){
        // Uses the same checks as queue printing: an empty list, a Wi-Fi target or no printer
        // connection stops before printing.
        if(intentData.size() == 0) return;

        if(SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI){
            showToastLong("打印队列仅支持蓝牙打印机");
            return;
        }

        if(!MainActivity.isPrinterConnection(context)) return;

        PrinterUtil.printerButtonHandler(handler, printerAll);

        PrintHandler printHandler = new PrintHandler(context);
        // The list being printed, which onEnd clears even after onDestroy has dropped intentData.
        final List<PrintEntity> printEntities = intentData;
        printHandler.setPrintPauseListener(new PrintHandler.PrintPauseListener() {
            @Override
            public void onPause(int listPosition) {
                // Only a preview opened from the queue changes the stored queue, moving entries up
                // to listPosition into history; at position 0 nothing moves.
                if(listPosition > 0 && activityToThis == ACTIVITY_TO_LINKEDLIST)
                    PrinterLinkedListActivity.removePrintEntity(context, listPosition);

                printerPreviewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEnd() {
                // When opened from the queue, the whole stored queue moves into history before the
                // shown list is emptied.
                if(activityToThis == ACTIVITY_TO_LINKEDLIST)
                    PrinterLinkedListActivity.removePrintEntity(context);

                printEntities.clear();
                printerPreviewAdapter.notifyDataSetChanged();
            }
        });
        printHandler.setPrintEntity(intentData);
        printHandler.printerAll();
    }

}
