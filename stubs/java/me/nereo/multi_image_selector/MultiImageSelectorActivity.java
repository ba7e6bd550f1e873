// Stand-in for the picker screen of the multi-image-selector library, which no registry serves.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the device's images (MediaStore, newest first), with a camera tile first when asked.
 * Single mode returns the tapped image at once; multi mode ticks images up to the count and the
 * Done button returns them. The result is RESULT_OK with EXTRA_RESULT (ArrayList of file paths).
 * Photos are written to &lt;external storage&gt;/download/image/ and handed to the camera app through
 * the app's FileProvider (authority &lt;package&gt;.fileProvider).
 */
public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "select_result";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_TAKE_PHOTOS = "take_photos";
    public static final String EXTRA_TAKE_PHOTOS_BACK = "take_photos_back";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;
    private static final int REQUEST_CAMERA = 100;

    private boolean showCamera;
    private boolean takePhotos;
    private boolean takePhotosBack;
    private int maxCount;
    private int mode;
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private File photoFile;
    private Button done;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        mode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
        takePhotos = intent.getBooleanExtra(EXTRA_TAKE_PHOTOS, false);
        takePhotosBack = intent.getBooleanExtra(EXTRA_TAKE_PHOTOS_BACK, false);
        ArrayList<String> origin = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (origin != null) {
            selected.addAll(origin);
        }

        // The screen is built in code with fixed English labels (Images, Done, Camera) and a plain
        // grid, unlike the library, which inflates its picker from its own layout and string
        // resources.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xff333333);
        TextView title = new TextView(this);
        title.setText("Images");
        title.setTextColor(Color.WHITE);
        title.setPadding(24, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        // Done only makes sense in multi mode; single mode returns on the tap.
        done.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        bar.addView(done);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(2);
        grid.setVerticalSpacing(2);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTileClick(position);
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        loadImages();
        updateDone();
        if (takePhotos && savedInstanceState == null) {
            openCamera();
        }
    }

    private void loadImages() {
        // All images land in one flat list, newest first: this stub has no album or folder
        // chooser, unlike the library's picker, which lets the user switch between image folders.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && new File(path).exists()) {
                images.add(path);
            }
        }
        cursor.close();
        adapter.notifyDataSetChanged();
    }

    private void onTileClick(int position) {
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        String path = (String) adapter.getItem(position);
        if (mode == MODE_SINGLE) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWith(result);
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, "At most " + maxCount + " images", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setText("Done (" + selected.size() + "/" + maxCount + ")");
        done.setEnabled(!selected.isEmpty());
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(Environment.getExternalStorageDirectory() + "/download/image/");
        dir.mkdirs();
        photoFile = new File(dir, System.currentTimeMillis() + "-photo.jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No camera app", Toast.LENGTH_SHORT).show();
            if (takePhotos) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == RESULT_OK && photoFile.exists()) {
            String path = photoFile.getAbsolutePath();
            if (takePhotosBack || mode == MODE_SINGLE) {
                ArrayList<String> result = new ArrayList<>();
                result.add(path);
                finishWith(result);
                return;
            }
            images.add(0, path);
            if (selected.size() < maxCount) {
                selected.add(path);
            }
            adapter.notifyDataSetChanged();
            updateDone();
        } else {
            photoFile.delete();
            // Opened straight into the camera: leaving it leaves the picker too.
            if (takePhotos) {
                finish();
            }
        }
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, result);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            if (getItemViewType(position) == 0) {
                TextView camera = (TextView) convertView;
                if (camera == null) {
                    camera = new TextView(MultiImageSelectorActivity.this);
                    camera.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundColor(0xff555555);
                    camera.setTextColor(Color.WHITE);
                    camera.setText("Camera");
                }
                return camera;
            }
            FrameLayout tile = (FrameLayout) convertView;
            if (tile == null) {
                tile = new FrameLayout(MultiImageSelectorActivity.this);
                tile.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                ImageView image = new ImageView(MultiImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setBackgroundColor(0xffdddddd);
                tile.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView check = new TextView(MultiImageSelectorActivity.this);
                check.setGravity(Gravity.CENTER);
                check.setTextColor(Color.WHITE);
                tile.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            String path = (String) getItem(position);
            ImageView image = (ImageView) tile.getChildAt(0);
            ImageLoader.getInstance().displayImage("file://" + path, image);
            // A ticked image is covered by a blue tint with a check mark.
            TextView check = (TextView) tile.getChildAt(1);
            boolean isSelected = selected.contains(path);
            check.setBackgroundColor(isSelected ? 0x880D47A1 : Color.TRANSPARENT);
            check.setText(isSelected ? "\u2713" : "");
            return tile;
        }
    }
}
