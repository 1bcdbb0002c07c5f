/*
 * Reports the outcome of a UPnP SetAVTransportURI action to a Handler as empty messages. On
 * success it waits two seconds and then sends message 3. On failure it logs the details and sends
 * a message chosen by the type given at construction.
 */
package kr.co.torvotro.webhard.dlna.dmc;

import android.os.Handler;
import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

public class SetAVTransportURIActionCallback extends SetAVTransportURI {
	private Handler handler;
	
	
	/**
	 * Chooses the failure message: 1 sends 16, 2 sends 15 and 3 sends 17. Any other value sends
	 * nothing.
	 */
	private int type;
	private static final String TAG = "SAVTCallback";

	public SetAVTransportURIActionCallback(Service service, String uri, String metadata,Handler handler,int type) {
		super(service, uri, metadata);

		this.handler = handler;
		this.type = type;
	}

	public void failure(ActionInvocation actioninvocation, UpnpResponse upnpresponse, String defaultMsg) {
		Log.e(TAG, (new StringBuilder()).append("Error: UpnpResponse ->").append(upnpresponse).toString());
		Log.e(TAG, (new StringBuilder()).append("Error: defaultMsg ->").append(defaultMsg).toString());
		Log.e(TAG, (new StringBuilder()).append("Error: type ->").append(String.valueOf(type)).toString());
		if(type == 1)
			handler.sendEmptyMessage(16);
		if(type == 2)
			handler.sendEmptyMessage(15);		
		if(type == 3)
			handler.sendEmptyMessage(17);
	}

	public void success(ActionInvocation actioninvocation) {
		
		Log.d(TAG, "Sucess    SetAVTransportURIActionCallback");
		super.success(actioninvocation);
		try
		{
			// The sleep blocks the thread that delivers the callback. If the sleep is interrupted,
			// the catch skips message 3.
			Thread.sleep(2000);
			handler.sendEmptyMessage(3);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
