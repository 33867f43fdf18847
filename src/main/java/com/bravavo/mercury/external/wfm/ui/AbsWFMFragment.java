/*
 * Binds a fragment to the local WebService and registers the fragment as the service's status
 * listener once the connection arrives. onCreate builds the service intent, subclasses call
 * doBindService and doUnbindService, and onDestroy unbinds. webService stays null until
 * onServiceConnected runs and is cleared again on disconnect.
 */
package com.bravavo.mercury.external.wfm.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.bravavo.mercury.external.wfm.serv.WebServer.OnWebServListener;
import com.bravavo.mercury.external.wfm.service.WebService;
import com.bravavo.mercury.external.wfm.service.WebService.LocalBinder;

public abstract class AbsWFMFragment extends Fragment implements OnWebServListener{

	protected WebService webService;
	protected Intent webServIntent;
	/**
	 * Lets doUnbindService skip unbinding when no bind is outstanding, so a stop followed by
	 * onDestroy unbinds only once.
	 */
	private boolean isBound=false;
	
	protected void doBindService(){
		// Needs onCreate to have set webServIntent first; BIND_AUTO_CREATE creates the service if
		// it is not running.
		getActivity().bindService(webServIntent, servConnection,Context.BIND_AUTO_CREATE);
		isBound=true;
	}
	
	protected void doUnbindService(){
		if(isBound){
			getActivity().unbindService(servConnection);
			isBound=false;
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webServIntent = new Intent(getActivity(), WebService.class);
	}
	
	@Override
	public void onDestroy() {
		doUnbindService();
		super.onDestroy();
	}
	
	private ServiceConnection servConnection=new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			webService=null;
		}
		
		// The binder must be a LocalBinder, or this cast throws.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// 获得 Bind后的 webService对象
			webService = ((LocalBinder) service).getService();
			// 设置服务状态监听器
			webService.setOnWebServListener(AbsWFMFragment.this);
		}
	};
}
