/*
 * Shows a dialog that cannot be cancelled, listing the server URLs in MyBaseDao.URL_ARRAY, with
 * the saved URL pre-checked. Taps update serverURL, and only the positive button writes it through
 * MyDataSave before the activity closes.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.PelbeVan.print.R;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.util.MyDataSave;
import com.mivonia.base.base.BaseActivity;

/**
 * Description:选择服务器
 */
public class ServerSelectActivity extends BaseActivity {

    /**
     * The current choice; it starts at the checked item and is persisted only by the positive
     * button.
     */
    private String serverURL;

    MyDataSave myDataSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final String[] servers = MyBaseDao.URL_ARRAY;
        myDataSave = new MyDataSave(context);


        // With nothing saved, the first server is the default.
        String savedServerURL = myDataSave.getNewServerURL(servers[0]);

        // A saved URL that is not in the array leaves item 0 checked.
        int checkedItem = 0;

        for (int i = 0; i < servers.length; i++) {

            if (savedServerURL.equals(servers[i])) {
                checkedItem = i;
                break;
            }

        }
        serverURL = servers[checkedItem];


        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.chooseServer)
                .setSingleChoiceItems(servers, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap changes serverURL from the item shown checked.
                        serverURL = servers[which];
                    }
                })
                .setPositiveButton(R.string.define, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myDataSave.saveNewServerURL(serverURL);

                        showToastShort(R.string.saveSuccess);

                        ServerSelectActivity.this.onBackPressed();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel closes without saving, so the earlier saved URL stays in effect.
                        ServerSelectActivity.this.onBackPressed();
                    }
                })
                .setCancelable(false)
                .create();

        // Along with setCancelable(false), this means only the two buttons can close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();


    }
}
