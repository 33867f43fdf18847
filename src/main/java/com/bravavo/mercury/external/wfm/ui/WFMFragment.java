package com.bravavo.mercury.external.wfm.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavo.image.loader.ImageLoader;
import com.bravavo.mercury.MercuryApplication;
import com.bravavo.mercury.R;
import com.bravavo.mercury.external.wfm.receiver.OnWFMListener;
import com.bravavo.mercury.external.wfm.receiver.WFMReceiver;
import com.bravavo.mercury.external.wfm.serv.WebServer;
import com.bravavo.mercury.external.wfm.util.CommonUtil;
import com.bravavo.mercury.utils.AppUtils;
import com.bravavo.mercury.utils.ServerConfig;

/**
 * Fragment form of the Wi-Fi transfer screen. needResumeServer is cleared only after a bind and
 * set again on every stop, so a failed start is retried on the next availability event.
 */
public class WFMFragment extends AbsWFMFragment implements OnWFMListener {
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
	 * WorkView, shown while the web server is available
	 */
	private View mWorkView;
	/**
	 * ErrorView, when web server unavailable
	 */
	private View mErrorView;
	/**
	 * show Wifi image
	 */
	private ImageView mIvWifiIcon;
	
	private TextView mStep2Tv;
	/**
	 * need start web server when fragment resume
	 */
	private boolean needResumeServer=true;
	/**
	 * ip address assigned to this device
	 */
	private String ipAddr;
	private CommonUtil mCommonUtil;

	/**
	 * Server callbacks are posted here so the view updates run on the main thread.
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
				// flag the generic one. Every error then stops the server.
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
		ipAddr = mCommonUtil.getLocalIpAddress(true);
		// This path is reached directly from onServAvailable, so network and storage are checked
		// here before binding.
		if(ipAddr==null||!isWebServAvailable()){//no ip address, or network/storage unavailable
			mStep2Tv.setText("");
			AppUtils.showToast(getString(R.string.wfm_web_unavailable));
			return;//pop up Toast,not do other things
		}
		updateOnUI(ipAddr);
		doBindService();//start and bind WebService
		// Only reached after a bind; the early return above leaves the flag true.
		needResumeServer=false;// start web
	}
	
	private void doStopClick(){
		updateOffUI();
		doUnbindService();//stop and unbind WebService
		ipAddr = null;
		// Also reached from the error path, so a server stopped by an error can start again.
		needResumeServer=true;//next onResume() can resume
	}
	
	private boolean isWebServAvailable(){
		if(mCommonUtil.isNetworkAvailable()&&mCommonUtil.isExternalStorageMounted()){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * when web service be stopped or unavailabled, turn Off WifiImageView,Show ErrorView
	 * @param enable
	 */
	private void setWifiIconEnable(boolean enable){
		// getActivity() is null once detached, and handler messages can still arrive then, so the
		// update is skipped.
		if(getActivity()!=null){
			mIvWifiIcon.setImageResource(ImageLoader.resolveAttr(getActivity(), enable?2130772117:2130772118));
			if(!enable){
				mErrorView.setVisibility(View.VISIBLE);
				mWorkView.setVisibility(View.GONE);
			}else{
				mWorkView.setVisibility(View.VISIBLE);
				mErrorView.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * clears the address text and shows the error view
	 */
	private void updateOffUI() {
		mStep2Tv.setText("");
		setWifiIconEnable(false);
	}

	/**
	 * shows the server address in the step text
	 */
	private void updateOnUI(String ipAddress) {
		String httpAddr = "http://" + ipAddress + ":" + ServerConfig.PORT + "/";
		mStep2Tv.setText(getString(R.string.wfm_step_title_1,httpAddr));
		setWifiIconEnable(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mIvWifiIcon = (ImageView) view.findViewById(R.id.iv_wifi_icon);
		mStep2Tv = (TextView) view.findViewById(R.id.wfm_step_title_1);
		mWorkView=view.findViewById(R.id.wfm_work_view);
		mErrorView=view.findViewById(R.id.wfm_error_view);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	    Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wfm,container,false);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MercuryApplication.getInstance().beginWifiTransfer();
		// Registered with the host activity and unregistered in onDestroy; keep the pair balanced.
		WFMReceiver.register(getActivity(), this);
		mCommonUtil = CommonUtil.getSingleton();
	}
	
	@Override
	public void onDestroy() {
		WFMReceiver.unregister(getActivity());
		MercuryApplication.getInstance().endWifiTransfer();
		// The superclass unbinds the service here, after the receiver is removed.
		super.onDestroy();
	}

	@Override
	public void onServAvailable() {
		// Start Service
		if(needResumeServer){
			doStartClick();
		}
	}

	@Override
	public void onServUnavailable() {
		//Stop Service
		if(webService!=null&&webService.isRunning()){
			doStopClick();
		}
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

}
