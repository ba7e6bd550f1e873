package com.PelbeVan.print.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.activity.TextEditUtil;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.util.EncodingHandler;
import com.google.zxing.WriterException;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_barcode_fragment)
public class BarcodeEditorFragment extends BaseFragment {

    private EditText barcode1, barcode2;
    private ImageView create1, create2, barcodeImage1, barcodeImage2;
    private TextView copy1, preview1, insertList1, copy2, preview2, insertList2;
    private LinearLayout barcode1Layout, barcode2Layout;
    private String barcode1Path, barcode2Path;
    /**
     * Maps each button id to its action; the 1 or 2 at the end of the id picks the panel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.create1:
                    createBr();
                    break;
                case R.id.create2:
                    createQR();
                    break;
                case R.id.copy1:
                    copy(1);
                    break;
                case R.id.copy2:
                    copy(2);
                    break;
                case R.id.preview1:
                    preview(1);
                    break;
                case R.id.preview2:
                    preview(2);
                    break;
                case R.id.insertList1:
                    insertList(1);
                    break;
                case R.id.insertList2:
                    insertList(2);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_barcode_fragment);
    }

    @Override
    public void initView() {
        barcode1 = (EditText) findViewById(R.id.barcode1);
        barcode2 = (EditText) findViewById(R.id.barcode2);

        create1 = (ImageView) findViewById(R.id.create1);
        create1.setOnClickListener(clickListener);
        create2 = (ImageView) findViewById(R.id.create2);
        create2.setOnClickListener(clickListener);

        barcodeImage1 = (ImageView) findViewById(R.id.barcodeImage1);
        barcodeImage2 = (ImageView) findViewById(R.id.barcodeImage2);

        copy1 = (TextView) findViewById(R.id.copy1);
        copy1.setOnClickListener(clickListener);
        preview1 = (TextView) findViewById(R.id.preview1);
        preview1.setOnClickListener(clickListener);
        insertList1 = (TextView) findViewById(R.id.insertList1);
        insertList1.setOnClickListener(clickListener);
        copy2 = (TextView) findViewById(R.id.copy2);
        copy2.setOnClickListener(clickListener);
        preview2 = (TextView) findViewById(R.id.preview2);
        preview2.setOnClickListener(clickListener);
        insertList2 = (TextView) findViewById(R.id.insertList2);
        insertList2.setOnClickListener(clickListener);

        barcode1Layout = (LinearLayout) findViewById(R.id.barcode1Layout);
        barcode2Layout = (LinearLayout) findViewById(R.id.barcode2Layout);

    }


    private void createBr() {
        String content = barcode1.getText().toString();
        // Empty input returns before anything is drawn, leaving the previous image and path
        // unchanged.
        if (content == null || content.length() == 0) {
            return;
        }


        // Renders at 480 by 120 pixels; a null result means encoding failed, and then nothing is
        // shown or saved.
        Bitmap barcodeBitmap = EncodingHandler.createBarcode(context, content, 480, 120, true);
        if (barcodeBitmap == null) {
            MyToast.showToast(context, "条码创建失败", Toast.LENGTH_SHORT);
            return;
        }
        barcodeImage1.setImageBitmap(barcodeBitmap);
        barcode1Path = barcodeToFile(barcodeBitmap, "barcode1");

        //取消对齐方式
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A fresh LayoutParams carries only wrap-content sizes and zero margins, so whatever
        // alignment the panel had in the layout is dropped once an image is shown.
        layoutParams.setMargins(0, 0, 0, 0);
        barcode1Layout.setLayoutParams(layoutParams);
        // Closes the keyboard left open by typing into the field.
        BaseActivity.hideInputMethod(getActivity());
        MyToast.showToast(context, "条码已生成", Toast.LENGTH_SHORT);
    }

    private void createQR() {
        try {
            String content = barcode2.getText().toString();
            if (content == null || content.length() == 0) {
                return;
            }
            // Side length is 300 - 20 = 280 pixels. Encoding errors arrive as a WriterException,
            // handled below, rather than as a null result.
            Bitmap bmpQRCode = EncodingHandler.createQRCode(content, 300 - 20);
            barcodeImage2.setImageBitmap(bmpQRCode);
            // On WriterException the lines from the encode call onward are skipped, so neither the
            // image nor barcode2Path changes.
            barcode2Path = barcodeToFile(bmpQRCode, "barcode2");

            //取消对齐方式
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);
            barcode2Layout.setLayoutParams(layoutParams);

            MyToast.showToast(context, "二维码已生成", Toast.LENGTH_SHORT);
            BaseActivity.hideInputMethod(getActivity());
        } catch (WriterException e) {
            e.printStackTrace();
            MyToast.showToast(context, "二维码创建失败", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Hands the chosen panel's path to TextEditorFragment's static setter. The listener passes
     * only 1 or 2; if that panel has no code yet the method returns before the toast.
     */
    private void copy(int i) {
        String copyPath = "";
        if (i == 1) {
            if (barcode1Path == null) {
                return;
            }
            copyPath = barcode1Path;
        } else if (i == 2) {
            if (barcode2Path == null) {
                return;
            }
            copyPath = barcode2Path;
        }

        TextEditorFragment.setCopyImagePath(copyPath);
        MyToast.showToast(context, "条码已复制", Toast.LENGTH_LONG);
    }

    /**
     * 保存photo
     *
     * @param bitmap
     * @param name
     * @return
     */
    public static String barcodeToFile(Bitmap bitmap, String name) {
        String filePath = "file://" + TextEditUtil.bitmapToFile(bitmap,
                Environment.getExternalStorageDirectory() + "/download/image/", System.currentTimeMillis() + "_" + name);

        return filePath;
    }

    /**
     * 预览
     */
    private void preview(int i) {
        String previewPath = "";
        if (i == 1) {
            if (barcode1Path == null) {
                return;
            }
            previewPath = barcode1Path;
        } else if (i == 2) {
            if (barcode2Path == null) {
                return;
            }
            previewPath = barcode2Path;
        }

        Intent intent = new Intent(context, PrinterPreviewActivity.class);
        List<PrintEntity> list = new ArrayList<>();
        PrintEntity printEntity = new PrintEntity();
        // Same entity shape as insertList builds: type 1 with the chosen image path.
        printEntity.setPrintEntityType(1);
        printEntity.setImagePath(previewPath);
        list.add(printEntity);

        // The list reaches the preview screen through a static setter rather than through the
        // intent, so it has to be set before startActivity.
        PrinterPreviewActivity.setPrintEntity(list);
        startActivity(intent);
    }

    /***
     * 插入到小票中
     *
     * @param i
     */
    private void insertList(int i) {
        String insertListPath = "";
        if (i == 1) {
            if (barcode1Path == null) {
                return;
            }
            insertListPath = barcode1Path;
        } else if (i == 2) {

            if (barcode2Path == null) {
                return;
            }
            insertListPath = barcode2Path;
        }

        PrintEntity printEntity = new PrintEntity();
        printEntity.setPrintEntityType(1);
        printEntity.setImagePath(insertListPath);
        // The list screen opens only when addPrintEntity reports success; otherwise nothing more
        // happens here.
        if (PrinterLinkedListActivity.addPrintEntity(printEntity, context)) {//插入小票中
            Intent printerLinkedListActivity = new Intent(context, PrinterLinkedListActivity.class);
            startActivity(printerLinkedListActivity);
        }
    }
}
