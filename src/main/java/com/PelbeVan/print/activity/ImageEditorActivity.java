/*
 * Edits one image and hands the resulting file path back to the caller. The user can crop it with
 * the system crop action, undo the last crop, or doodle on it in DoodleBoardActivity. imagePath
 * holds the local original, while bm and resultImagePath hold the latest edit; each crop or doodle
 * starts from that edit when bm is set, and from the original otherwise. Crop and doodle results
 * return through onActivityResult under request codes 1 and 2. Without an incoming URL the doodle
 * board opens at once.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.mivonia.base.util.UriGetPath;
import com.mivonia.base.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renbevia.tuya.DoodleBoardActivity;

import java.io.File;
import java.util.List;

public class ImageEditorActivity extends BaseActivity {
	
	private TextView back;
	private ImageView titleImage;
	private TextView graffiti;
	private TextView tailoring;
	private TextView tailoringClean;
	private TextView save;
	private ImageView imageView;
	private String imageURL;
	private String imagePath;
	/**
	 * Set to -1 when the caller passed no position; save returns the position only when it is
	 * non-negative.
	 */
	private int listPosition;
	/**
	 * Path of the latest crop or doodle output, or the crop's starting path after an undo; null
	 * until the first edit.
	 */
	private String resultImagePath;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	/**
	 * Decoded latest edit; when it is non-null, the next crop or doodle reads resultImagePath
	 * instead of imagePath.
	 */
	private Bitmap bm;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				onBackPressed();
				break;
			case R.id.tailoring:
				tailoring();
				break;
			case R.id.tailoringClean: {
				// Undo works only after a completed crop. bm goes back to what the crop started
				// from: cleared for the original, so the next doodle or crop starts again from
				// imagePath, or an earlier edit, which the next one then builds on.
				if (!isTailoring) return;
				bm = tailoringBeforePath.equals(imagePath) ? null : BitmapFactory.decodeFile(tailoringBeforePath);
				resultImagePath = tailoringBeforePath;
				loadImage(tailoringBeforePath);
				isTailoring = false;
			} break;
			case R.id.graffiti: {
				Intent intent = new Intent(context, DoodleBoardActivity.class);
				if (bm != null) {
					intent.putExtra("imagePath", resultImagePath);
				} else {
					intent.putExtra("imagePath", imagePath);
				}
				startActivityForResult(intent, REQUEST_CODE_DOODLE_BOARD);
			} break;
			case R.id.save:
				save();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Crop outputs are written here under a millisecond-timestamp name ending in "-crop".
	 */
	private String cropDir = Environment.getExternalStorageDirectory() + "/download/image/";
	private String tailoringResultPath;
	/**
	 * Path the last crop started from, which an undo restores.
	 */
	private String tailoringBeforePath;
	/**
	 * True only between a successful crop result and the next undo; a doodle result leaves it
	 * unchanged.
	 */
	private boolean isTailoring = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor);
		initView();
	}
	
	private void initView() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(clickListener);
		titleImage = (ImageView) findViewById(R.id.titleImage);
		titleImage.setImageResource(R.drawable.title_image_editor);
		
		graffiti = (TextView) findViewById(R.id.graffiti);
		graffiti.setOnClickListener(clickListener);
		tailoring = (TextView) findViewById(R.id.tailoring);
		tailoring.setOnClickListener(clickListener);
		tailoringClean = (TextView) findViewById(R.id.tailoringClean);
		tailoringClean.setOnClickListener(clickListener);
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(clickListener);
		
		imageView = (ImageView) findViewById(R.id.imageView);
		Intent intent = getIntent();
		imageURL = intent.getStringExtra(INTENT_EXTRA_IMAGE_PATH_KEY);
		listPosition = intent.getIntExtra(INTENT_EXTRA_LIST_POSITION_KEY, -1);
		if (imageURL == null) {
			// Without an image URL the screen goes straight to the doodle board; imagePath stays
			// null, so the board receives a null imagePath extra.
			clickListener.onClick(graffiti);
			return;
		}
		
		if (imageURL.startsWith("file://")) {
			imagePath = imageURL.substring(7);
		} else if (imageURL.startsWith("http://")) {
			imagePath = imageLoader.getDiskCache().get(imageURL).toString();
		}
		loadImage(imageURL);
	}
	
	private void loadImage(String urlPath) {
		if (isEmpty(urlPath)) {
			return;
		}
		if (urlPath.startsWith("/")) {
			urlPath = "file://" + urlPath;
		}
		imageLoader.displayImage(urlPath, imageView, options, new SimpleImageLoadingListener() {
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
		});
	}
	
	private void tailoring() {
		// There is nothing to crop when neither an original nor an edited path exists.
		if (imagePath == null && resultImagePath == null) return;
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri resultUri = null;
		if (bm != null) {
			resultUri = UriGetPath.getImageContentUri(context, new File(resultImagePath));
			tailoringBeforePath = resultImagePath;
		} else {
			resultUri = UriGetPath.getImageContentUri(context, new File(imagePath));
			tailoringBeforePath = imagePath;
		}
		// A timestamped name gives each crop its own output file, so the file an earlier edit
		// wrote stays available for undo.
		String name = System.currentTimeMillis() + "" + "-crop";
		tailoringResultPath = cropDir + name;
		File dirFile = new File(cropDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File myCaptureFile = new File(cropDir, name);
		Uri uri;
		if (Build.VERSION.SDK_INT <= 23) {
			uri = Uri.fromFile(myCaptureFile);
		} else {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			uri = FileProvider.getUriForFile(context,context.getPackageName() + ".fileProvider", myCaptureFile);
		}
        intent.setDataAndType(resultUri, "image/*");  
        intent.putExtra("crop", "true");  
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("noFaceDetection", true);
        
        // Every activity that can handle the crop intent gets read and write access to the output
        // URI, so whichever one the user picks can write the result.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// request code 1: crop result
        startActivityForResult(intent, 1);
	}
	
	private final int REQUEST_CODE_DOODLE_BOARD = 2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A crop result decodes the file written to tailoringResultPath, makes it the current edit
		// and enables undo.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			bm = BitmapFactory.decodeFile(tailoringResultPath);
			imageView.setImageBitmap(bm);
			resultImagePath = tailoringResultPath;
			isTailoring = true;
		} else if (requestCode == REQUEST_CODE_DOODLE_BOARD && resultCode == Activity.RESULT_OK) {
			// The doodle board returns its saved file path in the "imagePath" extra, which becomes
			// the current edit.
			String doodlePath = intent.getStringExtra("imagePath");
			bm = BitmapFactory.decodeFile(doodlePath);
			imageView.setImageBitmap(bm);
			resultImagePath = doodlePath;
		}
	}
	
	private void save() {
		// Nothing is returned until an edit has produced a path. After an undo back to the
		// original, resultImagePath is the original path, and that path is what gets returned.
		if (bm == null && resultImagePath == null) return;
		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_IMAGE_PATH_KEY, resultImagePath);
		if (listPosition >= 0) {
			intent.putExtra(INTENT_EXTRA_LIST_POSITION_KEY, listPosition);
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Extra keys shared with callers, used both for the incoming image and list position and for
	 * the result.
	 */
	public static final String INTENT_EXTRA_IMAGE_PATH_KEY = "imageURL";
	public static final String INTENT_EXTRA_LIST_POSITION_KEY = "listPosition";
	
	private final int HANDLER_IMAGE = 1;
}
