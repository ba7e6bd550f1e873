// Stand-in for MultiImageSelector of the multi-image-selector library (a fork with setTakePhotos and
// setTakePhotosBack), which no registry serves.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Builder that opens MultiImageSelectorActivity for a result. The chosen paths come back in the
 * extra MultiImageSelectorActivity.EXTRA_RESULT ("select_result", ArrayList&lt;String&gt;).
 */
public class MultiImageSelector {

    private boolean showCamera = true;
    private int count = 9;
    private int mode = MultiImageSelectorActivity.MODE_MULTI;
    private ArrayList<String> originData;
    private boolean takePhotos;
    private boolean takePhotosBack;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * Shows a camera tile first in the grid.
     */
    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /**
     * Most images that can be chosen in multi mode.
     */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector single() {
        mode = MultiImageSelectorActivity.MODE_SINGLE;
        return this;
    }

    public MultiImageSelector multi() {
        mode = MultiImageSelectorActivity.MODE_MULTI;
        return this;
    }

    /**
     * Images already chosen; they start ticked.
     */
    public MultiImageSelector origin(ArrayList<String> images) {
        originData = images;
        return this;
    }

    /**
     * Opens the camera at once.
     */
    public void setTakePhotos(boolean takePhotos) {
        this.takePhotos = takePhotos;
    }

    /**
     * Returns a new photo at once instead of going back to the grid.
     */
    public void setTakePhotosBack(boolean takePhotosBack) {
        this.takePhotosBack = takePhotosBack;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST, originData);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_TAKE_PHOTOS, takePhotos);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_TAKE_PHOTOS_BACK, takePhotosBack);
        activity.startActivityForResult(intent, requestCode);
    }
}
