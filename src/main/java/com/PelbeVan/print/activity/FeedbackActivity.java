/*
 * Runs a feedback chat for the logged-in user: typed text, or one picked image, is submitted into
 * the saved question thread, and the whole thread is fetched again after each change. Every
 * outgoing message and every list query is built by createMessage from the saved login user, the
 * current input text and the saved question id. A successful fetch stores the question id the
 * server returns, so later sends and fetches target that thread. A failed fetch with code "201"
 * clears the id. An image send first uploads the file on a pool thread, then submits a message
 * holding the first path the upload returns.
 */
package com.PelbeVan.print.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.PelbeVan.print.R;
import com.mivonia.view.calendar.BaseRecyclerViewHolder;
import com.PelbeVan.print.adapter.FeedBackAdapter;
import com.PelbeVan.print.bean.QuestionMessage;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.remoteDao.FeedbackDao;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.print.util.RecycleViewDivider;
import com.mivonia.base.Permissions.EasyPermission;
import com.mivonia.base.base.NewScanActivity;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.base.util.ThreadExecutePool;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback chat screen: sends text or one image into the current question thread, and reloads the
 * thread on resume, pull-to-refresh, a successful send, or a "com.PelbeVan.print.message"
 * broadcast.
 */
public class FeedbackActivity extends NewScanActivity implements EasyPermission.PermissionCallback {
	
	private EditText content;
	private ImageButton photo;
	private Button send;
	private FeedbackDao feedbackDao;
	private MyDataSave myDataSave;
	private QuestionMessage session;
	
