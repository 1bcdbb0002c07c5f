/*
 * Runs Cling's RenderingControl SetVolume action for one service and volume, and only logs whether
 * it failed or succeeded.
 */
package kr.co.torvotro.webhard.dlna.dmc;

import android.util.Log;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

public class SetVolumeCallback extends SetVolume {

	public SetVolumeCallback(Service service, long desiredVolume)
	 {
	      super(service, desiredVolume);
	 }

	 @Override
	 public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	 	// The response and the default message are not included in this log.
	 	Log.e("set volume failed","set volume failed");
	 }

	@Override
	public void success(ActionInvocation invocation) {
		
		// The base class handles the success before the line is logged.
		super.success(invocation);
		Log.e("set volume success","set volume success");
	}
}
