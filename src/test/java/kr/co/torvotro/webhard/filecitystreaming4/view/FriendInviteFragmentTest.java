/*
 * Covers the friend invite screen. It reads phone contacts, asks the server which numbers refused
 * invites and how many invites may be sent per day, and sends an invite SMS through a confirm
 * dialog. It then reports the invite to the server, records it locally and counts down before the
 * same contact may be invited again. The server's invite settings are set on server.invites before
 * launch, and the log_id cookie set on the WebView's page identifies the user in the server calls.
 * A second test checks the confirm dialog on its own.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.DataSetObserver;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.model.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import standin.AppRun;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FriendInviteFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer(tmp.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * getChildAt indexes the views currently laid out, so it relies on the list having drawn its
     * rows.
     */
    private static Button rowButton(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.btnInvite);
    }

    @Test
    public void invitesAContactBySmsAndShowsTheWait() throws Exception {
        // Sets one invite per day, one refused number, and the SMS text the confirm dialog should
        // show.
        server.invites.onedayCount = 1;
        server.invites.refused.add("010-2222-3333");
        server.invites.smsText = "같이 봐요";
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList("contact_id", "data1", "display_name"));
        // Numbers come in mixed formats, with and without dashes. Only three rows are expected
        // from these four contacts.
        contacts.setResults(new Object[][] {{1L, "010-1111-2222", "가나"}, {2L, "01022223333", "다라"},
                {3L, "02-123-4567", "집"}, {4L, "0113334444", "마바"}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MainActivity main = AppRun.launchToMain();
        // The login page sets the log_id cookie.
        WebView web = main.findViewById(R.id.webview);
        // The app picks up log_id when a page finishes loading, so the cookie is set first and
        // onPageFinished is called by hand.
        CookieManager.getInstance().setCookie("http://m.webhard.example/", "log_id=friend1");
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://m.webhard.example/main.php");

        FriendInviteFragment invite = new FriendInviteFragment();
        main.switchContent(invite);
        assertTrue(AppRun.idleUntil(() -> main.findViewById(R.id.girdFriendList) != null
                && ((ListView) main.findViewById(R.id.girdFriendList)).getChildCount() == 3, 5000));
        ListView list = main.findViewById(R.id.girdFriendList);
        // The setup request posts the cookie's id together with the android value.
        assertEquals("id=friend1&android=5f3c0a9d21b7e604", server.requests("/mobile/app/setupfriend.php").get(0).bodyText());
        // 0/1 means none sent today out of a limit of one.
        assertEquals("0/1", ((TextView) main.findViewById(R.id.invite_count)).getText().toString());
        assertEquals("수신거부", rowButton(list, 1).getText().toString());
        // Tapping a refused row must open no confirm dialog.
        rowButton(list, 1).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof FriendInviteConfirmDialog);

        rowButton(list, 0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("같이 봐요", ((TextView) confirm.findViewById(R.id.confirm_message)).getText().toString());
        // Send hands the dialog's number and text to SmsManager.
        confirm.findViewById(R.id.btnSend).performClick();
        ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
        assertTrue(AppRun.idleUntil(() -> phone.getLastSentTextMessageParams() != null, 2000));
        ShadowSmsManager.TextSmsParams sms = phone.getLastSentTextMessageParams();
        assertEquals("010-1111-2222", sms.getDestinationAddress());
        assertEquals("같이 봐요", sms.getText());
        // The phone network reports the SMS sent.
        sms.getSentIntent().send(Activity.RESULT_OK);
        assertTrue(AppRun.idleUntil(() -> "초대 문자를 보냈어요".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server report follows the sent result, and the history row stored in the database
        // holds the number.
        assertTrue(server.requests("/mobile/app/sendinvite.php").get(0).query.startsWith("id=friend1&phone=010-1111-2222&skey="));
        assertEquals("010-1111-2222", DatabaseHelper.getInstance(main).getAllInviteHistroy().get(0).phoneNumber);
        // The row then shows a countdown beginning at 23:59:, and the count becomes 1/1.
        assertTrue(AppRun.idleUntil(() -> rowButton(list, 0).getText().toString().startsWith("23:59:")
                && "1/1".equals(((TextView) main.findViewById(R.id.invite_count)).getText().toString()), 6000));
        // One invite out of a limit of one fills the progress bar to 100.
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.invite_progress)).getProgress());   // the day's share of the limit

        // The daily limit is reached.
        rowButton(list, 2).performClick();
        assertEquals("오늘은 더 이상 보낼수 없어요 ^^;", ShadowToast.getTextOfLatestToast());

        // Leaving the screen stops its refresh.
        main.switchContent(main.mMainFragment);
        // The fragment must be detached before the observer is added, so any later refresh can
        // only come from work it left running.
        assertTrue(AppRun.idleUntil(() -> !invite.isAdded(), 2000));
        int[] refreshes = {0};
        // Counts every data set change the adapter reports during the three seconds that follow.
        invite.mFriendAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        assertFalse(AppRun.idleUntil(() -> refreshes[0] > 0, 3000));

        // A new database version makes the history table again.
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // Upgrading from version 1 to 2 recreates the history table, dropping the row written
        // above.
        db.onUpgrade(db.open(), 1, 2);
        assertTrue(db.getAllInviteHistroy().isEmpty());
    }

    @Test
    public void confirmDialogCountsOnlySendAndShowsTheMessageGiven() {
        FriendInviteConfirmDialog dialog = new FriendInviteConfirmDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        // Backing out of the dialog must not count as a send.
        dialog.onBackPressed();
        assertFalse(dialog.mbSendOk);
        // Show puts the given message into confirm_message.
        dialog.Show("같이 봐요", "010-1111-2222");
        assertEquals("같이 봐요", ((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());
    }
}
