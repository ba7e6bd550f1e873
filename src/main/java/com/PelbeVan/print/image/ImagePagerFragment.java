/*
 * Shows one SourceMaterial's images in a swipeable pager and acts on the page on screen: it can
 * copy that image's path for the text editor, preview it, add it to the print list, print it, or,
 * for local images, upload it under a type picked from a list fetched from the server. The host
 * passes the material and the start page through the constructor and setters. initView builds the
 * pager from whatever material is set at that moment, so new data shows only after initView runs
 * again. Printing uses the bitmap that the pager adapter saved when that page's image finished
 * loading.
 */
package com.PelbeVan.print.image;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.activity.SelectorImageActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.ImageTypeBean;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.main.TextEditorFragment;
import com.gprinter.command.GpUtils;
import com.PelbeVan.print.util.PrinterUtil;
import com.gprinter.command.EscCommand;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

@SuppressLint("ValidFragment")
public class ImagePagerFragment extends BaseFragment {
	/**
	 * Current page position. onPageSelected keeps it in step with the pager and onResume restores
	 * it; before the view exists it is the page the pager opens on.
	 */
	int index = 0;
	private Context context;
	private ImageAdapter adapter;
	private TextView title;
	private ViewPager pager;
	private Button copy, preview, printer, uplpad;
	private Button insertList;
	private SourceMaterial sourceMaterial;
	private ImageView back;
	View view;
	/**
	 * Set by the host; it allows upload and makes onDestroy finish the host activity.
	 */
	private boolean isLocalView;
	/**
	 * Type entries for the upload dialog: a fixed entry with type id -1 plus one entry per type
	 * returned by getType, rebuilt each time the view is created.
	 */
	private List<SourceMaterial> imageTypes = new ArrayList<>();
	/**
	 * Last type picked in the upload dialog; null until a pick is made.
	 */
	private SourceMaterial chosenType;

	public ImagePagerFragment(SourceMaterial sourceMaterial, int index) {
		this.sourceMaterial = sourceMaterial;
		this.index = index;
	}

	public void setLocalView(boolean localView){
		isLocalView = localView;
	}
	/**
	 * Replaces the material without touching the pager, so the change shows only after initView
	 * rebuilds the adapter; updateData has the same effect.
	 */
	public void setAdapterData(SourceMaterial sourceMaterial) {
		this.sourceMaterial = sourceMaterial;

	}

	/**
	 * Sets the page that initView and onResume move the pager to; it does not move a pager already
	 * on screen.
	 */
	public void setCurrentItem(int index) {

		this.index = index;
	}

	public int getCurrentItem() {
		return index;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context stays null until this point, and the adapter and dialogs use it later.
		context = getActivity();
	}

