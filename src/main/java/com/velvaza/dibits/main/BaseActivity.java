/*
 * Base activity that registers itself with GlobalVariable on create and, by two flags, creates a
 * handler and a broadcast receiver on demand. The receiver forwards each broadcast to
 * onReceiveImp, which does nothing here, so a subclass can override it to react. regReceiver
 * registers mReceiver with a filter, and mReceiver stays null unless onCreate ran with bReceiver
 * true.
 */
package com.velvaza.dibits.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.WoulaActivity;

public class BaseActivity extends WoulaActivity {

	public BroadcastReceiver mReceiver;
	public Handler mHandler;

	public BaseActivity() {
		super();
	}

	public void setupTask() {

	}

	protected void onCreate(Bundle savedInstanceState,
			boolean bHandler, boolean bReceiver) {
		super.onCreate(savedInstanceState);
		GlobalVariable.setActivity(this);
		initEnv(bHandler,bReceiver);
		
	}

	private void initEnv(boolean bHandler, boolean bReceiver) {
		// init handler
		if (bHandler)
			initHandler();
		// init receiver
		if (bReceiver)
			initReceiver();

	}

	private void initReceiver() {
		// The null check keeps an existing receiver, so calling this again does not replace one
		// that may already be registered.
		if (mReceiver == null) {
			mReceiver = new BaseReceiver();
		}
	}

	protected void regReceiver(IntentFilter filter) {
		this.registerReceiver(mReceiver, filter);
	}

	public void initHandler() {
		if (mHandler == null) {
			mHandler = new BaseHandler();
		}
	}

	public class BaseHandler extends Handler {
		/**
		 * Passes every message to Handler's default handling, which does nothing unless a subclass
		 * overrides it.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	public class BaseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveImp(context, intent);
		}
	}

	public void onReceiveImp(Context context, Intent intent) {

	}

}
