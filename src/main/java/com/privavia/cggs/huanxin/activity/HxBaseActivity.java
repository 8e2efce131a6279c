/*
 * Base activity that reports every resume to the EMChatManager singleton after super.onResume.
 */
package com.privavia.cggs.huanxin.activity;

import android.app.Activity;

import com.easemob.chat.EMChatManager;

public class HxBaseActivity extends Activity
{
	@Override
	protected void onResume()
	{
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}

}
