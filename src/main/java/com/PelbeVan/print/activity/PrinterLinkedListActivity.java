/*
 * Keeps a print queue of at most 10 PrintEntity items and a print history of at most 50, and
 * stores both through MyDataSave. The queue is a static list shared by the activity and its static
 * helpers, so other screens can call addPrintEntity before this screen exists, and each change is
 * followed by a save. The activity shows the queue in a swipe list where entries can be edited,
 * deleted, previewed or reinserted from history. It also hands the list to PrintHandler, whose
 * pause and end callbacks move printed entries from the queue into history. Entries of type 0 have
 * a local image file, which is deleted when the entry is dropped from history or removed from the
 * queue by hand.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.PrinterHistoryAdapter;
import com.PelbeVan.print.adapter.PrinterLinkedListAdapter;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.print.util.PrintHandler;
import com.PelbeVan.print.util.PrinterUtil;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 打印队列
 */
public class PrinterLinkedListActivity extends BaseSwipeBackActivity {

    /**
     * Created lazily by whichever entry point runs first, because the static helpers can be called
     * with any Context before onCreate has run.
     */
    private static MyDataSave dataSave;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private AlertDialog linkedListDialog;

    /**
     * Static so the queue outlives a single activity instance and can be reached from the static
     * helpers; addPrintEntity and initAdapter may swap in the stored list object, so a reference
     * held to the old list can go stale.
     */
    private static List<PrintEntity> printerLinkedList = new ArrayList<PrintEntity>();

    /**
     * When history already holds this many entries, the oldest is dropped before a new one is
     * appended, so the size stays at 50.
     */
    private static final int MAX_HISTORY = 50;
    /**
     * Checked by addPrintEntity against the current queue size plus the incoming batch.
     */
    private static final int MAX_LENGTH = 10;

    private PrinterLinkedListAdapter printerLinkedListAdapter;

    private SwipeMenuListView swipeMenuListView;

    /**
     * Swipe button 0 opens the entry in the image editor; button 1 deletes it from the queue.
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
            switch (index) {
                case 0:
                    edit(position);
                    break;
                case 1:
                    remove(position);
                    break;
            }
        }
    };

    /**
     * Wraps one entity in a batch so it goes through the same capacity check, dialog and save as
     * the list version.
     */
    public static boolean addPrintEntity(PrintEntity printEntity, Context context){
        List<PrintEntity> printEntities = new ArrayList<PrintEntity>();
        printEntities.add(printEntity);

        return addPrintEntity(printEntities, context);
    }

    /**
     * All or nothing. If the batch would push the queue past 10, nothing is added, a dialog is
     * shown on context and false is returned. For example, 8 queued plus 2 gives 10 and is
     * accepted, while 8 plus 3 gives 11 and is rejected. An empty queue in memory (after a
     * restart) is first loaded from storage, so the stored entries are counted and kept.
     */
    public static boolean addPrintEntity(List<PrintEntity> printEntities, Context context){
        if(dataSave == null) dataSave = new MyDataSave(context);
        if(printerLinkedList.isEmpty()){
            List<PrintEntity> stored = dataSave.getPrinterLinkedList();
            if(stored != null) printerLinkedList = stored;
        }
        if(PrinterLinkedListActivity.printerLinkedList.size() + printEntities.size() > MAX_LENGTH){
            new AlertDialog.Builder(context)
                    .setTitle("打印队列已满")
                    .setIcon(R.drawable.ic_alert)
                    .setMessage("请打印或清空任务再插入")
                    .setPositiveButton("确定", null).create().show();
            return false;
        }else {
            PrinterLinkedListActivity.printerLinkedList.addAll(printEntities);
            // Saving right after adding keeps storage current, which matters because initAdapter
            // reloads the queue from storage when this screen resumes.
            dataSave.savePrinterLinkedList(PrinterLinkedListActivity.printerLinkedList);
            return true;
        }
    }

