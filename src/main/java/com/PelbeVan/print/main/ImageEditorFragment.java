/*
 * Hosts two image-source tabs, circle and cloud, as child fragments swapped inside one frame, plus
 * a local button that opens an image picker instead of a tab. The radio group's child index 0 is
 * the local button, 1 is circle and 2 is cloud. currentTab remembers the last real tab, so a click
 * on local can put the check back on it. Both child fragments are created once in onCreate and
 * then only hidden or shown, so each keeps its state while the other is visible.
 */
package com.PelbeVan.print.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.SelectorImageActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.image.CircleFragment;
import com.PelbeVan.print.image.CloudSourceMaterialFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_source_material_fragment)
public class ImageEditorFragment extends BaseFragment {
    private RadioButton localButton;
    private RadioGroup radioGroup;
    /**
     * Radio group child index of the tab showing; starts at 2, the cloud tab.
     */
    private int currentTab = 2;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.local) {
                // After the picker is launched, the previous tab is checked again; the change
                // listener then calls switchContent with the fragment already showing, which does
                // nothing.
                selectImage();
                ((RadioButton) radioGroup.getChildAt(currentTab)).setChecked(true);
            }
        }
    };
    private CircleFragment circleFragment;
    private CloudSourceMaterialFragment cloudSourceMaterialFragment;
    private BaseFragment currentFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_source_material_fragment);

        circleFragment = new CircleFragment();
        cloudSourceMaterialFragment = new CloudSourceMaterialFragment();
    }

    @Override
    public void initView() {
        // Cloud is checked before the listener is attached, so no switch runs here; the replace
        // below puts cloud into the frame directly.
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        ((RadioButton) radioGroup.getChildAt(currentTab)).setChecked(true);//云素材
        // Index 0 is handled by this click listener, because the checked-change listener has no
        // case for its id.
        localButton = (RadioButton) radioGroup.getChildAt(0);
        localButton.setOnClickListener(clickListener);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.circle:
                        switchContent(circleFragment);
                        currentTab = 1;
                        break;
                    case R.id.cloud:
                        switchContent(cloudSourceMaterialFragment);
                        currentTab = 2;
                        break;
                }
            }
        });

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, cloudSourceMaterialFragment);
        fragmentTransaction.commit();
        currentFragment = cloudSourceMaterialFragment;
    }

    /**
     * 选择图片
     */
    private void selectImage() {
        Intent intent = new Intent(context, SelectorImageActivity.class);
        intent.putExtra("START_TYPE", 3);
        startActivityForResult(intent, 10);
    }

    public void switchContent(BaseFragment to) {
        // Choosing the tab already showing is a no-op. The first visit adds the target to the
        // frame; later visits only show it, so the hidden fragment stays in the manager with its
        // state.
        if (currentFragment != to) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(currentFragment).add(R.id.frameLayout, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(currentFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            currentFragment = to;
        }
    }

}
