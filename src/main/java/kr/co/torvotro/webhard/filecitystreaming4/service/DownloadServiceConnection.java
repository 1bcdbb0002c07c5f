/*
 * Binds a client to the download service. On connect it keeps the service interface, registers its
 * own callback stub and tells the listener. After that, service events are passed to the listener,
 * except thread begin and end, which are dropped. The listener must be set with
 * setOnConnectionListener before connecting in order to hear onServiceConnected. On disconnect or
 * Close, the service reference and the listener are cleared.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class DownloadServiceConnection implements ServiceConnection {
	private IDownloadServiceStub mBoundService = null;
	private IDownloadConnectionCallback mCallbackConnection = null;
	private IDownloadServiceCallback mServiceCallback = new IDownloadServiceCallback.Stub() {

		@Override
		public void onCallbackDownloadState(DownloadItem aItem) throws RemoteException {
			if (mCallbackConnection != null) {
				mCallbackConnection.onCallbackDownloadState(aItem);
			}
		}

		@Override
		public void onCallbackDownloadListState(DownloadItemList aItemList) throws RemoteException {
			if (mCallbackConnection != null && aItemList != null) {
				mCallbackConnection.onCallbackDownloadListState(aItemList);
			}
		}

		@Override
		public void onCallbackDownloadRegister(String aOrgFilename) throws RemoteException {
			if (mCallbackConnection != null) {
				mCallbackConnection.onCallbackDownloadFileRegister(aOrgFilename);
			}
		}

		@Override
		public void onCallbackNetworkError(String lastErrorString) throws RemoteException {
			if (mCallbackConnection != null) {
				mCallbackConnection.onCallbackNetworkError(lastErrorString);
			}

		}

		@Override
		public void onCallbackDownloadThreadBegin() throws RemoteException {
		}

		@Override
		public void onCallbackDownloadThreadEnd() throws RemoteException {
		}

	};

	public DownloadServiceConnection() {

	}

	/**
	 * Tells the listener once and then forgets it, so a second Close, or a disconnect after it,
	 * notifies no one.
	 */
	public void Close() {
		mBoundService = null;
		if (mCallbackConnection != null) {
			mCallbackConnection.onServiceDisconnected();
			mCallbackConnection = null;
		}
	}

	public IDownloadServiceStub GetService() {
		return mBoundService;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		try {
			// If registerCallback throws, the error is printed and mBoundService stays set, but
			// the listener is not told of the connection.
			mBoundService = IDownloadServiceStub.Stub.asInterface(service);
			mBoundService.registerCallback(mServiceCallback);

			if (mCallbackConnection != null) {
				mCallbackConnection.onServiceConnected();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		try {
			// Null once a closing screen has already let go of the service.
			if (mBoundService != null)
				mBoundService.unregisterCallback(mServiceCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Close();
	}

	public void setOnConnectionListener(
			IDownloadConnectionCallback aCallback) {
		mCallbackConnection = aCallback;
	}

}
