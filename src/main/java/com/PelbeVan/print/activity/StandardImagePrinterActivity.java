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
import com.mivonia.base.util.UriGetPath;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.polites.android.GestureImageView;

public class StandardImagePrinterActivity extends BaseSwipeBackActivity {
    private GestureImageView imageView;
    private ProgressBar progressBar;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * RGB_565 stores two bytes per pixel instead of four, with no alpha channel.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_action_picture)
            .showImageForEmptyUri(R.drawable.ic_action_picture).showImageOnFail(R.drawable.ic_action_picture_gray).cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_standard_image);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        imageView = (GestureImageView) findViewById(R.id.imageView);
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Uri imageUri = extras.getParcelable(Intent.EXTRA_STREAM);
            // If the shared URI cannot be turned into a path, a toast is shown and the screen
            // closes.
            String imagePath = new UriGetPath().getUriToPath(context, imageUri);
            if(imagePath == null) {
            	showToastLong("图片打印: 获取图片路径失败");
            	finish();
            	return;
            }
            Intent startIntent = new Intent(this, StandardImageProgrammatic.class);
            SourceMaterial imageData = new SourceMaterial();
            imageData.addImages("file://" + imagePath);
            startIntent.putExtra("imageData", imageData);
            startIntent.putExtra("isLocalView", true);
            startActivity(startIntent);
            finish();
        } else {
            String imagePath = intent.getStringExtra("imagePath");
            System.out.println(imagePath);
            // With no path the screen stays open and only a short toast is shown.
            if (isEmpty(imagePath)) {
                showToastShort("图片路径为空");
                return;
            }
            imageLoader.displayImage(imagePath, imageView, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageResource(R.drawable.ic_action_picture_gray);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }
}
