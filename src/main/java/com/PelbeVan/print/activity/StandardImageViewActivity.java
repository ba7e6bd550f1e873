package com.PelbeVan.print.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.PelbeVan.print.R;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.image.StandardImageProgrammatic;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.base.util.UriGetPath;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;

public class StandardImageViewActivity extends BaseSwipeBackActivity {

	private GestureImageView imageView;
	private ProgressBar progressBar;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_action_picture)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.ic_action_picture)
			// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnFail(R.drawable.ic_action_picture_gray)
			// 设置下载的图片是否缓存在内存中
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			.considerExifParams(true)
			// 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_standard_image);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		imageView = (GestureImageView) findViewById(R.id.imageView);
		// Views must be bound before this call, because the display branch writes to imageView and
		// progressBar.
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		if (Intent.ACTION_SEND.equals(newIntent.getAction())) {
			Bundle extras = newIntent.getExtras();
			Uri imageUri = extras.getParcelable(Intent.EXTRA_STREAM);
			// A gallery shares a content URI, whose path part is no file path.
			String path = new UriGetPath().getUriToPath(context, imageUri);
			Intent intent = new Intent(this,
					StandardImageProgrammatic.class);
			SourceMaterial imageData = new SourceMaterial();
			imageData.addImages("file://" + path);
			intent.putExtra("imageData", imageData);
			intent.putExtra("isLocalView", true);
			startActivity(intent);
			// Finishing here means this screen is only a hand-off for share intents and is not
			// left behind the started activity.
			finish();
		} else {
			String imagePath = newIntent.getStringExtra("imagePath");
			System.out.println(imagePath);
			// With a null or empty extra, only a toast is shown and nothing is loaded.
			if (isEmpty(imagePath)) {
				showToastShort("图片路径为空");
			} else {
				imageLoader.displayImage(imagePath, imageView,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// Both the failure and completion callbacks hide the progress bar;
								// on failure the gray placeholder replaces the view's content.
								progressBar.setVisibility(View.GONE);
								imageView
										.setImageResource(R.drawable.ic_action_picture_gray);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressBar.setVisibility(View.GONE);
							}
						});
			}
		}
	}
}
