/*
 * Forwards its own launch intent to MainActivity the same way, reusing a running instance on the
 * stack, and adds an isrunurl extra of 1 before finishing itself.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShortCutMainActivity extends Activity
{
	@Override
    protected void onCreate(Bundle saveInstance)
	{
		super.onCreate(saveInstance);
		Intent newIntent = getIntent();
		newIntent.setClassName(getApplicationContext(), MainActivity.class.getName());
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		newIntent.putExtra("isrunurl", 1);
		startActivity(newIntent);
		finish();
	}
}