	private RecyclerView recyclerView;
	private FeedBackAdapter adapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private final int MIN_LENGTH = 1;
	/**
	 * Last picked image paths, passed back to the picker as the current selection and replaced by
	 * imageResult; only the first entry is uploaded.
	 */
	private ArrayList<String> selectPath = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity_feedback);
		actionBar.setTitle("意见反馈");
		feedbackDao = new FeedbackDao(context, handler);
		myDataSave = new MyDataSave(context);
		initView();
	}
	
	private void initView() {
		content = (EditText) findViewById(R.id.content);
		content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Send is enabled only when the trimmed text is longer than MIN_LENGTH, so at
				// least two characters are needed: "a" keeps it disabled and "ab" enables it.
				if (s.toString().trim().length() > MIN_LENGTH) {
					send.setEnabled(true);
				} else {
					send.setEnabled(false);
				}
			}
		});
		photo = (ImageButton) findViewById(R.id.photo);
		photo.setOnClickListener(clickListener);
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(clickListener);
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		swipeRefreshLayout.setOnRefreshListener(refreshListener);
		
		// The adapter starts with no data; initThisList fills it after each fetch.
		adapter = new FeedBackAdapter(context, null);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 10, 0));
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseRecyclerViewHolder.OnRecyclerViewItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				QuestionMessage message = adapter.getItemData(position);
                // Only images (content type 1) open the viewer, with question_content as the path.
                if (message.getContent_type() != 1) {
                	return;
                }
				Intent intent = new Intent(context, StandardImageViewActivity.class);
				intent.putExtra("imagePath", message.getQuestion_content());
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The fetch is posted 250 ms later on the activity handler, with the refresh spinner shown
		// first; both callbacks of initThisList turn the spinner off again.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				initThisList();
			}
		}, 250);
		// Registered here and unregistered in onPause, so the broadcast refreshes the list only
		// while the screen is resumed, and each register is paired with one unregister.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.PelbeVan.print.message");
		context.registerReceiver(messageReceiver, filter);
	}

	@Override
	protected void imageResult(ArrayList<String> paths) {
		// The result is stored even when it is empty, and it becomes the preselection for the next
		// pick.
		this.selectPath = paths;
		if (selectPath == null || selectPath.isEmpty()) {
			return;
		}
		showProgressDialog("正在提交数据, 请稍后...", false);
		try {
			ThreadExecutePool.getInstance().execute(new Runnable() {
				
				@Override
				public void run() {
					// The upload blocks, so it runs on the pool thread; it sends a message built
					// from the current input along with the file. On success the first returned
					// path becomes the content of a type-1 (image) message.
					final ResultDesc resultDesc = feedbackDao.fileUpload(selectPath.get(0), createMessage());
					if (resultDesc.isSuccess()) {
						List<String> paths = (List<String>) resultDesc.getData();
						QuestionMessage message = createMessage();
						message.setContent_type(1);
						message.setQuestion_content(paths.get(0));
						// Goes through the non-null branch of sendMessage, so no second dialog is
						// opened and the input box is not cleared; the dialog shown above is
						// closed in the submit callbacks.
						sendMessage(message);
					} else {
						// The failure dialog and toast are posted to the handler instead of
						// running on the pool thread.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								dismissProgressDialog();
								showToastLong(resultDesc.getDesc());
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.photo:
				// Opens the image picker seeded with the previous selection.
				startSelectorImage(1, 1, selectPath);
				break;
			case R.id.send:
				sendMessage();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Builds a message for the current user and saved question id, with the raw input text as
	 * content. It serves both as the payload for sends and as the query for initThisList. A null
	 * login user would throw NullPointerException here.
	 */
	private QuestionMessage createMessage() {
		User user = myDataSave.getLoginUser();
		String userName = user.getNickName();
		String userId = user.getUserId() + "";
		String text = content.getText().toString();

		QuestionMessage message = new QuestionMessage();
		message.setQuestion_user_id(userId);
		message.setQuestion_content(text);
		message.setUser_name(userName);
		message.setQuestion_id(myDataSave.getQuestionID());
		return message;
	}
	
	private void sendMessage(QuestionMessage message) {
		// A null message means a plain text send built from the input box. Image sends arrive with
		// the progress dialog already shown, and leave the input box as typed.
		final boolean isText = message == null;
		if (message == null) {
			message = createMessage();
			showProgressDialog("正在提交数据, 请稍后...", false);
		}
		feedbackDao.submit(message, new MyBaseDao.HttpCallback<ResultDesc>() {
			
			@Override
			public void onSuccessCallback(ResultDesc desc) {
				dismissProgressDialog();
				if (isText) cleanEdit();
				// A successful submit reloads the whole thread rather than appending the sent
				// message locally.
				initThisList();
			}
			
			@Override
			public void onFailedCallback(ResultDesc desc) {
				dismissProgressDialog();
				showToastLong(desc.getDesc());
			}
		});
	}
	
	private void sendMessage() {
		sendMessage(null);
	}
	
	private void cleanEdit() {
		content.setText("");
	}
	
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			initThisList();
		}
	};

	private final int PERMISSION_IMEI = 1;
	@Override
	public void onPermissionGranted(int requestCode, List<String> perms) {
	}

	@Override
	public void onPermissionDenied(int requestCode, List<String> perms) {
		showToastLong("提交失败，获取手机系列号未授权");
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes results to EasyPermission with this activity as the callback target.
		EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * 更新界面消息内容
	 */
	private void initThisList() {
		// The query is a full message from createMessage, so it also carries whatever text is in
		// the input box.
		QuestionMessage message = createMessage();
		feedbackDao.getQuestionList(message, new MyBaseDao.HttpCallback<QuestionMessage>() {

			@Override
			public void onSuccessCallback(QuestionMessage t) {
				List<QuestionMessage> list = t.getQuestionContentList();
				swipeRefreshLayout.setRefreshing(false);
				adapter.setAdapterData(list);
				adapter.notifyDataSetChanged();
				// Keeps the last fetched thread object.
				session = t;
				// Saves the question id returned by the server, so the next createMessage targets
				// this thread.
				myDataSave.saveQuestionID(t.getQuestion_id());
				// Scrolls toward the end of the list, where the newest entry is.
				recyclerView.smoothScrollToPosition(adapter.getItemCount());
			}

			@Override
			public void onFailedCallback(ResultDesc desc) {
				swipeRefreshLayout.setRefreshing(false);
				// Code "201" clears the saved question id, so the next message goes out with a
				// null id.
				if ("201".equals(desc.getCode())) {
					myDataSave.saveQuestionID(null);
				}
				showToastLong(desc.getDesc());
			}
		});
	}

	/**
	 * 收到新消息广播时更新界面消息
	 */
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			initThisList();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		context.unregisterReceiver(messageReceiver);
	}
}
