/*
 * Shows a staggered image grid that is first filled from the list cached in dataSave and then
 * replaced by a list fetched from the server with a JSON POST. A load runs once, 100 ms after the
 * first onResume, and again on each pull-to-refresh. A successful response is saved back to
 * dataSave, so the next time the view is built it starts from that list. Tapping a tile opens
 * StandardImageProgrammatic with the whole current list and the tapped position.
 */
package com.PelbeVan.print.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.adapter.CircleImageAdapter;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.remoteDao.ImageDao;
import com.etsy.android.grid.StaggeredGridView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;

public class CircleFragment extends BaseFragment {
    private StaggeredGridView gridView;
    private CircleImageAdapter imageAdapter;
    private ImageDao imageDao;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Passes the adapter's entire list, wrapped in a SourceMaterial with typeId -1, plus the
     * tapped index, so the viewer can page through all images starting at that tile.
     */
    private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            SourceMaterial sourceMaterial = new SourceMaterial();
            sourceMaterial.setImages(imageAdapter.getAdapterData());
            sourceMaterial.setTypeId(-1);
            Intent intent = new Intent(context, StandardImageProgrammatic.class);
            intent.putExtra("imageData", sourceMaterial);
            intent.putExtra("index", position);
            context.startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_circle_fragment);
        imageDao = new ImageDao(context);

    }

    @Override
    public void initView() {
        gridView = (StaggeredGridView) findViewById(R.id.gridView);
        // The cache is null when nothing has been saved yet; an empty list is used so the adapter
        // is never built on null.
        List<MyImages> circleData = dataSave.getCircleData();
        if (circleData == null) {
            circleData = new ArrayList<>();
        }
        imageAdapter = new CircleImageAdapter(context, circleData);

        gridView.setAdapter(imageAdapter);
        gridView.setOnItemClickListener(itemClick);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }


    /**
     * Guards the automatic load so it runs on the first onResume of this instance only; later
     * resumes rely on pull-to-refresh.
     */
    private boolean isInit = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!isInit) {
            isInit = true;
            // Shows the refresh spinner before starting the request, because a programmatic load
            // does not trigger the swipe gesture that would normally show it.
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefresh.setRefreshing(true);
                                        initData();
                                    }
                                }
                    , 100);
        }
    }

    /**
     * Requests the first page (pageNo "0") of up to 100 images with typeId "-1", sent as a JSON
     * body rather than multipart.
     */
    private void initData() {
        HashMap map = new HashMap();
        map.put("pageNo", "0");
        map.put("pageSize", "100");
        map.put("typeId", "-1");
        JSONObject json = new JSONObject(map);
        PostRequest<BaseResult<List<MyImages>>> request = OkGo.<BaseResult<List<MyImages>>>post(Urls.LISTQZIMAGE_URL)
                .tag(this)
                .upJson(json.toString())
                .isMultipart(false);
        request.execute(new DialogCallback<BaseResult<List<MyImages>>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseResult<List<MyImages>>> response) {
                // The progress dialog is dismissed explicitly here. The list is replaced and
                // cached only when the server reports success, while the spinner is stopped either
                // way.
                CircleFragment.this.dismissProgressDialog();
                BaseResult<List<MyImages>> baseResult = response.body();
                if (baseResult.success) {
                    final List<MyImages> data = baseResult.data;
                    dataSave.saveCircleData(data);
                    imageAdapter.setAdapterData(data);
                    imageAdapter.notifyDataSetChanged();
                }
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(Response<BaseResult<List<MyImages>>> response) {
                // On failure only the spinner stops; the grid keeps the data it already showed.
                swipeRefresh.setRefreshing(false);
            }
        });
    }


}
