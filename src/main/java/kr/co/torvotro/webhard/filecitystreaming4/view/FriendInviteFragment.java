/*
 * Lists the device's mobile-number contacts, each with an invite button, and sends an invitation
 * SMS once the user confirms it in a dialog. At start a background task reads the contacts and
 * fetches the invite settings from the server: the daily limit, the count sent so far, the retry
 * days, the message text and a refusal list. Earlier invites are then loaded from the local
 * database into mInviteList, and the adapter is filled. A timer posts to a main-thread handler so
 * the rows redraw their countdowns. A successful SMS_SENT broadcast stores the invite locally,
 * marks it in mInviteList and reports it to the server, whose reply updates the count.
 */
package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.CommonUtils;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;
import kr.co.torvotro.webhard.filecitystreaming4.model.DatabaseHelper;
import kr.co.torvotro.webhard.filecitystreaming4.model.GlobalData;
import kr.co.torvotro.webhard.host.RestHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendInviteFragment extends Fragment {
    private static final String TAG = "FrientInviteFragment";
    /**
     * The server's "result" value for success, checked in both the setup request and the
     * completion report.
     */
    private static final String APP_SUCCESS = "0";
    /**
     * Request code matched in onActivityResult.
     */
    private static final int INVITE_SMS_ACTIVITY = 100;
    /**
     * Gets the ids of the back and home buttons; mClickListener calls it without a null check, so
     * it must be set before either button is tapped.
     */
    private OnButtonCallback mButtonClickCallback = null;
    private View mView = null;
    /**
     * Written by the list's touch listener on the UI thread and read by the timer thread, which
     * skips a refresh while it is true.
     */
    private boolean bTouched = false;
    /**
     * The timer thread cannot touch views, so it sends messages here; the Handler is created on
     * the main thread and so handles them there.
     */
    private ViewHandler viewHandler = null;
    /**
     * Both receivers are created in onResume and unregistered in onPause, so they exist only while
     * the fragment is resumed.
     */
    protected BroadcastReceiver smsSentReceiver;
    protected BroadcastReceiver smsDeliveredReceiver;
    protected FriendAdapter mFriendAdapter = null;
    protected ListView mContactListView = null;
    private MyProgressDialog mDialog = null;
    /**
     * Maps a contact's formatted phone number to its last invite, whose regDate is a millisecond
     * string. It is concurrent because InviteCompleteProc writes it from a background thread while
     * getView reads and removes entries on the UI thread.
     */
    protected ConcurrentHashMap<String, DatabaseHelper.InviteData> mInviteList = new ConcurrentHashMap<String, DatabaseHelper.InviteData>();
    protected HashMap<String, String> mRefuseList = new HashMap<String, String>();
    private FriendInviteConfirmDialog mInviteConfirmDialog = null;
    private TextView InviteCount = null;
    private ProgressBar InviteProgressBar = null;
    private Timer timer = null;
    /**
     * Filled by RequestInviteInfo on a background thread and read on the UI thread by the adapter,
     * the click handler and refreshGridView; until the request succeeds its counts stay 0.
     */
    private InviteSetupInfo mInviteSetupInfo = new InviteSetupInfo();

    public void setButtonClickCallback(OnButtonCallback callback) {
        this.mButtonClickCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in mView because later methods use its context for toasts, dialogs, the database
        // and the content resolver.
        mView = inflater.inflate(R.layout.friend_invite_fragment,null);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mView is already inflated here.
        mContactListView = mView.findViewById(R.id.girdFriendList);
        InviteProgressBar = mView.findViewById(R.id.invite_progress);

        InviteCount = mView.findViewById(R.id.invite_count);
        ImageView bBackBtn = mView.findViewById(R.id.btn_back);
        ImageView bHomeBtn = mView.findViewById(R.id.btn_home);
        bBackBtn.setOnClickListener(mClickListener);
        bHomeBtn.setOnClickListener(mClickListener);

        mContactListView.setDivider(null);
        // The adapter must exist before InitProc runs, since that task's onPostExecute fills it.
        mFriendAdapter = new FriendAdapter(getActivity());
        mContactListView.setAdapter(mFriendAdapter);

        viewHandler = new ViewHandler(this);

        // 목록을 터치하는 동안에는 주기적인 화면 갱신을 멈춘다.
        mContactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE set the flag and UP clears it; CANCEL leaves the flag as it was.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e(TAG,"List Touched!!!!!");
                        bTouched = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.e(TAG,"List Touched!!!!!");
                        bTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        bTouched = false;
                        Log.e(TAG,"List Released!!!!!");
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // clicks normally.
                return false;
            }
        });

        // Starts the asynchronous load; the list and adapter set up above must be ready before its
        // onPostExecute runs.
        InitProc();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Also created here, so a handler exists even before onActivityCreated builds its own.
        viewHandler = new ViewHandler(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"OnStart.....");
        // Runs on the Timer's own thread, so it only sends a message and leaves the redraw to the
        // handler.
        TimerTask timerTask     = new TimerTask(){
            public void run(){
                try {
                    if(bTouched == false) {
                        // The message's what value is not read; any message makes the handler
                        // refresh.
                        viewHandler.sendEmptyMessage(0);
                    }
                }catch (Exception e) {e.printStackTrace();}
            }
        };
        // The first refresh comes after 3 s and then every 2 s, which keeps the countdown labels
        // on the invite buttons ticking. onStop cancels the timer, so each start takes a new one.
        timer = new Timer();
        timer.schedule(timerTask,3000, 2000);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // A cancelled Timer cannot be reused, which is why onStart builds a fresh one.
        timer.cancel();
    }

    /**
     * Redraws every row and updates the "sent/limit" label and the progress bar from
     * mInviteSetupInfo. Both catch blocks swallow failures, so a tick that runs before the views
     * exist does nothing.
     */
    public void refreshGridView() {
        try {
            mFriendAdapter.notifyDataSetChanged();
            int progress = 0;
            String count = String.valueOf(mInviteSetupInfo.this_count) + "/" + String.valueOf(mInviteSetupInfo.oneday_count);
            InviteCount.setText(count);
            // With this_count 3 and oneday_count 10 this gives 0.3 × 100 = 30. Before the settings
            // arrive both counts are 0, 0/0 is NaN, and the int cast turns that into 0.
            progress = (int)((double)mInviteSetupInfo.this_count / (double)mInviteSetupInfo.oneday_count * 100);
            try {
                InviteProgressBar.setProgress(progress);
            }catch (Exception e) {}
        }catch (Exception e) {}
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Gets the result of SendInviteMessage's sent intent. Only RESULT_OK starts the completion
        // steps, using the number carried in the "phonenumber" extra. The four listed SMS errors
        // each show a failure toast, and any other code is ignored.
        smsSentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        String phoneNumber = intent.getStringExtra("phonenumber");
                        InviteCompleteProc(phoneNumber);
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(mView.getContext(), "친구 초대 실패(GENERIC FAILURE)", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(mView.getContext(), "친구 초대 실패 (RADIO_OFF)", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(mView.getContext(), "친구 초대 실패(NULL PDU)", Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(mView.getContext(), "친구 초대 실패(NO SERVICE)", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Both delivery results are accepted and nothing is done for either.
        smsDeliveredReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        break;
                    case Activity.RESULT_CANCELED:
                        break;
                }
            }
        };

        // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app; SendInviteMessage sets this
        // package on its intents so they reach these receivers.
        ContextCompat.registerReceiver(getActivity(), smsSentReceiver, new IntentFilter("SMS_SENT"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume always runs before onPause, so both receivers registered there are still
        // registered here.
        getActivity().unregisterReceiver(smsSentReceiver);
        getActivity().unregisterReceiver(smsDeliveredReceiver);
    }

    /**
     * Always returns true; the work finishes later in the AsyncTask.
     */
    private boolean InitProc() {
        new AsyncTask<Void,Integer,ArrayList<FriendItem>>() {

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected ArrayList<FriendItem> doInBackground(Void... voids) {
                ArrayList<FriendItem> array = new ArrayList<FriendItem>();
                // Both calls block, one on the contacts provider and one on the network, so they
                // run in the background. RequestInviteInfo's result is dropped; on failure the
                // settings keep their earlier or default values.
                array = getContactList();
                RequestInviteInfo();
                return array;
            }

            @Override
            protected void onPostExecute(ArrayList<FriendItem> array) {
                // Order matters. The label is drawn from the new settings, then the stored invites
                // go into mInviteList before the contacts are added, so the first render already
                // shows countdowns.
                refreshGridView();
                refreshInviteHistroyFromDB();
                refreshContactList(array);
                hideLoading();
            }
        }.execute();
        return true;
    }

    //
    // 서버에 친구 초대 설정 정보를 요청한다.
    //
    public boolean RequestInviteInfo() {
        // Posts the login id and the device id, then copies the reply into mInviteSetupInfo.
        // Returns false on any exception, including a missing key or a count that is not a number;
        // fields parsed before the failure stay set.
        String host = FCApplication.getHttpDomian();
        GlobalData globalData = GlobalData.getInstance();
        String log_id = globalData.mCookieParser.getValue("log_id");
        String sAndroid = globalData.mAndroidId;
        // If no device id is cached, it reads ANDROID_ID, calls GlobalData.initInstance and stores
        // the id on the instance obtained after that call.
        if(CommonUtils.isEmpty(sAndroid) == true) {
            sAndroid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            GlobalData.initInstance();
            GlobalData.getInstance().mAndroidId = sAndroid;
        }
        String url = host + "mobile/app/setupfriend.php";
        ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
        postData.add(new BasicNameValuePair("id",log_id));
        postData.add(new BasicNameValuePair("android",sAndroid));
        try {
            String resultString = RestHttpClient.executeHttpPost(url, postData);
            JSONObject resultObject = new JSONObject(resultString);
            String resultData = resultObject.getString("result");
            if (resultData.equals(APP_SUCCESS) == true) {
                mInviteSetupInfo.bSuccess = true;
                mInviteSetupInfo.sKey = resultObject.getString("skey");
                // Counts arrive as strings and are parsed with Integer.valueOf, so a non-numeric
                // value throws and lands in the catch.
                mInviteSetupInfo.oneday_count = Integer.valueOf(resultObject.getString("oneday_count"));
                mInviteSetupInfo.retry_day = Integer.valueOf(resultObject.getString("retry_day"));
                mInviteSetupInfo.this_count = Integer.valueOf(resultObject.getString("this_count"));
                mInviteSetupInfo.sms_message = CommonUtils.getURLDecode(resultObject.getString("sms_message"));
                mInviteSetupInfo.sms_url = CommonUtils.getURLDecode(resultObject.getString("sms_url"));
                // "1" means the completion report must include the invited phone number; any other
                // value leaves it out.
                if (resultObject.getString("result_phoner").equals("1") == true) {
                    mInviteSetupInfo.use_result_phone_number = true;
                } else {
                    mInviteSetupInfo.use_result_phone_number = false;
                }
                // refuse_list is itself a JSON string holding an array of objects with a "phone"
                // field. The adapter checks these numbers with containsKey against its formatted
                // numbers, so only exact matches such as "010-1234-5678" mark a row as refused.
                String refuselist = resultObject.getString("refuse_list");
                if (CommonUtils.isEmpty(refuselist) == false) {
                    JSONArray jsonArray = new JSONArray(refuselist);
                    // Entries are only added and never cleared, so numbers from an earlier call
                    // stay in the map.
                    for (int i =0;i < jsonArray.length();++i) {
                        JSONObject refused = jsonArray.getJSONObject(i);
                        String number = refused.getString("phone");
                        mInviteSetupInfo.refuse_list.put(number,number);
                    }
                }
            } else {
                // On a non-success result only lastMessage is set; the counts and key keep their
                // previous values.
                mInviteSetupInfo.bSuccess = false;
                mInviteSetupInfo.lastMessage = CommonUtils.getURLDecode(resultObject.getString("message"));
            }
        }catch (Exception e) {
            System.out.println(e.toString());
            return false;
        }
        return true;
    }

    //
    // 서버에 초대 완료 정보를 전달하고, 결과 메시지를 받아옴
    //
    public String InviteCompleteInfo(String phoneNumber, String sKey) {
        String log_id = new String();
        String url = new String();
        String sMessage = new String();
        GlobalData globalData = GlobalData.getInstance();
        String host = FCApplication.getHttpDomian();
        log_id = globalData.mCookieParser.getValue("log_id");
        // The phone number is sent only when the setup reply asked for it with result_phoner "1".
        if (mInviteSetupInfo.use_result_phone_number == true) {
            url = host + "mobile/app/sendinvite.php?id=" + log_id + "&phone=" + phoneNumber + "&skey="+sKey;
        }
        else {
            url = host + "mobile/app/sendinvite.php?id=" + log_id + "&skey="+sKey;
        }
        try {
            String resultString = RestHttpClient.executeHttpGet(url);
            System.out.println(resultString.toString());
            JSONObject resultObject = new JSONObject(resultString);
            String resultData = resultObject.getString("result");
            if (resultData.equals(APP_SUCCESS) == true) {
                // The new count comes from the server, so the next timer refresh shows it in the
                // label and the progress bar.
                mInviteSetupInfo.this_count = Integer.valueOf(resultObject.getString("this_count"));
                sMessage = CommonUtils.getURLDecode(resultObject.getString("message"));
            } else {
                sMessage = CommonUtils.getURLDecode(resultObject.getString("message"));
            }
        }catch (Exception e) {
            System.out.println(e.toString());
            return "죄송합니다. 알수 없는 문제가 발생 하였습니다.";
        }
        return sMessage;
    }

    /**
     * Copies every stored invite into mInviteList keyed by phone number; if a number appears more
     * than once, the later record replaces the earlier one. Any database error is ignored.
     */
    private void refreshInviteHistroyFromDB()
    {
        try {
            ArrayList<DatabaseHelper.InviteData> inviteHistory = DatabaseHelper.getInstance(mView.getContext()).getAllInviteHistroy();
            for (int i = 0; i < inviteHistory.size(); ++i) {
                Log.e(TAG,"InviteHistory phone ->" + inviteHistory.get(i).phoneNumber + " SendTime -> " + inviteHistory.get(i).regDate);
                mInviteList.put(inviteHistory.get(i).phoneNumber,inviteHistory.get(i));
            }
        } catch (Exception e) {}
    }
    private void refreshContactList(ArrayList<FriendItem> array)
    {
        // The adapter is cleared only when the new list has rows, so an empty result keeps
        // whatever was shown before.
        if (array.size() > 0) {
            mFriendAdapter.clear();
        }

        try {
            for (int i =0; i < array.size(); ++i) {
                mFriendAdapter.add(array.get(i));
            }
            mFriendAdapter.notifyDataSetChanged();
        }catch (Exception e) {}
    }
    /**
     * Runs after a successful send. In the background it saves the number to the database, puts an
     * entry with the current time in mInviteList so the row starts its countdown, then reports to
     * the server. The default message is shown only if a step before the server call throws, since
     * InviteCompleteInfo catches its own errors.
     */
    private void InviteCompleteProc(String phoneNumber) {
        new AsyncTask<Void,Integer, String>() {
            String sResultMessage = "죄송합니다. 고객 센터에 문의해 주세요 T.T";
            String sPointMessage = "포인트 적립 완료";

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    DatabaseHelper helper = DatabaseHelper.getInstance(getActivity().getApplicationContext());
                    helper.insertInviteFriend(phoneNumber);
                    long nSendTime = System.currentTimeMillis();
                    String nowTime = String.valueOf(nSendTime);
                    DatabaseHelper.InviteData inviteData = new DatabaseHelper.InviteData(phoneNumber,nowTime);
                    // The entry is added before the server call, so the countdown appears even if
                    // the report fails.
                    mInviteList.put(phoneNumber,inviteData);
                    sResultMessage = InviteCompleteInfo(phoneNumber,mInviteSetupInfo.sKey);
                } catch (Exception e) {}
                return sResultMessage;
            }

            @Override
            protected void onPostExecute(String message) {
                hideLoading();
                Toast.makeText(mView.getContext(), message, Toast.LENGTH_LONG).show();
            }
        }.execute();
    }
    //
    // 사용자 친구 초대정보를 보여줌
    //
    public void showInviteDialog(String phoneNumber, String MessageString) {
        // A new dialog is built on each call, replacing the reference to the old one.
        try {
            if (mInviteConfirmDialog != null) {
                mInviteConfirmDialog = null;
            }
            mInviteConfirmDialog = new FriendInviteConfirmDialog(getActivity());
            mInviteConfirmDialog.mActivity = getActivity();
            mInviteConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface Iface) {
                    FriendInviteConfirmDialog dialog = (FriendInviteConfirmDialog) Iface;
                    // On dismiss the SMS is sent only if the dialog set mbSendOk. It uses the
                    // number and text held by the dialog, not this method's arguments.
                    if (dialog.mbSendOk == true) {
                        SendInviteMessage(dialog.mPhoneNumber, dialog.mSMSMessage);
                    }
                }
            });
            mInviteConfirmDialog.Show(MessageString, phoneNumber);
        }catch (Exception e) {}
    }

    //
    // 초대메시지를 발송함
    //
    private void SendInviteMessage(String phoneNumber, String message) {
        // The "phonenumber" extra on the sent intent tells smsSentReceiver which contact to
        // record. Both PendingIntents use request code 0 with FLAG_UPDATE_CURRENT, so a new send
        // with the same action replaces the extras of one still pending. FLAG_IMMUTABLE stops the
        // receiver of the PendingIntent from changing them.
        SmsManager sm = SmsManager.getDefault();
        Intent sentIntent = new Intent("SMS_SENT");
        sentIntent.setPackage(mView.getContext().getPackageName());
        sentIntent.putExtra("phonenumber",phoneNumber);
        Intent deliveryIntent = new Intent("SMS_DELIVERED");
        deliveryIntent.setPackage(mView.getContext().getPackageName());
        sentIntent.putExtra("phonenumber",phoneNumber);
        sm.sendTextMessage(phoneNumber, null, message,
                PendingIntent.getBroadcast(mView.getContext(), 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                PendingIntent.getBroadcast(mView.getContext(), 0, deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String phoneNumber = new String();
        switch (requestCode) {
            case INVITE_SMS_ACTIVITY:
                if (resultCode == Activity.RESULT_OK) {
                    phoneNumber = data.getStringExtra("phonenumber");
                    DatabaseHelper helper = DatabaseHelper.getInstance(mView.getContext());

                    Toast.makeText(mView.getContext(),phoneNumber, Toast.LENGTH_LONG).show();
                }
        }
    }

    //
    // 연락처에서 휴대폰 번호를 가진 친구 목록을 가져옴
    //
    private ArrayList<FriendItem> getContactList() {

        // Reads one row per phone entry, sorted by display name, so a contact with several mobile
        // numbers gives one item per number. managedQuery ties the cursor to the activity's
        // lifecycle.
        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String phoneNumberProjection[] = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        Cursor cursor = getActivity().managedQuery(phoneUri,
                phoneNumberProjection, null, null, "display_name COLLATE LOCALIZED ASC");
        ArrayList<FriendItem> array = new ArrayList<FriendItem>();
        if (cursor.moveToFirst()) {
            do {
                String phoneNumber = cursor.getString(1);
                // Only dashes are removed; spaces, parentheses or a leading "+" stay in the
                // string, and the prefix check below then rejects most such numbers.
                phoneNumber = phoneNumber.replaceAll("-","");
                // Ten digits are split 3-3-4, so "0111234567" becomes "011-123-4567". Any other
                // length over 8 is split 3-4-rest, so "01012345678" becomes "010-1234-5678".
                if (phoneNumber.length() == 10) {
                    String prefix, middle, last;
                    prefix = phoneNumber.substring(0,3);
                    middle = phoneNumber.substring(3,6);
                    last = phoneNumber.substring(6);
                    phoneNumber = prefix + "-" + middle + "-" + last;
                } else if (phoneNumber.length() > 8) {
                    String prefix, middle, last;
                    prefix = phoneNumber.substring(0,3);
                    middle = phoneNumber.substring(3,7);
                    last = phoneNumber.substring(7);
                    phoneNumber = prefix + "-" + middle + "-" + last;
                }

                // Keeps only numbers that start with one of the listed mobile prefixes. A number
                // of 8 characters or fewer is left unformatted and dropped.
                if (phoneNumber.length() > 8) {
                    String sPrefix = phoneNumber.substring(0, 3);
                    if (sPrefix.equals("010") || sPrefix.equals("011") || sPrefix.equals("016") || sPrefix.equals("017") || sPrefix.equals("018") || sPrefix.equals("019")) {
                        FriendItem item = new FriendItem();
                        // The contact id goes into photoId, and getView passes it to
                        // openContactPhoto as the contact id.
                        item.photoId = cursor.getLong(0);
                        item.phone = phoneNumber;
                        item.name = cursor.getString(2);
                        array.add(item);
                    }
                }
            } while(cursor.moveToNext());
        }
        return array;
    }

    /**
     * Builds the contact's URI from its id and decodes the photo stream the provider returns.
     * Returns null if the contact has no photo or decoding runs out of memory.
     */
    public Bitmap openContactPhoto(long contactId) {
        try {
            Uri contactPhotoUri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, contactId);
            InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(
                    mView.getContext().getContentResolver(), contactPhotoUri);
            if(stream != null)
                return BitmapFactory.decodeStream(stream);
        } catch(OutOfMemoryError e) {
            return null;
        }
        return null;
    }

    /**
     * Decodes the resource again on every call and returns null if memory runs out.
     */
    public Bitmap getBitmapFromResource(int id) {
        try {
            return BitmapFactory.decodeResource(getResources(), id);
        }catch (OutOfMemoryError eML) {
            return null;
        }
    }


    //-----------------------------------------------
    // Contact list item and adapter classes
    //-----------------------------------------------
    private class FriendItem {
        public String phone;
        public long photoId;
        public String name;
        public String photoPath;
        public boolean bSendEnable = true;
        public long nSendTime;
    }

    /**
     * Server settings for invites. this_count is compared with oneday_count as the daily limit,
     * and retry_day is turned into the waiting time shown on the buttons.
     */
    private class InviteSetupInfo {
        public boolean bSuccess;
        public String sKey;
        public int oneday_count;
        public int retry_day;
        public int this_count;
        public String sms_message;
        public String sms_url;
        public boolean use_result_phone_number = false;
        public HashMap<String,String> refuse_list = new HashMap<String,String>();
        public String lastMessage;
    }

    /**
     * Passes 0 as the resource because getView inflates its own row layout.
     */
    public class FriendAdapter extends ArrayAdapter<FriendItem> {
        public FriendAdapter(Context context) {
            super(context, 0);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewListHolder holder = null;
            View view = null;
            final FriendItem item = getItem(position);

            // Reuses recycled rows through the holder stored in the view's tag, so views are
            // looked up only once for each new row.
            if (convertView == null) {
                holder = new ViewListHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.friend_invite_item, null);
                holder.photo = view.findViewById(R.id.friend_pictrue);
                holder.name = view.findViewById(R.id.name);
                holder.button = view.findViewById(R.id.btnInvite);
                view.setTag(holder);
            } else {
                holder = (ViewListHolder)convertView.getTag();
                view = convertView;
            }

            // The button state is chosen in priority order: refused, then still inside the retry
            // window, then ready to invite.
            if (mInviteSetupInfo.refuse_list.containsKey(item.phone) == true) {
                holder.button.setText("수신거부");
                holder.button.setBackgroundResource(R.drawable.invite_refuse_btn);
            } else if (mInviteList.containsKey(item.phone) == true) {
                // 재초대 가능 시각까지 남은 시간을 표시
                DatabaseHelper.InviteData data = mInviteList.get(item.phone);
                long nTime = System.currentTimeMillis() - Long.valueOf(data.regDate);
                // The time left is the retry window minus the time since the invite. With
                // retry_day 1 and 3,661,000 ms elapsed, 86,400,000 − 3,661,000 = 82,739,000 ms,
                // which shows as "22:58:59". Hours are not wrapped at 24, so longer windows show
                // values such as "71:…".
                long nLastTime = mInviteSetupInfo.retry_day * 24L * 60 * 60 * 1000 - nTime;
                if (nLastTime > 0) {
                    long nSeconds = (nLastTime / 1000) % 60;
                    long nMinute = (nLastTime / (1000 * 60)) % 60;
                    long nHour = (nLastTime / (1000 * 60 * 60));
                    String s = String.format("%02d:%02d:%02d", nHour,nMinute,nSeconds);
                    holder.button.setText(s);
                    holder.button.setBackgroundResource(R.drawable.invite_time_btn);
                    holder.button.setTextColor(Color.parseColor("#4b4b4b"));
                } else {
                    // An expired entry is removed here, so the row becomes invitable again on this
                    // or the next redraw.
                    mInviteList.remove(item.phone);
                    holder.button.setBackgroundResource(R.drawable.invite_btn);
                    holder.button.setTextColor(Color.parseColor("#ffffff"));
                    holder.button.setText("초대하기");
                }
            } else {
                holder.button.setBackgroundResource(R.drawable.invite_btn);
                holder.button.setTextColor(Color.parseColor("#ffffff"));
                holder.button.setText("초대하기");
            }


            // A new listener is set on each bind so it holds the row's current item. The daily
            // limit is checked first; a refused number does nothing, a number still waiting gets a
            // toast, and any other opens the confirmation dialog.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInviteSetupInfo.oneday_count <= mInviteSetupInfo.this_count) {
                        Toast.makeText(mView.getContext(),"오늘은 더 이상 보낼수 없어요 ^^;", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (mInviteSetupInfo.refuse_list.containsKey(item.phone) == false) {
                        if (mInviteList.containsKey(item.phone) == false) {
                            showInviteDialog(item.phone, mInviteSetupInfo.sms_message);
                        } else {
                            Toast.makeText(mView.getContext(),"지금은 보낼수 없어요 T.T",Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

            // Contact photos are decoded on the UI thread each time a row is bound; ids of 0 or
            // below use the default image.
            if (item.photoId > 0) {
                Bitmap photo = openContactPhoto(item.photoId);
                if (photo != null) {
                    holder.photo.setImageBitmap(photo);
                } else {
                    holder.photo.setImageBitmap(getBitmapFromResource(R.drawable.default_img));
                }

            } else {
                holder.photo.setImageBitmap(getBitmapFromResource(R.drawable.default_img));
            }


            String name = item.name;
            // A name longer than 20 characters keeps its first 19 and adds "...", so a
            // 25-character name is shown as 22 characters.
            if (name.length() > 20)
                name = name.substring(0, 19) + "...";
            holder.name.setText(name);

            return view;
        }
        private class ViewListHolder {
            ImageView photo;
            TextView name;
            TextView phone;
            Button button;
        }
    }

    /**
     * Back and home both pass their view id to mButtonClickCallback; this fragment decides nothing
     * about navigation itself.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                case R.id.btn_home:
                    mButtonClickCallback.OnButtonClick(v.getId());
                    break;
            }

        }

    };
    public void showLoading()
    {
        // Each call replaces mDialog, so hideLoading dismisses only the dialog shown last.
        mDialog = MyProgressDialog.show(mView.getContext(), "", "Loading", true, true, null);
    }

    public void hideLoading()
    {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Static, and it holds the fragment through a WeakReference, so queued messages do not keep
     * the fragment alive. Every message calls refreshGridView, whatever its what value.
     */
    public static class ViewHandler extends Handler{
        private final WeakReference<FriendInviteFragment> mFragment;
        public  ViewHandler(FriendInviteFragment fragment) {
            mFragment = new WeakReference<FriendInviteFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            mFragment.get().refreshGridView();

        }
    }
}
