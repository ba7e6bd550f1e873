/*
 * Shows a fixed list of tutorial entries, each a title and a link, in a vertical RecyclerView with
 * dividers. Tapping an entry opens its link through an ACTION_VIEW intent, so whichever installed
 * app handles that URL displays it.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.PelbeVan.print.R;
import com.mivonia.view.calendar.BaseRecyclerViewHolder;
import com.PelbeVan.print.adapter.TutorialAdapter;
import com.PelbeVan.print.base.MySwipeBackActivity;
import com.PelbeVan.print.bean.AdvertisementVO;
import com.PelbeVan.print.util.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NoviceActivity extends MySwipeBackActivity {
	@ViewInject(R.id.recyclerView)
	private RecyclerView recyclerView;
	private TutorialAdapter tutorialAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novice);
		x.view().inject(this);
		initTitle("新手教学", "GETTING STARTED");
		initView();
	}

	private void initView() {
		// The entries are hard-coded, and the order they are added here is the order they are
		// shown.
		List<AdvertisementVO> list = new ArrayList<>();
		list.add(new AdvertisementVO("文字编辑方法","http://v.youku.com/v_show/id_XMjg1OTA1ODU1Ng==.html?spm=a2h3j.8428770.3416059.1&#160"));
		list.add(new AdvertisementVO("小票编辑使用方法技巧","http://v.youku.com/v_show/id_XMjg1OTA1MTE2MA==.html?spm=a2h3j.8428770.3416059.1&#160"));
		list.add(new AdvertisementVO("云印通自动接单平台 WIFI打印机连接方法","http://v.youku.com/v_show/id_XMzA4MjYwODQ5Mg==.html?spm=a2h3j.8428770.3416059.1"));
		list.add(new AdvertisementVO("云印通-外卖账号绑定方法","http://v.youku.com/v_show/id_XMzA4MjU5OTA4MA==.html?spm=a2h3j.8428770.3416059.1"));
		tutorialAdapter = new TutorialAdapter(context, list);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// Adds a divider between rows; it uses the project's RecycleViewDivider with a horizontal
		// orientation flag.
		recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL));
		recyclerView.setAdapter(tutorialAdapter);
		tutorialAdapter.setOnItemClickListener(new BaseRecyclerViewHolder.OnRecyclerViewItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The tapped position is mapped back to its entry through getItemObject, and that
				// entry's URL becomes the intent data.
				Uri uri = Uri.parse(tutorialAdapter.getItemObject(position).getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});


	}
}
