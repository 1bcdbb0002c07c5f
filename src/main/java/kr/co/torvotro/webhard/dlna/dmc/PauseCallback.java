/*
 * Receives the outcome of a UPnP AVTransport Pause action run through Cling's callback API. Both
 * outcomes are only logged, and nothing is reported back to the caller.
 */
package kr.co.torvotro.webhard.dlna.dmc;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Pause;

public class PauseCallback extends Pause {
	public PauseCallback(Service avTransportService) {
        super(avTransportService);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    	// String concatenation prints a null response as "null" rather than throwing.
    	Log.e("pause failed",operation+"    Error: " + defaultMsg);
    }

	@Override
	public void success(ActionInvocation invocation) {
		
		// The base class handles the success first, and only then is the line logged.
		super.success(invocation);
		Log.e("pause success","pause success");
	}
}
