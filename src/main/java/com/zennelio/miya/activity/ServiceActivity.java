/*
 * Binds to SystemService and hands callers a ChatService. Until the binder arrives, callers get a
 * local ChatService that only queues messages. When the connection comes up, the queued messages
 * are sent to the real service in order and the queue is dropped. sendAction and changePwd calls
 * made before then are discarded.
 */
package com.zennelio.miya.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zennelio.miya.api.ChatService;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.service.SystemService;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用Service激口的基础类
 */
public class ServiceActivity extends CommonActivity {
	ChatService messageService;

	MessageServiceImpl mock;

	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// Casts the binder directly, so SystemService must return a binder that implements
			// ChatService.
			ServiceActivity.this.messageService = (ChatService) service;

			if (ServiceActivity.this.mock != null) {
				for (SendMsg msg : ServiceActivity.this.mock.msgs) {
					ServiceActivity.this.messageService.send(msg);
				}
				ServiceActivity.this.mock = null;
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Rebinds only if a connection had been established. BIND_AUTO_CREATE lets this bind
			// recreate the service.
			if(messageService!=null){
				Intent intent=new Intent(ServiceActivity.this,SystemService.class);
				bindService(intent, conn, Context.BIND_AUTO_CREATE);
			}
		}
	};

	/**
	 * Always returns the same queueing instance until connected, so messages from separate callers
	 * go into one list.
	 */
	public ChatService getMessageService() {
		if (this.messageService == null) {
			if (mock == null) {
				mock = new MessageServiceImpl();
			}
			return mock;
		} else {
			return messageService;
		}
	}

	private class MessageServiceImpl implements ChatService {

		List<SendMsg> msgs = new ArrayList<SendMsg>();

		@Override
		public boolean send(SendMsg msg) {
			msgs.add(msg);
			return true;
		}
		
		public void sendAction(int action, String objectId) {
			
		}

		@Override
		public void changePwd(boolean online) {
			
		}
		
	}

	/**
	 * Subclasses must call this themselves. BIND_NOT_FOREGROUND lacks BIND_AUTO_CREATE, so this
	 * bind connects only to an already running service.
	 */
	protected void initService() {
		Intent intent = new Intent(ServiceActivity.this, SystemService.class);
		bindService(intent, conn, Context.BIND_NOT_FOREGROUND);
	}

	/**
	 * Exceptions from unbindService are swallowed, for example when initService was never called.
	 */
	protected void onDestroy(){
		if (conn!=null) {
			try {
				unbindService(conn);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}
}
