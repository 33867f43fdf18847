package com.bravavo.mercury.external.wfm.ui;

import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.image.loader.ImageLoader;
import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.AppBootstrap;
import com.bravavo.mercury.R;
import com.bravavo.mercury.external.wfm.receiver.OnWFMListener;
import com.bravavo.mercury.external.wfm.receiver.WFMReceiver;
import com.bravavo.mercury.external.wfm.serv.WebServer;
import com.bravavo.mercury.external.wfm.util.CommonUtil;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.ServerConfig;

/**
 * Activity form of the Wi-Fi transfer screen. It tries to start the server on every resume when
 * network and storage are available, and stops or restarts it as WFMReceiver reports availability
 * changes.
 */
public class WFMActivity extends WebServActivity implements OnWFMListener {

	/**
	 * web server start message
	 */
	private static final int W_START = 0x101;
	/**
	 * web server stop message
	 */
	private static final int W_STOP = 0x102;
	/**
	 * web server error message
	 */
	private static final int W_ERROR = 0x103;
	/**
	 * ip address assigned to this device
	 */
	private String ipAddr;
	/**
	 * Connected wifi's SSID
	 */
	private String mWifiName;
	private CommonUtil mCommonUtil;
	/**
	 * show Url {http://ip:port} at this TextView
	 */
	private TextView mTvUrlContent;
	/**
	 * call user's attention, instruct User to the correct operation
	 */
	private TextView mTvUrlTitle;
	/**
	 * Wifi name
	 */
	private TextView mTvWifiName;
	/**
	 * show Wifi image and on/off status
	 */
	private ImageView mIvWifiIcon;
	
	private boolean needResumeServer=false;

	/**
	 * Server callbacks are posted here so the view updates run on the thread that built this
	 * activity, not the thread that reported the event.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case W_START:
				updateOnUI(ipAddr);
				break;
			case W_STOP:
				updateOffUI();
				break;
			case W_ERROR:
				switch (msg.arg1) {
				// ERR_STORE shows the storage error, ERR_NETWORK the network error, and any other
				// flag the generic one. In every case the server is stopped afterwards.
				case WebServer.ERR_STORE:
					AppUtils.showToast(R.string.wfm_msg_err_store);
					break;
				case WebServer.ERR_NETWORK:
					AppUtils.showToast(R.string.wfm_msg_err_network);
					break;
				default:
					AppUtils.showToast(R.string.wfm_msg_err_unknown);
					break;
				}
				doStopClick();
				break;
			}
		};
	};
	
	private void doStartClick(){
		// Read again on each start so the URL matches the current network rather than an earlier
		// one.
		ipAddr = mCommonUtil.getLocalIpAddress(true);
		// Nothing is bound on this path, so the screen stays without a URL until the next resume
		// or availability event.
		if (ipAddr == null) {//need refresh
			mTvUrlContent.setText("");
			AppUtils.showToast(getString(R.string.wfm_web_unavailable));
			return;
		}
		updateOnUI(ipAddr);
		doBindService();//start and bind WebService
	}
	
	private void doStopClick(){
		//if user press Stop click button,not switch off Wifi, so not make needResumeServer=true.
		updateOffUI();
		doUnbindService();//stop and unbind WebService
		ipAddr = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppBootstrap.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wfm_main);
		// show home as up, hide the home icon
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
		// Paired with endWifiTransfer and unregister in onDestroy; keep both pairs balanced.
		MercuryApplication.getInstance().beginWifiTransfer();
		WFMReceiver.register(this, this);
		initView();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning to the screen reloads the SSID and calls doStartClick
		// again.
		initData();
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ipAddr", ipAddr);
		outState.putBoolean("needResumeServer", needResumeServer);
		// Stays false while the service is not connected.
		boolean isRunning=false;
		if(webService!=null){
			isRunning=webService.isRunning();
		}
		outState.putBoolean("isRunning", isRunning);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		WFMReceiver.unregister(this);
		MercuryApplication.getInstance().endWifiTransfer();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onBackPressed() {
		needResumeServer=false;//when user clicks the Back, do not start the server again
		super.onBackPressed();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
	
	private boolean isWebServAvailable(){
		if(mCommonUtil.isNetworkAvailable()&&mCommonUtil.isExternalStorageMounted()){
			return true;
		}else{
			return false;
		}
	}
	
	private void initData() {
		mCommonUtil = CommonUtil.getSingleton();
		WifiInfo connectionInfo = ((WifiManager) getSystemService(WIFI_SERVICE))
				.getConnectionInfo();
		// getConnectionInfo can return null; the default label is shown instead.
		mWifiName = connectionInfo != null ? connectionInfo.getSSID() : getString(R.string.wfm_wifi_name);
		if(!isWebServAvailable()){//web service NOT available, show the offline state
			mTvWifiName.setText(R.string.wfm_msg_no_network);
			mIvWifiIcon.setImageResource(ImageLoader.resolveAttr(this, 2130772118));
			mTvUrlTitle.setText(R.string.wfm_step_title_unavailable);
			mTvUrlContent.setVisibility(View.INVISIBLE);
			return;
		}
		mIvWifiIcon.setImageResource(ImageLoader.resolveAttr(this, 2130772117));
		doStartClick();
	}

	private void initView() {
		mTvUrlContent = (TextView) findViewById(R.id.tv_url_content);
		mTvUrlTitle = (TextView) findViewById(R.id.tv_url_title);
		mTvWifiName = (TextView) findViewById(R.id.tv_wifi_name);
		mIvWifiIcon = (ImageView) findViewById(R.id.iv_wifi_icon);
	}
	
	/**
	 * OFF PAGE VIEW
	 */
	private void updateOffUI() {
		mTvWifiName.setText(mWifiName);
		mTvUrlTitle.setText(R.string.wfm_msg_stoping);
		mTvUrlContent.setVisibility(View.INVISIBLE);
	}

	/**
	 * ON PAGE VIEW 
	 */
	private void updateOnUI(String ipAddress) {
		String httpAddr = "http://" + ipAddress + ":" + ServerConfig.PORT + "/";
		mTvUrlContent.setText(httpAddr);
		mTvWifiName.setText(mWifiName);
		mTvUrlTitle.setText(R.string.wfm_tips_1);
		mTvUrlContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStarted() {
		mHandler.sendEmptyMessage(W_START);
	}

	@Override
	public void onStopped() {
		mHandler.sendEmptyMessage(W_STOP);
	}
	
	@Override
	public void onError(int errFlag) {
		Message msg = mHandler.obtainMessage(W_ERROR);
		msg.arg1 = errFlag;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onServAvailable() {
		// Start Service
		if(needResumeServer){
			// Tries a restart only if losing availability stopped a running server.
			doStartClick();
			// Cleared even when doStartClick found no address, so one availability event makes at
			// most one restart attempt.
			needResumeServer=false;
		}
	}

	@Override
	public void onServUnavailable() {
		//Stop Service
		if(webService!=null&&webService.isRunning()){
			doStopClick();
			// Set only when a running server was stopped here, which limits automatic restarts to
			// that case.
			needResumeServer=true;
		}
	}

}
