/*
 * Forwards its own launch intent, extras included, to FileDownloadActivity, with CLEAR_TOP and
 * SINGLE_TOP so a running instance on the stack receives it, then finishes itself.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShortCutDownloadActivity extends Activity
{
	@Override
    protected void onCreate(Bundle saveInstance)
	{
		super.onCreate(saveInstance);
		Intent newIntent = getIntent();
		newIntent.setClassName(getApplicationContext(), FileDownloadActivity.class.getName());
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(newIntent);
		finish();
	}

}
