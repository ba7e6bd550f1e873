/*
 * Manages an editable column of rich-text boxes and images inside a given LinearLayout and turns
 * it into print entries. init() resets the column to empty boxes, and createImage() with
 * insertLayoutView() places pictures so that a box always follows each inserted view. getData()
 * walks the children in order: it draws each non-blank box to a bitmap saved in the cache and
 * takes each image from its displayed drawable.
 */
package com.PelbeVan.print.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.PelbeVan.print.base.Application;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.util.ImageTools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.github.mthli.knife.KnifeText;

/**
 * 图文编辑: 在 LinearLayout 中依次排列文本框(KnifeText)和图片,
 * 打印时每个文本框绘制成图片, 与插入的图片一起按顺序输出.
 */
public class TextEditUtil {
    private Context context;
    private LinearLayout layout;
    /**
     * Copied onto each box when it is created, so boxes made before setOnFocusChangeListener keep
     * the earlier value.
     */
    private View.OnFocusChangeListener onFocusChangeListener;

    public TextEditUtil(Context context, LinearLayout layout) {
        this.context = context;
        this.layout = layout;
    }

    public void setOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * 清空并创建 count 个文本框, 第一个获取焦点
     */
    public void init(int count) {
        // Removes images as well; a count of 0 leaves the layout empty with nothing focused.
        layout.removeAllViews();
        for (int i = 0; i < count; i++) {
            layout.addView(createKnife());
        }
        if (layout.getChildCount() > 0) {
            layout.getChildAt(0).requestFocus();
        }
    }

    private KnifeText createKnife() {
        KnifeText knifeText = new KnifeText(context);
        // Full width and content height, with black text on a white background, so the bitmap
        // drawn in getData() shows dark text on white.
        knifeText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        knifeText.setGravity(Gravity.TOP | Gravity.LEFT);
        knifeText.setBackgroundColor(Color.WHITE);
        knifeText.setTextColor(Color.BLACK);
        knifeText.setOnFocusChangeListener(onFocusChangeListener);
        return knifeText;
    }

    /**
     * 已插入的图片数
     */
    public int findImageCount() {
        int count = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                count++;
            }
        }
        return count;
    }

    /**
     * 创建显示 path(file:// 或 http 地址) 图片的 ImageView, path 存在 tag 中
     */
    public ImageView createImage(String path) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        // Width is capped at the print width, and adjustViewBounds keeps the aspect ratio.
        imageView.setMaxWidth(ImageTools.IMAGE_WIDTH);
        // The tag keeps the source path; getData() reads it back as the entry's image path.
        imageView.setTag(path);
        // displayImage loads asynchronously; getData() uses whatever drawable is present when it
        // runs.
        ImageLoader.getInstance().displayImage(path, imageView);
        return imageView;
    }

    /**
     * 在 index 位置的控件之后插入 view, 图片后面没有文本框时补一个文本框并让它获取焦点
     */
    public void insertLayoutView(View view, int index) {
        // The view goes right after index; e.g. index 2 puts it at 3 and checks child 4, adding a
        // box there when 4 is an image or past the end, since getChildAt then gives null and the
        // instanceof check fails.
        int position = index + 1;
        layout.addView(view, position);
        View next = layout.getChildAt(position + 1);
        if (!(next instanceof KnifeText)) {
            KnifeText knifeText = createKnife();
            layout.addView(knifeText, position + 1);
            knifeText.requestFocus();
        }
    }

    /**
     * Returns -1 when the view is not a child of the layout; passing that -1 to insertLayoutView
     * inserts at position 0.
     */
    public int getViewIndex(View view) {
        return layout.indexOfChild(view);
    }

    /**
     * 按顺序取出打印内容: 非空文本框绘制成图片并保存为文件, 图片取其显示的位图
     */
    public List<PrintEntity> getData() {
        List<PrintEntity> list = new ArrayList<PrintEntity>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof KnifeText) {
                KnifeText knifeText = (KnifeText) child;
                // Whitespace-only boxes are skipped, so empty boxes between images add nothing to
                // the print.
                if (knifeText.getText().toString().trim().length() == 0) {
                    continue;
                }
                Bitmap bitmap = viewToBitmap(knifeText);
                PrintEntity printEntity = new PrintEntity();
                // Text boxes and images share entry type 1; a text entry carries both its bitmap
                // and the saved file.
                printEntity.setPrintEntityType(1);
                printEntity.setImageBitmap(bitmap);
                printEntity.setImagePath("file://" + bitmapToFile(bitmap));
                list.add(printEntity);
            } else if (child instanceof ImageView) {
                Drawable drawable = ((ImageView) child).getDrawable();
                // Views whose drawable is not a BitmapDrawable, including views with no drawable,
                // are left out.
                if (!(drawable instanceof BitmapDrawable)) {
                    continue;
                }
                PrintEntity printEntity = new PrintEntity();
                printEntity.setPrintEntityType(1);
                printEntity.setImageBitmap(((BitmapDrawable) drawable).getBitmap());
                // The path is the image's source from the tag, not a saved copy.
                printEntity.setImagePath((String) child.getTag());
                list.add(printEntity);
            }
        }
        return list;
    }

    /**
     * 白底绘制控件, 未布局时按打印宽度测量
     */
    private Bitmap viewToBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A box that has never been laid out is measured at exactly IMAGE_WIDTH with unbounded
        // height, then laid out so that drawing has a size.
        if (width == 0 || height == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(ImageTools.IMAGE_WIDTH, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        // A new ARGB_8888 bitmap is transparent; filling it white first keeps the background
        // white, including in the JPEG copy where transparency is lost.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存到缓存目录, 文件名为当前毫秒
     *
     * @return 文件路径
     */
    public static String bitmapToFile(Bitmap bitmap) {
        // Saved as JPEG in the application's cache directory, because the name ends in .jpg.
        return bitmapToFile(bitmap, Application.instance.getCacheDir().getPath(), System.currentTimeMillis() + ".jpg");
    }

    /**
     * 保存位图, 名称以 .jpg 结尾存为 JPEG, 否则存为 PNG
     *
     * @return 文件路径(不带 file://)
     */
    public static String bitmapToFile(Bitmap bitmap, String dir, String name) {
        File dirFile = new File(dir);
        // Missing directories, parents included, are created first.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dirFile, name);
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // The suffix decides the format: .jpg uses ImageTools.COMPRESSION quality, and
            // anything else, e.g. a.png or a.jpeg, is saved as lossless PNG at 100.
            if (name.endsWith(".jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, ImageTools.COMPRESSION, os);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        } catch (IOException e) {
            // Open failures are rethrown unchecked, so a caller such as getData() gets a
            // RuntimeException instead of a path.
            throw new RuntimeException(e);
        } finally {
            // Close errors are ignored, and the path is still returned.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
        return file.getPath();
    }
}
