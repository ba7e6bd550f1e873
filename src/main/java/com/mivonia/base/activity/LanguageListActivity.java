/*
 * Lists the strings in the language utility's not-found set, lets the user pick some or all of
 * them and uploads the picks through LanguageDao. Each selection change rewrites the upload
 * button's label with the count, and the select-all checkbox drives the adapter. The upload runs
 * on a pooled thread and posts its result back through the base class's handler, which dismisses
 * the progress dialog shown before the task started.
 */
package com.mivonia.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.mivonia.base.R;
import com.mivonia.base.adapter.LanguageListAdapter;
import com.mivonia.base.adapter.SelectorAdapter;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.base.base.Log;
import com.mivonia.base.base.MyApplication;
import com.mivonia.base.bean.LanguageConfig;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.language.LanguageDao;
import com.mivonia.base.util.ThreadExecutePool;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LanguageListActivity extends BaseSwipeBackActivity {

    private ListView listView;
    private Button upload;
    private LanguageListAdapter adapter;
    private LanguageDao languageDao;
    private CheckBox checkBox;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_language_list);

        languageDao = new LanguageDao(context);

        listView = (ListView) findViewById(R.id.listView);
        Set<String> set = MyApplication.languageUtil.getNotFoundSet();
        // The set is copied into a list so the adapter gets a fixed order for its positions.
        List<String> list = new ArrayList<>(set);
        adapter = new LanguageListAdapter<>(context, list);
        adapter.setOnSelectChangedListener(new SelectorAdapter.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(int selectedCount) {
                String uploadLang = getStringI18n("上传");
                // With 3 rows picked the button shows the upload label followed by (3), and zero
                // restores the bare label.
                if (selectedCount > 0) {
                    upload.setText(String.format("%s (%d)", uploadLang, selectedCount));
                } else {
                    upload.setText(uploadLang);
                }
            }
        });
        listView.setAdapter(adapter);

        upload = (Button) findViewById(R.id.upload);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startUpload();
            }
        });

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking or unchecking selects or clears every row at once.
                adapter.selectAll(isChecked);
            }
        });
    }

    private void startUpload() {
        // With nothing selected there is no dialog and no upload.
        if (adapter.getSelectData().size() == 0) return;
        showProgressDialog(getStringI18n("上传中"), false);

        try {
            ThreadExecutePool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LanguageConfig config = application.getConfig().getLanguageConfig();
                    // Without a language config there is nowhere to upload, so the task only
                    // dismisses the dialog.
                    if (config == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                        return;
                    }
                    // This blocking call stays off the main thread, and its result returns through
                    // handler.post because views may only change on the main thread.
                    final ResultDesc resultDesc = languageDao.uploadLanguage(adapter.getSelectData(), config.getDefUploadField());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handlerUpload(resultDesc);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handlerUpload(ResultDesc resultDesc) {
        dismissProgressDialog();
        if (resultDesc.isSuccess()) {
            showToastLong(getStringI18n("上传成功"));
            // Success clears both the selected data and the row check states, so the list starts
            // fresh.
            adapter.clearSelectorArray();
            adapter.clearSelectorStatus();
        } else {
            showToastLong(getStringI18n("上传失败"));
            // Failure keeps the selection so the user can retry, and logs the raw result JSON.
            Log.e("language", resultDesc.getResultJson());
        }
    }
}
