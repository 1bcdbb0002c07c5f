/*
 * Reports the outcome of a UPnP AVTransport Stop action to a Handler. Success sends 2, or 14 when
 * isRePlay is set. Failure sends 16, 15 or 17 depending on type, the same mapping the
 * SetAVTransportURI callback uses.
 */
package kr.co.torvotro.webhard.dlna.dmc;

import android.os.Handler;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Stop;

public class StopCallback extends Stop {

	private Handler handler;
	/**
	 * Must not be null, because success unboxes it.
	 */
	private Boolean isRePlay = false;
	
	
	private int type;
	public StopCallback(Service service, Handler handler, Boolean isRePlay,int type) {
		super(service);

		this.handler = handler;
		this.isRePlay = isRePlay;
		this.type = type;
	}

	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
		// Types other than 1, 2 and 3 send nothing on failure.
		if(type == 1)
			handler.sendEmptyMessage(16);
		if(type == 2)
			handler.sendEmptyMessage(15);	
		if(type == 3)
			handler.sendEmptyMessage(17);
	}

	@Override
	public void success(ActionInvocation invocation) {
		super.success(invocation);
		if (!isRePlay) {
			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(14);
		}
	}

}
