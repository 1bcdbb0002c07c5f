/*
 * Download events for listeners: the same events as the binder callback below, without
 * RemoteException, plus notices when the service connects or disconnects.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

public interface IDownloadConnectionCallback {
    void onCallbackDownloadThreadBegin(); 
    void onCallbackDownloadThreadEnd(); 
    void onCallbackDownloadFileRegister(String file_name);
    void onCallbackDownloadState(DownloadItem downloadItem);
    void onCallbackDownloadListState(DownloadItemList downloadItemList);
	void onCallbackNetworkError(String error_message);
	
	void onServiceConnected();
	void onServiceDisconnected();
}
