/*
 * Makes synchronous server calls for ticket models and their product entries. Each method runs on
 * the caller's thread and calls the inherited getRemoteData with an operation name and a bean. It
 * returns the ResultDesc, after replacing its data with typed beans on success. jsonToSmallTicket
 * turns fetched models into SmallTicket objects by parsing each one's dataJson.
 */
package com.PelbeVan.print.remoteDao;

import android.content.Context;

import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.google.gson.reflect.TypeToken;
import com.mivonia.base.bean.ResultDesc;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SmallTicketDao extends MyBaseDao {
	/** 单價、总计格式化 */
	DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

	public SmallTicketDao(Context context) {
		super(context);
	}


	public ResultDesc getSmallTicket(SmallTicketDB smallTicketDB) {
		ResultDesc remoteData = getRemoteData("getModelList", smallTicketDB);
		if (remoteData.isSuccess()) {
			// The data is parsed from its toString() text, so that text must be valid JSON for a
			// list of SmallTicketDB.
			List<SmallTicketDB> smallTicketDBs = gson.fromJson(remoteData.getData().toString() , new TypeToken<List<SmallTicketDB>>(){}.getType());
			remoteData.setData(smallTicketDBs);
		}
		return remoteData;
	}
	
	/**
	 * Because this method is static, gson must be a static field of MyBaseDao. An empty input
	 * gives an empty list, and each result takes its name from the SmallTicketDB row, overriding
	 * any name inside dataJson.
	 */
	public static List<SmallTicket> jsonToSmallTicket(List<SmallTicketDB> smallTicketDBs) {
		List<SmallTicket> list = new ArrayList<>();
		for (int i=0;i<smallTicketDBs.size();i++) {
			SmallTicketDB smallTicketDB = smallTicketDBs.get(i);
			String json = smallTicketDB.getDataJson();
			SmallTicket smallTicket = gson.fromJson(json , SmallTicket.class);
			smallTicket.setName(smallTicketDB.getName());
			list.add(smallTicket);
		}
		return list;
	}

	public ResultDesc saveModel(SmallTicketDB smallTicketDB) {
		ResultDesc remoteData = getRemoteData("saveModel", smallTicketDB);
		if (remoteData.isSuccess()) {
			 // Only the new dataId is taken from the reply; the caller's object is updated in
			 // place and returned with every other field it sent.
			 SmallTicketDB savedTicketDB = gson.fromJson(remoteData.getData().toString(), SmallTicketDB.class);
			 smallTicketDB.setDataId(savedTicketDB.getDataId());
			 remoteData.setData(smallTicketDB);
		}
		return remoteData;
	}
	
	public ResultDesc deleteModel(SmallTicketDB smallTicketDB) {
		return getRemoteData("deleteModelById", smallTicketDB);
	}
	
	public ResultDesc saveProduct(SmallTicketItem smallTicketItem) {
		ResultDesc remoteData = getRemoteData("saveProduct", smallTicketItem);
		if (remoteData.isSuccess()) {
			// As in saveModel, only the server-assigned productId is copied onto the caller's
			// item, which then becomes the result data.
			SmallTicketItem savedItem = gson.fromJson(remoteData.getData().toString(), SmallTicketItem.class);
			smallTicketItem.setProductId(savedItem.getProductId());
			remoteData.setData(smallTicketItem);
		}
		return remoteData;
	}
	
	public ResultDesc getProductList(SmallTicketItem smallTicketItem) {
		ResultDesc remoteData = getRemoteData("getProductList", smallTicketItem);
		if (remoteData.isSuccess()) {
			List<SmallTicketItem> smallTicketItems = gson.fromJson(remoteData.getData().toString() , new TypeToken<List<SmallTicketItem>>(){}.getType());
			for (int i=0;i<smallTicketItems.size();i++) {
				SmallTicketItem item = smallTicketItems.get(i);
				// Each price string is reformatted to two decimals, so "3" becomes "3.00". A null
				// or non-numeric price throws out of this method.
				item.setProductPrice(df.format(Double.parseDouble(item.getProductPrice())));
			}
			remoteData.setData(smallTicketItems);
		}
		return remoteData;
	}
	
	public ResultDesc deleteProductById(SmallTicketItem smallTicketItem) {
		ResultDesc remoteData = getRemoteData("deleteProductById", smallTicketItem);
		// The request item is set as data whether or not the delete succeeded, so callers must
		// check isSuccess themselves.
		remoteData.setData(smallTicketItem);
		return remoteData;
	}

}
