/*
 * Lists the logged-in user's small tickets from a local table and keeps that table in step with a
 * server list. On each resume the list is read locally, and a server fetch runs only if the local
 * table is empty and none has run yet in this fragment instance. The sync button and a successful
 * return from the create screen also fetch from the server. A successful fetch that returns rows
 * replaces all of the user's local rows, and the list is then redisplayed from the database.
 * Swiping a row offers delete, which asks the server to delete by dataId and removes the local row
 * only on success. viewSynchronous swaps the list for a progress layout while each request runs.
 */
package com.PelbeVan.print.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.activity.SmallTicketCreateActivity;
import com.PelbeVan.print.activity.SmallTicketHistoryActivity;
import com.PelbeVan.print.adapter.SmallTicketHistoryAdapter;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.db.dao.SmallTicketDBDao;
import com.PelbeVan.print.remoteDao.SmallTicketDao;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuCreator;
import com.mivonia.view.swipemenulistview.SwipeMenuItem;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_small_ticket_fragment)
public class SmallTicketEditFragment extends BaseFragment {

    private TextView create;
    private TextView printHistory;
    /**
     * Static DAOs are reassigned in every onCreate, so they hold the context of the most recently
     * created instance. delData reaches its DAO through the class.
     */
    public static SmallTicketDao smallTicketDao;
    public static SmallTicketDBDao smallTicketDBDao;
    private TextView synchronous;
    private LinearLayout synchronousLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_small_ticket_fragment);
        smallTicketDao = new SmallTicketDao(context);
        smallTicketDBDao = new SmallTicketDBDao(context);
    }

    @Override
    public void initView() {
        create = (TextView) findViewById(R.id.create);
        create.setOnClickListener(clickListener);

        printHistory = (TextView) findViewById(R.id.printHistory);
        printHistory.setOnClickListener(clickListener);

        synchronous = (TextView) findViewById(R.id.synchronous);
        synchronous.setOnClickListener(clickListener);

        synchronousLayout = (LinearLayout) findViewById(R.id.synchronousLayout);

        // The list starts with an empty adapter. initData in onResume fills it, so initView must
        // have run first.
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        initMoreMenu(listView);
        listView.setOnMenuItemClickListener(menuItemClickListener);

        List<SmallTicketDB> smallTicketDBs = new ArrayList<>();
        adapter = new SmallTicketHistoryAdapter(context, smallTicketDBs);
        listView.setAdapter(adapter);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.create:
                    startSmallTicket(null);
                    break;
                case R.id.printHistory:
                    Intent it = new Intent(context, SmallTicketHistoryActivity.class);
                    startActivity(it);
                    break;
                case R.id.synchronous:
                    initCloudData();
                    break;
            }
        }
    };

    private SmallTicketHistoryAdapter adapter;
    private SwipeMenuListView listView;

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Makes an empty local table trigger only one automatic server fetch per instance. The sync
     * button bypasses this flag.
     */
    private boolean isInit = false;

    private void initData() {
        // The result is used with size() directly, so the DAO must return a non-null list.
        List<SmallTicketDB> smallTicketDBs = smallTicketDBDao.get(loginUser.getUserId());
        if (smallTicketDBs.size() > 0) {
            adapter.setAdapterData(smallTicketDBs);
        } else {
            if (!isInit) {
                isInit = true;
                initCloudData();
            }
        }
    }

    /**
     * Requests a single page, page 0 with size 200. The values go into a JSON object as strings,
     * so userId 42 is sent as "42".
     */
    private void initCloudData() {
        // Disabling the sync button and hiding the list stops a second request from starting while
        // this one runs.
        viewSynchronous(true);

        Map<String, String> map = new HashMap<>();
        map.put("userId", loginUser.getUserId() + "");
        map.put("pageSize", "200");
        map.put("pageNo", "0");
        JSONObject json = new JSONObject(map);

        PostRequest<BaseResult<List<SmallTicketDB>>> request = OkGo.<BaseResult<List<SmallTicketDB>>>post(Urls.LISTTICKETBYUSER_URL)
                .tag(this)
                .upJson(json.toString())
                .isMultipart(false);

        request.execute(new DialogCallback<BaseResult<List<SmallTicketDB>>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseResult<List<SmallTicketDB>>> response) {
                // The UI is restored before the result is checked, so a failed result still brings
                // the list back.
                viewSynchronous(false);
                BaseResult<List<SmallTicketDB>> result = response.body();
                if (result.success) {
                    List<SmallTicketDB> smallTicketDBs = result.data;
                    if (smallTicketDBs != null && smallTicketDBs.size() > 0) {
                        for (SmallTicketDB db : smallTicketDBs) {
                            // Server rows are stamped with the current userId so that get(userId)
                            // finds them after they are inserted.
                            db.setUserId(loginUser.getUserId());
                        }
                        // Old rows are deleted before the new ones are inserted, so the table
                        // holds exactly the server's rows with no duplicates. Any rows that exist
                        // only locally are lost.
                        smallTicketDBDao.delALL(loginUser.getUserId());
                        smallTicketDBDao.insert(smallTicketDBs);
                    }
                    // The list shows the stored rows, which carry the local ids delData deletes
                    // by. A null or empty result leaves them untouched.
                    adapter.setAdapterData(smallTicketDBDao.get(loginUser.getUserId()));
                }
            }

            @Override
            public void onError(Response<BaseResult<List<SmallTicketDB>>> response) {
                viewSynchronous(false);
            }
        });
    }

    /**
     * Toggles between two exclusive states: either the progress layout is shown, or the list is
     * shown with the sync button enabled.
     */
    private void viewSynchronous(boolean sync) {
        if (sync) {
            this.synchronous.setEnabled(false);
            synchronousLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            this.synchronous.setEnabled(true);
            synchronousLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private final int HANDLER_GET_DATA = 1;

    private final int HANDLER_DEL_DATA = 2;

    /**
     * Both cases expect a ResultDesc in msg.obj. For delete, msg.arg1 is the adapter position, and
     * that row is removed only on success.
     */
    @Override
    public void handlerMessage(Message msg) {
        switch (msg.what) {
            case HANDLER_DEL_DATA:
                ResultDesc resultDesc = (ResultDesc) msg.obj;
                if (resultDesc.isSuccess()) {
                    delData(msg.arg1);
                } else {
                    MyToast.showToast(context, "删除失败", Toast.LENGTH_SHORT);
                }
                viewSynchronous(false);
                break;
            case HANDLER_GET_DATA:
                resultDesc = (ResultDesc) msg.obj;
                if (resultDesc.isSuccess()) {
                    List<SmallTicketDB> smallTicketDBs = (List<SmallTicketDB>) resultDesc.getData();
                    adapter.setAdapterData(smallTicketDBs);
                }
                viewSynchronous(false);
                break;
        }
    }

    /**
     * Opens the editor with the tapped ticket under the extra key "SmallTicket".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SmallTicketDB smallTicketDB = (SmallTicketDB) parent.getItemAtPosition(position);
            startSmallTicket(smallTicketDB);
        }
    };

    private final int REQUEST_CODE_CREATE = 1;

    /**
     * A null ticket means create a new one, so no extra is added.
     */
    private void startSmallTicket(SmallTicketDB smallTicketDB) {
        Intent intent = new Intent(context, SmallTicketCreateActivity.class);
        if (smallTicketDB != null) {
            intent.putExtra("SmallTicket", smallTicketDB);
        }
        startActivityForResult(intent, REQUEST_CODE_CREATE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a refetch. A cancelled editor leaves the list as it is.
        if (requestCode == REQUEST_CODE_CREATE && resultCode == Activity.RESULT_OK) {
            initCloudData();
        }
    }

    /**
     * The position is captured when the swipe happens. The list stays hidden until the response
     * arrives, so that row cannot be swiped again meanwhile.
     */
    private void delServerData(final int position) {

        viewSynchronous(true);

        SmallTicketDB smallTicketDB = (SmallTicketDB) adapter.getItem(position);

        Map<String, String> map = new HashMap<>();
        map.put("userId", loginUser.getUserId() + "");
        map.put("dataId", smallTicketDB.getDataId() + "");
        JSONObject json = new JSONObject(map);

        PostRequest<BaseResult<EmptyBean>> request = OkGo.<BaseResult<EmptyBean>>post(Urls.DELETETICKET_URL)
                .tag(this)
                .upJson(json.toString())
                .isMultipart(false);

        request.execute(new DialogCallback<BaseResult<EmptyBean>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                viewSynchronous(false);
                BaseResult<EmptyBean> result = response.body();
                // Server success is required before anything is removed locally. A failed result
                // or a network error shows a toast and keeps the row.
                if (result.success) {
                    delData(position);
                } else {
                    MyToast.showToast(context, "删除失败", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Response<BaseResult<EmptyBean>> response) {
                viewSynchronous(false);
                MyToast.showToast(context, "删除失败", Toast.LENGTH_SHORT);
            }
        });
    }

    private void delData(int position) {
        // Reads the item before removing it from the adapter, because removal shifts every later
        // position down by one.
        SmallTicketDB smallTicketDB = (SmallTicketDB) adapter.getItem(position);
        // Deletes locally by getId() (the row's local id), not by the dataId used for the server call.
        SmallTicketEditFragment.smallTicketDBDao.del("" + smallTicketDB.getId());
        adapter.removeAdapterData(position);
        MyToast.showToast(context, "已删除", Toast.LENGTH_SHORT);
    }

    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            delServerData(position);
        }
    };

    private void initMoreMenu(SwipeMenuListView listView) {
        // The creator builds each row's menu with a single delete item that is 55dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                ColorDrawable background = new ColorDrawable(context.getResources().getColor(R.color.editor_text_menu));
                SwipeMenuItem deleteItem = new SwipeMenuItem(context);
                deleteItem.setBackground(background);
                // set item width
                deleteItem.setWidth(dp2px(55));
                // set a icon
                deleteItem.setIcon(R.drawable.item_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);
    }

    /**
     * Converts using the display density and truncates the result, so 55dp at density 2.0 gives
     * 110px and 55dp at 1.5 gives 82px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
