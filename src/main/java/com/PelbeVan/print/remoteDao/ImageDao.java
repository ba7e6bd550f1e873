/*
 * Wraps the image endpoints: uploading a file with progress reporting, saving picture details,
 * listing cloud images and loading the launcher advertisement. Each method calls getRemoteData
 * synchronously and returns the ResultDesc, converting its data to a typed object on success.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.PelbeVan.print.bean.AdvertisementVO;
import com.PelbeVan.print.bean.MyImages;
import com.PelbeVan.print.bean.PictureRequestVo;
import com.PelbeVan.print.bean.PictureVO;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.HttpClientUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

public class ImageDao extends MyBaseDao {
    public ImageDao(Context context) {
        super(context);
    }

    /**
     * Uploads one file under the key "files", with a bare Object as the parameter object;
     * progressListener is passed on to getRemoteData.
     */
    public ResultDesc uploadImage(String path, HttpClientUtil.ProgressListener progressListener){
        Map<String,Object> files = new HashMap<>();
        files.put("files",new File(path));
        ResultDesc resultDesc = getRemoteData("fileUpload",new Object(),files,progressListener);
        return resultDesc;
    }

    public ResultDesc saveImage(PictureVO pictureVO){
        return getRemoteData("saveImageInfo",pictureVO);
    }

    public ResultDesc getCloudSourceMaterialType(PictureRequestVo pictureRequestVo){
        ResultDesc resultDesc = getRemoteData("showImageList", pictureRequestVo);
        try {
            if (resultDesc.isSuccess()) {
                String data = resultDesc.getData().toString();
                // The payload is an object holding imageHost and pictureList; each image path in
                // the list is joined onto imageHost.
                JSONObject jsonObject = new JSONObject(data);
                String imageHost = jsonObject.getString("imageHost");
                List<MyImages> myImagesList = gson.fromJson(jsonObject.getString("pictureList"), new TypeToken<List<MyImages>>(){}.getType());
                for (int i = 0; i < myImagesList.size(); i++) {
                    MyImages myImages = myImagesList.get(i);
                    // Paths are joined with no separator added: host H and path p/1.png give
                    // Hp/1.png.
                    myImages.setImagePath(imageHost + myImages.getImagePath());

                }
                resultDesc.setData(myImagesList);
            }
        }catch (Exception e){
            // Any parse failure, such as bad JSON or a missing key, turns the result into a
            // failure carrying the exception as its data.
            e.printStackTrace();
            resultDesc.setSuccess(false);
            resultDesc.setData(e);
        }

        return resultDesc;
    }

    /**
     * On success the data is replaced by a single AdvertisementVO parsed from the payload's string
     * form.
     */
    public ResultDesc getLauncherAd(AdvertisementVO advertisementVO){
        ResultDesc resultDesc = getRemoteData("launcherAd",advertisementVO);
        if(resultDesc.isSuccess()){
            resultDesc.setData(gson.fromJson(resultDesc.getData().toString(), AdvertisementVO.class));
        }
        return resultDesc;
    }
}