	public void updateData(SourceMaterial sourceMaterial) {
		this.sourceMaterial = sourceMaterial;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_image_pager, container, false);
		initView();
		// The list is cleared before the request starts. Because execute returns before the
		// response arrives, the fixed entry added next normally comes first and the server types
		// follow it.
		imageTypes.clear();
		getType();
		imageTypes.add(new SourceMaterial("圈子", -1));
		return view;
	}

	/**
	 * Posts a JSON body to the image type list URL and, when the answer's success flag is set,
	 * appends each returned type's name and id to imageTypes; otherwise imageTypes keeps only the
	 * fixed entry.
	 */
	public void getType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("hhdd", "d");

        JSONObject jsonObject = new JSONObject(params);

        PostRequest postRequest = OkGo.<BaseResult<List<ImageTypeBean>>>post(Urls.LISTALLIMAGETYPE_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false);

        postRequest.execute(new DialogCallback<BaseResult<List<ImageTypeBean>>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseResult<List<ImageTypeBean>>> response) {
                ImagePagerFragment.this.dismissProgressDialog();
                BaseResult<List<ImageTypeBean>> baseMode = response.body();
                if (baseMode.success) {
                    List<ImageTypeBean> data = baseMode.data;
                    for (ImageTypeBean bean : data) {
                        imageTypes.add(new SourceMaterial(bean.getName(), bean.getPictureTypeId()));
                    }
                }
            }

            @Override
            public void onError(Response<BaseResult<List<ImageTypeBean>>> response) {
            }
        });
	}

	@Override
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(clickListener);
		pager = (ViewPager) findViewById(R.id.pager);
		title = (TextView) findViewById(R.id.title);
		// The title starts at page 1. When index is not 0, setCurrentItem below fires
		// onPageSelected and corrects it, e.g. index 2 of 5 shows 3/5; ViewPager clamps a negative
		// index to the first page.
		title.setText("1/" + sourceMaterial.getImages().size());
		// A new adapter over the material's current image list, so calling initView again after
		// setAdapterData shows the new images.
		adapter = new ImageAdapter(context, sourceMaterial.getImages());
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so position 0 of 4 shows 1/4.
				title.setText(position + 1 + "/" + sourceMaterial.getImages().size());
                index = position;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		pager.setCurrentItem(index);

		copy = (Button) findViewById(R.id.copy);
		copy.setOnClickListener(clickListener);

		preview = (Button) findViewById(R.id.preview);
		preview.setOnClickListener(clickListener);

		printer = (Button) findViewById(R.id.printer);
		printer.setOnClickListener(clickListener);


		uplpad = (Button) findViewById(R.id.uplpad);
		uplpad.setOnClickListener(clickListener);
		insertList = (Button) findViewById(R.id.insertList);
		insertList.setOnClickListener(clickListener);
	}

	/**
	 * Every action reads pager.getCurrentItem() rather than index, so it acts on the page actually
	 * shown. With no images ("1/0") there is no page, and only back acts.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() != R.id.back && sourceMaterial.getImages().isEmpty()) {
				return;
			}
			switch (v.getId()) {
				case R.id.insertList:
					PrintEntity insertEntity = new PrintEntity();
					insertEntity.setPrintEntityType(1);
					insertEntity.setImagePath(sourceMaterial.getImages().get(pager.getCurrentItem()).getImagePath());
					// The list screen opens only if addPrintEntity accepts the entity.
					if (PrinterLinkedListActivity.addPrintEntity(insertEntity, context)) {
						Intent intent = new Intent(context, PrinterLinkedListActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.back:
					getFragmentManager().popBackStack();
					break;
				case R.id.copy:
					// Only the path string is handed to the text editor.
					TextEditorFragment.setCopyImagePath(sourceMaterial.getImages().get(pager.getCurrentItem()).getImagePath());
					MyToast.showToast(context, "图片已经复制", Toast.LENGTH_LONG);
					break;
				case R.id.preview:
					Intent intent = new Intent(context, PrinterPreviewActivity.class);
					List<PrintEntity> printEntities = new ArrayList<PrintEntity>();
					PrintEntity previewEntity = new PrintEntity();
					previewEntity.setPrintEntityType(1);
					previewEntity.setImagePath(sourceMaterial.getImages().get(pager.getCurrentItem()).getImagePath());
					printEntities.add(previewEntity);
					// The one-item list goes to the preview screen through a static setter rather
					// than the intent, and it is set before the activity starts.
					PrinterPreviewActivity.setPrintEntity(printEntities);
					startActivity(intent);
					break;
				case R.id.printer:
					long currentTime = System.currentTimeMillis();
					// A click counts only if more than TIME_INTERVAL ms have passed since the last
					// accepted click. With the last accepted click at 10000, a click at 11500
					// (1500 ms later) shows the wait toast and leaves the mark unchanged, while a
					// click at 12001 prints and becomes the new mark; a gap of exactly 2000 ms is
					// still rejected.
					if (currentTime - mLastClickTime > TIME_INTERVAL) {
						mLastClickTime = currentTime;
						printerImage();
					} else {
						MyToast.showToast(context, "正在处理，稍等...", Toast.LENGTH_SHORT);
					}
					break;
				case R.id.uplpad:
					uploadHandler();
					break;
			}

		}

	};
	public static final long TIME_INTERVAL = 2000; // milliseconds
	private long mLastClickTime = 0; //上次的点击时间

	/**
	 * Only local images can be uploaded. chosenType is not reset between dialogs, so confirming
	 * without a new pick reuses the previous selection.
	 */
	public void uploadHandler() {
		if (!isLocalView) {
			MyToast.showToast(context, "只能上传本地图片", Toast.LENGTH_SHORT);
			return;
		}
		// Names are copied in list order, so the dialog's which index maps straight back into
		// imageTypes.
		String[] typeNames = new String[imageTypes.size()];
		for (int i = 0; i < imageTypes.size(); i++) typeNames[i] = imageTypes.get(i).getTypeName();
		new AlertDialog.Builder(context)
				.setTitle("请选择类型")
				.setSingleChoiceItems(typeNames, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This only records the pick; nothing starts until the positive button is
						// pressed.
						chosenType = imageTypes.get(which);
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						upload();
					}
				})
				.setNeutralButton("取消", null)
				.create().show();
	}

	private void upload(){
		// A null value means nothing has been picked since the fragment was created; the toast
		// reports it and no activity starts.
		if (chosenType == null) {
			MyToast.showToast(context, "图片类型未选择或路径不正确", Toast.LENGTH_SHORT);
			return;
		}
		MyImages myImages = sourceMaterial.getImages().get(pager.getCurrentItem());
		Intent intent = new Intent(context, SelectorImageActivity.class);
		intent.putExtra("START_TYPE", 2);
		intent.putExtra("image_type", chosenType.getTypeId());
		intent.putExtra("image_path", myImages.getImagePath());
		startActivity(intent);
	}
	private View.OnTouchListener touch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// In local mode the host activity hides its grid, so closing the pager closes that
		// activity too.
		if (isLocalView){
			getActivity().finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returns to the last selected page, because onPageSelected keeps index current.
		pager.setCurrentItem(index);
	}

	private void printerImage() {
		// This local variable shadows the index field and is read from the pager.
		int index = pager.getCurrentItem();
		// The adapter's list is the material's image list from the last initView.
		MyImages image = adapter.getAdapterData().get(index);

		if (!MainActivity.isPrinterConnection(context)) {
			return;
		}
		// The bitmap is set only when the loader finishes this page, so tapping print on a page
		// still loading does nothing.
		if (image.getBitmap() == null){
			return;
		}
		PrintEntity printEntity = new PrintEntity();
		printEntity.setPrintEntityType(1);
		printEntity.setImageBitmap(image.getBitmap());

		EscCommand escCommand = PrinterUtil.printEntity(printEntity);
		escCommand.addText("\r\n\r\n\r\n\r\n");
		PrinterUtil.printerButtonHandler(new Handler(),printer);
		// For the WIFI target the ESC data goes into an AppPrintBean for the logged-in user, with
		// data type 0 when cloud image printing is on and 1 otherwise. Any other target passes the
		// command to executeAndCutter.
		if (SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI) {
			AppPrintBean appPrintBean = new AppPrintBean();
			appPrintBean.setUserInfoId(loginUser.getUserId());
			appPrintBean.addData(AppPrintBean.escToData(escCommand));
			if (SettingsActivity.isCloudPrintImage(context)) {
				appPrintBean.setDataType(0);
			} else {
				appPrintBean.setDataType(1);
			}
			executePrintImage(appPrintBean);
		} else {
			MyToast.showToast(context, "开始打印", Toast.LENGTH_LONG);
			PrinterUtil.executeAndCutter(escCommand);
		}



	}


	/**
	 * Pages are keyed by their own root view: instantiateItem returns the inflated layout,
	 * isViewFromObject compares views, and destroyItem removes it. Images load through Universal
	 * Image Loader with memory and disk cache off, so a page that is destroyed and rebuilt loads
	 * its image again.
	 */
	private class ImageAdapter extends PagerAdapter {
		private List<MyImages> images;
		private LayoutInflater inflater;
		private DisplayImageOptions options;
		private Context context;

		ImageAdapter(Context context, List<MyImages> images) {
			this.context = context;
			this.images = images;
			inflater = LayoutInflater.from(context);
			// Empty URIs and failed loads get placeholder drawables. RGB_565 uses two bytes per
			// pixel.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(false)
					.cacheOnDisk(false)
					.build();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			MyImages image = this.images.get(position);
			ImageLoader.getInstance().displayImage(image.getImagePath(), imageView,
					options
					, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The screen shows a grayscale copy, while the loaded bitmap itself is
							// stored on the MyImages entry for printerImage.
							imageView.setImageBitmap(GpUtils.toGrayscale(loadedImage));
							spinner.setVisibility(View.GONE);
							ImageAdapter.this.images.get(position).setBitmap(loadedImage);
						}
					});

			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state, and restoreState ignores whatever
			// it receives.
			return null;
		}

		/**
		 * Returns the list given to the constructor itself, not a copy.
		 */
		public List<MyImages> getAdapterData() {
			return images;
		}

	}
}
