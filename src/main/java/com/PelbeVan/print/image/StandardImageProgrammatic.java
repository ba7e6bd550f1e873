/*
 * Hosts an image grid for one SourceMaterial and an ImagePagerFragment that shows its images at
 * full size. The launching intent supplies the material, a start index and a local flag. A local
 * view or a non-negative index opens the pager at once, and a local view also hides the grid and
 * turns off pull-to-refresh. Otherwise the images for the material's type id are fetched from the
 * server; the result replaces the grid adapter, is written back into the material and is pushed
 * into the fragment. Tapping a grid cell opens a new pager fragment at that position.
 */
package com.PelbeVan.print.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.adapter.ImageAdapter;
import com.PelbeVan.print.bean.ImageBean;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.SourceMaterial;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.base.bean.ResultDesc;

import java.util.HashMap;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

public class StandardImageProgrammatic extends BaseSwipeBackActivity {
    /**
     * Start index from the intent, -1 when absent; grid taps do not change it.
     */
    private int index = -1;
    private boolean isLocalView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        material = (SourceMaterial) intent.getSerializableExtra("imageData");
        index = intent.getIntExtra("index", -1);
        // The flag and the material are read before initView, which uses both to decide whether to
        // build the grid adapter.
        isLocalView = intent.getBooleanExtra("isLocalView", false);
        // The fragment is built in every case, so fragment is not null after onCreate even when it
        // is not shown.
        fragment = new ImagePagerFragment(material, index);
        fragment.setLocalView(isLocalView);
        setContentView(R.layout.activity_standard_image);
        initView();
        if (isLocalView || index >= 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The transaction goes on the back stack, so pressing back pops the pager before it
            // leaves the activity.
            fragmentTransaction.replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
        }
        if (isLocalView) {
            swipeRefresh.setEnabled(false);
            gridView.setVisibility(View.GONE);
        } else {
            // The first load starts 100 ms later with the spinner shown; later pulls call initData
            // through the refresh listener.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(true);
                    initData();
                }
            }, 100);
        }
    }


    private SourceMaterial material;
    private GridView gridView;
    /**
     * Message code that handleMessage acts on.
     */
    final int GET_DATA = 1;
    private ImageAdapter imageAdapter;
    private ImagePagerFragment fragment;
    private ImageView titleImage;
    private TextView back;
    private SwipeRefreshLayout swipeRefresh;

    private void initView() {
        titleImage = (ImageView) findViewById(R.id.titleImage);
        titleImage.setImageResource(R.drawable.title_sourec_material_editor);

        back = (TextView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setOnItemClickListener(itemClick);
        // Local views get no grid adapter; onCreate hides the grid for them.
        if (!isLocalView) {
            imageAdapter = new ImageAdapter(context, material.getImages());
            gridView.setAdapter(imageAdapter);
        }


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });

    }

    /**
     * Requests page 0 with up to 100 images of the material's type and uses only the first type
     * group in the answer. A failed request, a false success flag, null data or an empty group
     * list leave the grid and the fragment unchanged; in every case the spinner stops.
     */
    private void initData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", "0");
        params.put("pageSize", "100");
        params.put("typeId", material.getTypeId() + "");
        JSONObject jsonObject = new JSONObject(params);

        PostRequest postRequest = OkGo.<BaseResult<ImageBean>>post(Urls.LISTALLIMAGE_URL)
                .tag(this)
                .upJson(jsonObject.toString())
                .isMultipart(false);
        postRequest.execute(new DialogCallback<BaseResult<ImageBean>>(StandardImageProgrammatic.this) {
            @Override
            public void onSuccess(Response<BaseResult<ImageBean>> response) {
                swipeRefresh.setRefreshing(false);
                BaseResult<ImageBean> baseMode = response.body();
                if (baseMode.success) {
                    ImageBean data = baseMode.data;
                    if (data != null) {
                        List<ImageBean.PictureTypeVOListBean> pictureTypeVOList = data.getPictureTypeVOList();
                        if (pictureTypeVOList != null && pictureTypeVOList.size() > 0) {
                            List<MyImages> images = pictureTypeVOList.get(0).getPictureVOList();
                            // The paths are relative to the answer's imageHost.
                            for (MyImages image : images) {
                                image.setImagePath(data.getImageHost() + image.getImagePath());
                            }
                            // The grid gets a new adapter and the material gets the same list, so
                            // grid and pager show the same images, and the pager stays on the page
                            // it was showing.
                            imageAdapter = new ImageAdapter(StandardImageProgrammatic.this.context, images);
                            imageAdapter.setItemCount(images.size());
                            gridView.setAdapter(imageAdapter);
                            material.setImages(images);
                            imageAdapter.notifyDataSetChanged();
                            initImagePager(fragment.getCurrentItem());
                        }
                    }
                }
            }

            @Override
            public void onError(Response<BaseResult<ImageBean>> response) {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * 加载图片数据
     */
    @Override
    public void handleMessage(Message msg) {
        // Does the same work as a successful initData, but with data that is already a MyImages
        // list inside the ResultDesc; the spinner stops whether or not it succeeded.
        if (msg.what == GET_DATA) {
            ResultDesc resultDesc = (ResultDesc) msg.obj;
            if (resultDesc.isSuccess()) {
                List<MyImages> data = (List<MyImages>) resultDesc.getData();
                imageAdapter = new ImageAdapter(context, data);
                imageAdapter.setItemCount(data.size());
                gridView.setAdapter(imageAdapter);
                material.setImages(data);
                imageAdapter.notifyDataSetChanged();
                initImagePager(fragment.getCurrentItem());
            }
            swipeRefresh.setRefreshing(false);
        }
    }


    /**
     * Gives the fragment the refreshed material and page, but rebuilds its pager only when the
     * pager was shown at launch, because the check uses the launch index and ignores later grid
     * taps. A fragment opened from the grid picks up the new material the next time its view is
     * created.
     */
    private void initImagePager(int position) {
        if (fragment != null) {
            fragment.setCurrentItem(position);
            fragment.setAdapterData(material);
        }
        if (isLocalView || index >= 0) {
            fragment.initView();
        }
    }

    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Replaces the field, so later refreshes update this new fragment, which receives the
            // material in use at tap time.
            fragment = new ImagePagerFragment(material, position);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).addToBackStack(null).commit();
        }
    };


}
