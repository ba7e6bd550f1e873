/*
 * Shows a dialog with one choice per configured server, listed by name, and preselects the server
 * whose URL matches the saved server URL. The serverURL field carries the current choice from the
 * list listener to the positive button. That button saves the URL to the config, shows a toast and
 * leaves through onBackPressed. Cancel leaves the same way. Neither the back key nor a touch
 * outside can dismiss the dialog.
 */
package com.mivonia.base.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.mivonia.base.R;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.Config;
import com.mivonia.base.bean.Server;

import java.util.List;

/**
 * 选择服务器地址
 */
public class ServerActivity extends BaseActivity
{
	/**
	 * Starts as the preselected server's URL and is overwritten by every tap in the list, so
	 * confirming without tapping saves the preselected URL again.
	 */
	private String serverURL;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Config config = application.getConfig();
		final List<Server> list = config.getServers();
		String[] datas = new String[list.size()];
		int checkedItem = 0;
		String savedURL = config.getServerURL();
		for (int i = 0; i < datas.length; i++)
		{
			Server server = list.get(i);
			datas[i] = server.getName();
			// If no server URL matches the saved one, checkedItem stays 0 and the first server is
			// preselected; if several servers share the saved URL, the last of them wins.
			if (savedURL.equals(server.getUrl()))
			{
				checkedItem = i;
			}
		}
		this.serverURL = list.get(checkedItem).getUrl();
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.chooseServer)
				.setSingleChoiceItems(datas, checkedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ServerActivity.this.serverURL = list.get(which).getUrl();
					}
				}).setPositiveButton(R.string.define, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						application.getConfig().saveServerURL(ServerActivity.this.serverURL);
						showToastShort(R.string.saveSuccess);
						onBackPressed();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						onBackPressed();
					}
				}).setCancelable(false).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