    /**
     * Moves every queued entry, in order, to the end of the stored history, then empties the queue
     * and saves it. For example, with 49 history entries and 3 queued, the first move makes 50,
     * and each of the next two drops the oldest history entry first, ending at 50.
     */
    public static void removePrintEntity(Context context){
        // With an empty queue, neither history nor queue is read or saved.
        if(printerLinkedList.isEmpty()) return;

        if(dataSave == null) {
            dataSave = new MyDataSave(context);
        }
        LinkedList<PrintEntity> history = dataSave.getPrinterHistory();
        if(history == null) history = new LinkedList<PrintEntity>();

        for (int i = 0; i < printerLinkedList.size(); i++) {
            PrintEntity entity = printerLinkedList.get(i);
            // A null entry returns at once, before anything is saved, so history and queue stay as
            // they are in storage.
            if(entity == null) return;

            //历史已满,则删除前一个
            if(history.size() >= MAX_HISTORY) {
                PrintEntity historyEntity = history.getFirst();
                if(historyEntity.getPrintEntityType() == 0){
                    //删除缓存的本地图片
                    String path = historyEntity.getImagePath();
                    File picture = new File(path);
                    picture.delete();
                }
                history.removeFirst();
            }

            history.add(entity);
        }
        // History is saved before the queue is cleared, so the moved entries are in storage before
        // they leave the queue.
        dataSave.savePrinterHistory(history);
        printerLinkedList.clear();
        dataSave.savePrinterLinkedList(printerLinkedList);
    }

    /**
     * Appends one entity to the stored history with the same 50-entry trim; the queue is not
     * touched.
     */
    public static void addPrintHistory(Context context, PrintEntity entity){
        if(dataSave == null) {
            dataSave = new MyDataSave(context);
        }
        LinkedList<PrintEntity> history = dataSave.getPrinterHistory();
        if(history == null) history = new LinkedList<PrintEntity>();

        //历史已满,则删除前一个
        if(history.size() >= MAX_HISTORY) {
            PrintEntity historyEntity = history.getFirst();
            if(historyEntity.getPrintEntityType() == 0){
                //删除缓存的本地图片
                String path = historyEntity.getImagePath();
                File picture = new File(path);
                picture.delete();
            }
            history.removeFirst();
        }

        history.add(entity);

        dataSave.savePrinterHistory(history);
    }
    /**
     * Moves the first index + 1 queue entries into history; for example, index 2 moves positions
     * 0, 1 and 2. index must be below the queue size, or get throws IndexOutOfBoundsException.
     */
    public static void removePrintEntity(Context context, int index){
        if(dataSave == null) {
            dataSave = new MyDataSave(context);
        }
        LinkedList<PrintEntity> history = dataSave.getPrinterHistory();
        if(history == null) history = new LinkedList<PrintEntity>();

        for (int i = 0; i <= index; i++) {
            PrintEntity entity = printerLinkedList.get(i);
            if(entity == null) return;

            //历史已满,则删除前一个
            if(history.size() >= MAX_HISTORY) {
                PrintEntity historyEntity = history.getFirst();
                if(historyEntity.getPrintEntityType() == 0){
                    //删除缓存的本地图片
                    String path = historyEntity.getImagePath();
                    File picture = new File(path);
                    picture.delete();
                }
                history.removeFirst();
            }

            history.add(entity);
        }
        dataSave.savePrinterHistory(history);

        // Removing at position 0 index + 1 times drops exactly the entries just copied, since each
        // removal shifts the rest forward.
        for (int i = 0; i <= index; i++) {
            printerLinkedList.remove(0);
        }
        dataSave.savePrinterLinkedList(printerLinkedList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_linked_list);
        // The static store may already exist if a helper ran first; otherwise it is created here,
        // before onResume calls initAdapter, which needs it.
        if(dataSave == null) dataSave = new MyDataSave(context);
        initView();
    }

    private TextView back;
    private TextView text;
    private TextView image;
    private TextView smallTicket;
    private TextView barcode;
    private TextView symbol;
    private TextView history;
    private TextView insert;
    private TextView preview;

