/*
 * Lists cloud image categories, each a SourceMaterial carrying its type id, name, shared image
 * host and pictures. The list is first filled from the copy cached in dataSave, then refreshed
 * from the server once, 100 ms after the first onResume, and again on each pull-to-refresh. A
 * successful response is reshaped into one SourceMaterial per category, cached in dataSave, shown
 * in the list and stored in a static field that other code reads through getImageType.
 */
package com.PelbeVan.print.image;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.adapter.SourceMaterialAdapter;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.ImageBean;
import com.PelbeVan.print.bean.SourceMaterial;
import com.PelbeVan.print.remoteDao.ImageDao;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class CloudSourceMaterialFragment extends BaseFragment {

    private ListView listView;
    /**
     * Static, so it is shared across instances and outlives this fragment; it is set only after a
     * successful load and stays null until then.
     */
    private static List<SourceMaterial> imageType;
    private SourceMaterialAdapter sourceMaterialAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private ImageDao imageDao;

    /**
     * May return null if no load has succeeded yet in this process.
     */
    public static List<SourceMaterial> getImageType() {
        return imageType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_cloud_fragment);
        imageDao = new ImageDao(context);
    }

    @Override
    public void initView() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        listView = (ListView) findViewById(R.id.listView);

        // The cache is null before any save, so an empty list is substituted to keep the adapter
        // off null.
        List<SourceMaterial> cloudSourceMaterial = dataSave.getCloudSourceMaterial();
        if (cloudSourceMaterial == null) {
            cloudSourceMaterial = new ArrayList<>();
        }
        sourceMaterialAdapter = new SourceMaterialAdapter(context, cloudSourceMaterial);
        listView.setAdapter(sourceMaterialAdapter);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }


    /**
     * Ensures the automatic fetch happens only on the first onResume of this instance.
     */
    private boolean isInit = false;

    @Override
    public void onResume() {
        super.onResume();
        if (!isInit) {
            isInit = true;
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
     * Asks for page "0" with up to 100 entries and typeId "0", sent as a JSON body.
     */
    private void initData() {
        HashMap map = new HashMap();
        map.put("pageNo", "0");
        map.put("pageSize", "100");
        map.put("typeId", "0");
        JSONObject json = new JSONObject(map);
        PostRequest<BaseResult<ImageBean>> request = OkGo.<BaseResult<ImageBean>>post(Urls.LISTALLIMAGE_URL)
                .tag(this)
                .upJson(json.toString())
                .isMultipart(false);
        request.execute(new DialogCallback<BaseResult<ImageBean>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseResult<ImageBean>> response) {
                // The spinner is stopped before the success flag is checked, so it also stops when
                // the server reports failure.
                swipeRefresh.setRefreshing(false);
                BaseResult<ImageBean> baseResult = response.body();
                if (baseResult.success) {
                    final ImageBean data = baseResult.data;
                    List<SourceMaterial> datas = new ArrayList<>();
                    // Flattens the response: each category becomes one SourceMaterial, and all of
                    // them share the single imageHost from the top-level data.
                    for (ImageBean.PictureTypeVOListBean type : data.getPictureTypeVOList()) {
                        SourceMaterial sourceMaterial = new SourceMaterial();
                        sourceMaterial.setImageHost(data.getImageHost());
                        sourceMaterial.setImages(type.getPictureVOList());
                        sourceMaterial.setTypeName(type.getName());
                        sourceMaterial.setTypeId(type.getPictureTypeId());
                        datas.add(sourceMaterial);
                    }
                    LogUtil.e("alex ======datas====" + datas.size());
                    // Caches the new list, then swaps it into the adapter and publishes it through
                    // the static field, in that order.
                    dataSave.saveCloudSourceMaterial(datas);
                    sourceMaterialAdapter.setAdapterData(datas);
                    sourceMaterialAdapter.notifyDataSetChanged();
                    imageType = datas;
                }
            }

            @Override
            public void onError(Response<BaseResult<ImageBean>> response) {
                // On failure only the spinner stops; the list keeps its previous contents.
                swipeRefresh.setRefreshing(false);
            }
        });
    }


    /**
     * Messages delivered to this fragment's handler are ignored.
     */
    @Override
    public void handlerMessage(Message msg) {
    }
}