    private void initView() {
        swipeMenuListView = findViewById(R.id.listView);

        swipeMenuListView.setOnMenuItemClickListener(menuItemClickListener);
        swipeMenuListView.setOnItemLongClickListener(itemLongClick);

        back = findViewById(R.id.back);
        back.setOnClickListener(clickListener);
        text = findViewById(R.id.text);
        text.setOnClickListener(clickListener);
        image = findViewById(R.id.image);
        image.setOnClickListener(clickListener);
        smallTicket = findViewById(R.id.smallTicket);
        smallTicket.setOnClickListener(clickListener);
        barcode = findViewById(R.id.barcode);
        barcode.setOnClickListener(clickListener);
        symbol = findViewById(R.id.symbol);
        symbol.setOnClickListener(clickListener);
        history = findViewById(R.id.history);
        history.setOnClickListener(clickListener);
        insert = findViewById(R.id.insert);
        insert.setOnClickListener(clickListener);
        preview = findViewById(R.id.preview);
        preview.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up entries that other screens or the image editor added
        // while this screen was hidden.
        initAdapter();
    }

    /**
     * Replaces the in-memory queue with the stored one only when storage has entries; a missing or
     * empty stored list keeps the current one. A new adapter is built over the current list each
     * time, and with two or more rows the view scrolls to the last one.
     */
    private void initAdapter(){
        List<PrintEntity> printerLinkedListTemp = dataSave.getPrinterLinkedList();
        if(printerLinkedListTemp != null && printerLinkedListTemp.size() > 0){
            printerLinkedList = printerLinkedListTemp;
        }
        printerLinkedListAdapter = new PrinterLinkedListAdapter(context, printerLinkedList, swipeMenuListView);
        swipeMenuListView.setAdapter(printerLinkedListAdapter);
        if(printerLinkedListAdapter.getCount() > 1){
            swipeMenuListView.setSelection(printerLinkedListAdapter.getCount() - 1);
        }
    }

    private int longClickPosition;

    private AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Kept so that dialogPositiveClick deletes the row pressed here.
            longClickPosition = position;
            showAlertDialog(DIALOG_DELETE, R.drawable.ic_alert, "提示", "是否删除队列数据",
                    new int[]{R.string.delete_this, R.string.delete_all, R.string.cancel});
            return true;
        }
    };

    private final int REQUEST_CODE_IMAGE = 1;
    private final int REQUEST_CODE_SELECT_IMAGE = 2;
    private final int REQUEST_CODE_TEXT = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK) {
            int listPosition = data.getIntExtra("listPosition", -1);
            String imageURL = data.getStringExtra("imageURL");
            if(listPosition >= 0){
                PrintEntity printEntity = printerLinkedList.get(listPosition);
                printEntity.setPrintEntityType(1);
                printEntity.setImagePath("file://" + imageURL);
                printerLinkedList.set(listPosition, printEntity);
            }else {
                PrintEntity printEntity = new PrintEntity();
                printEntity.setPrintEntityType(1);
                printEntity.setImagePath("file://" + imageURL);
                printerLinkedList.add(printEntity);
            }
            // Saving must come before initAdapter, because initAdapter reloads a non-empty stored
            // queue and would otherwise overwrite this change with the older stored list.
            savePrinterLinkedList();
            initAdapter();

        }else if(requestCode == REQUEST_CODE_SELECT_IMAGE && resultCode == RESULT_OK){
            // Appends a new type-1 entry built from the returned imagePath.
            PrintEntity printEntity = new PrintEntity();
            printEntity.setPrintEntityType(1);
            printEntity.setImagePath("file://" + data.getStringExtra("imagePath"));
            printerLinkedList.add(printEntity);

            savePrinterLinkedList();
            initAdapter();
        }
    }

    /**
     * Sends the entry's image path and its position, so onActivityResult can write the edited
     * image back into the same slot.
     */
    private void edit(int listPosition){
        PrintEntity printEntity = printerLinkedList.get(listPosition);
        Intent intent = new Intent(context, ImageEditorActivity.class);
        intent.putExtra("imageURL", printEntity.getImagePath());
        intent.putExtra("listPosition", listPosition);
        startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the in-memory queue whenever the screen stops, so edits are not lost on leaving.
        savePrinterLinkedList();
    }

    private void savePrinterLinkedList(){
        dataSave.savePrinterLinkedList(printerLinkedList);
    }

    /**
     * index is the row position, which matches the queue position because the adapter is built
     * over this list.
     */
    private void remove(int index){
        removePrinterEntity(printerLinkedList.get(index));
        showToastShort("已删除");
    }

    /**
     * List.remove(Object) removes the first entry equal to printEntity. For type 0, the local
     * image file is deleted first; afterwards the queue is saved and the list rebuilt.
     */
    private void removePrinterEntity(PrintEntity printEntity){
        if(printEntity.getPrintEntityType() == 0){
            String path = printEntity.getImagePath();
            File picture = new File(path);
            picture.delete();
        }
        printerLinkedList.remove(printEntity);
        savePrinterLinkedList();
        initAdapter();
    }


    /**
     * A second call while the dialog is open is ignored, and a missing or empty history shows a
     * toast instead of the dialog.
     */
    private void showLinkedList(){
        if(linkedListDialog != null && linkedListDialog.isShowing()) return;

        List<PrintEntity> data = dataSave.getPrinterHistory();
        if(data == null || data.size() == 0) {
            showToastShort("没有记录");
            return;
        }
        View linkedListView = LayoutInflater.from(context).inflate(R.layout.printer_linked_list_history, null);
        SwipeMenuListView linkedList = linkedListView.findViewById(R.id.listView);
        final PrinterHistoryAdapter printerHistoryAdapter = new PrinterHistoryAdapter(context, data, linkedList);
        linkedList.setAdapter(printerHistoryAdapter);
        linkedList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int listPosition, SwipeMenu swipeMenu, int index) {
                switch (index) {
                    case 0:
                        // addPrintEntity returns false and shows the full-queue dialog when one
                        // more entry would exceed 10, so the queue view is refreshed only on
                        // success.
                        if(addPrintEntity((PrintEntity) printerHistoryAdapter.getItem(listPosition), context)){
                            showToastLong("已插入到队列中");
                            initAdapter();
                        }
                        break;
                    case 1:
                        // Deletes the history entry, along with its local image when it is type 0,
                        // then saves the shortened history and updates the dialog's list.
                        List<PrintEntity> linkedList = printerHistoryAdapter.getAdapterData();
                        PrintEntity printEntity = linkedList.get(listPosition);
                        if(printEntity.getPrintEntityType() == 0){
                            String path = printEntity.getImagePath();
                            File picture = new File(path);
                            picture.delete();
                        }
                        linkedList.remove(printEntity);
                        // The cast needs the adapter data to be a LinkedList at run time; any
                        // other List type throws ClassCastException.
                        dataSave.savePrinterHistory((LinkedList) linkedList);
                        printerHistoryAdapter.setAdapterData(linkedList);
                        break;
                }

            }
        });
        // Scrolls to the last entry, which is the most recently added history item.
        linkedList.setSelection(printerHistoryAdapter.getCount() - 1);

        linkedListDialog = new AlertDialog.Builder(context)
                .setTitle("近期打印记录(左右滑动操作)")
                .setView(linkedListView)
                .setPositiveButton("确定", null)
                .setNeutralButton("清空", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the local files of all type-0 entries, then empties, saves and
                        // redisplays the history.
                        List<PrintEntity> linkedList = printerHistoryAdapter.getAdapterData();
                        if(linkedList == null || linkedList.size() == 0) return;

                        for (int len = 0; len < linkedList.size(); len++) {
                            PrintEntity printEntity = linkedList.get(len);
                            if(printEntity.getPrintEntityType() == 0){
                                String path = printEntity.getImagePath();
                                File picture = new File(path);
                                picture.delete();
                            }
                        }

                        linkedList.clear();
                        dataSave.savePrinterHistory((LinkedList) linkedList);
                        printerHistoryAdapter.setAdapterData(linkedList);

                        showToastShort("打印历史已清空");
                    }
                }).create();
        linkedListDialog.show();
    }



    /**
     * Prints the whole queue over Bluetooth only: it returns silently on an empty queue, shows a
     * toast when the target is Wi-Fi, and returns when MainActivity reports no printer connection.
     */
    private void printerAll(){
        if(PrinterLinkedListActivity.printerLinkedList.size() == 0) return;

        if(SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI){
            showToastLong("打印队列仅支持蓝牙渠道");
            return;
        }

        if(!MainActivity.isPrinterConnection(context)) return;

        PrinterUtil.printerButtonHandler(handler, insert);

        PrintHandler printHandler = new PrintHandler(context);
        printHandler.setPrintPauseListener(new PrintHandler.PrintPauseListener() {
            @Override
            public void onPause(int listPosition) {
                // Entries up to and including listPosition move to history; at position 0 nothing
                // moves and the list is only refreshed.
                if(listPosition > 0)
                    removePrintEntity(context, listPosition);

                initAdapter();
            }

            @Override
            public void onEnd() {
                // When printing ends, every remaining queued entry moves to history and the queue
                // is emptied.
                removePrintEntity(context);
                initAdapter();
            }
        });
        printHandler.setPrintEntity(printerLinkedList);
        printHandler.printerAll();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.insert:
                    printerAll();
                    break;
                case R.id.history:
                    showLinkedList();
                    break;
                case R.id.preview:
                    // The list is passed through the static setter before the start, because the
                    // preview reads it in onCreate. The ACTIVITY_TO_LINKEDLIST flag makes the
                    // preview keep the entries' image files when it closes and update the stored
                    // queue while printing.
                    if(printerLinkedListAdapter.getCount() == 0){
                        showToastShort("没有预览的数据");
                        return;
                    }
                    Intent previewIntent = new Intent(context, PrinterPreviewActivity.class);
                    PrinterPreviewActivity.setPrintEntity(printerLinkedListAdapter.getAdapterData());
                    previewIntent.putExtra(PrinterPreviewActivity.INTENT_EXTRA_TO_THIS_KEY, PrinterPreviewActivity.ACTIVITY_TO_LINKEDLIST);
                    startActivity(previewIntent);
                    break;
                case R.id.text:
                    // The content buttons open MainActivity on the tab given in menuTab and close
                    // this screen.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("menuTab", 0);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.image:
                    Intent imageIntent = new Intent(context, MainActivity.class);
                    imageIntent.putExtra("menuTab", 1);
                    startActivity(imageIntent);
                    finish();
                    break;
                case R.id.barcode:
                    Intent barcodeIntent = new Intent(context, MainActivity.class);
                    barcodeIntent.putExtra("menuTab", 6);
                    startActivity(barcodeIntent);
                    finish();
                    break;
                case R.id.symbol:
                    // Sends no listPosition, so onActivityResult appends the edited image as a new
                    // queue entry.
                    Intent symbolIntent = new Intent(context, ImageEditorActivity.class);
                    startActivityForResult(symbolIntent, REQUEST_CODE_IMAGE);
                    break;
                case R.id.smallTicket:
                    Intent ticketIntent = new Intent(context, MainActivity.class);
                    ticketIntent.putExtra("menuTab", 2);
                    startActivity(ticketIntent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Passed to showAlertDialog and matched in the dialog click callbacks below.
     */
    private final int DIALOG_DELETE = 4;

    private final int PRINTER_ERROR = 5;
    private final int DIALOG_ID_PAUSE = 6;
    private final int DIALOG_ID_PAUSE_2 = 7;

    @Override
    public void dialogPositiveClick(int dialogID) {
        switch (dialogID){
            case DIALOG_DELETE:
                remove(longClickPosition);
                break;
        }
    }

    @Override
    public void dialogNeutralClick(int dialogID) {
        switch (dialogID) {
            case DIALOG_DELETE:

                for (int i = 0; i < printerLinkedList.size(); i++) {
                    PrintEntity printEntity = printerLinkedList.get(i);
                    if(printEntity.getPrintEntityType() == 0){
                        String path = printEntity.getImagePath();
                        File picture = new File(path);
                        picture.delete();
                    }
                }

                printerLinkedList.clear();
                savePrinterLinkedList();
                initAdapter();

                showToastShort("已删除");
                break;
        }
    }
}
