/*
 * Hosts a comic reader fragment in one of two modes, chosen by the "PARAM_MODE" extra. Browser
 * mode builds the fragment straight from a File. Streaming mode fetches gzip-compressed data over
 * HTTP, unpacks it to a string and builds the fragment from it on the UI thread. setFragment
 * stores the fragment in mComicMainFragment, the non-configuration instance map carries it across
 * recreation, and dispatchKeyEvent sends volume keys to it for page turns. An unknown mode, a
 * failed request, an error status or an exception while building ends the activity.
 */
package kr.co.torvotro.webhard.ebook.comic;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kr.co.torvotro.webhard.misc.OkHttpWebviewCookieHandler;
import kr.co.torvotro.webhard.misc.StringUtilsFC;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.torvotro.webhard.filecitystreaming5.R;

public class ComicRenderActivity extends AppCompatActivity {

    static final String TAG = "ComicRenderActivity";
    /**
     * Set by setFragment or restore. It stays null in streaming mode until the reply has been
     * turned into a fragment, and volume keys keep their normal role until then.
     */
    private ComicReaderFragment mComicMainFragment;

    /**
     * Base address for streaming requests; createStreamingFragment appends the bbs_no and pid
     * query parameters.
     */
    public static final String URL_COMIC_DATA_REQUEST = "http://renew.comics.example/mmsv/cartoon_list.php";

    private boolean  IsVolumeKeyMovePage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null state means a fresh launch, so the mode and parameters are read from the launch
        // intent.
        if(savedInstanceState == null){
            setContentView(R.layout.activity_comic_render);
            setSupportActionBar((Toolbar)findViewById(R.id.toolbar_reader));

            Bundle bundle = getIntent().getExtras();
            // A missing mode comes back as null, matches neither branch and ends the activity.
            ComicReaderFragment.Mode mode = (ComicReaderFragment.Mode) bundle.getSerializable("PARAM_MODE");

            if(mode== ComicReaderFragment.Mode.MODE_BROWSER){
                File handle=(File) bundle.getSerializable("PARAM_HANDLER");
                Fragment fragment = ComicReaderFragment.create(handle);
                this.setFragment(fragment);

                ActionBar actionBar = getSupportActionBar();
                if (null != actionBar){
                    actionBar.setDisplayHomeAsUpEnabled(true);      // Activity title bar 에서 Up Navigation 표시 (상위 depth 로 이동 표시 화살표 설정)
                }
            }else if(mode == ComicReaderFragment.Mode.MODE_STREAMING){
                // The progress bar stays visible until the streaming reply replaces the layout and
                // hides it.
                findViewById(R.id.comic_init_progressbar).setVisibility(View.VISIBLE);
                this.createStreamingFragment(bundle);
            }else{
                finish();
            }
        }else{
            // After a configuration change the fragment reference comes from the retained map, not
            // from the intent. The fragment manager re-attaches the fragment itself. Only when the
            // streaming reply had not come yet is there none, and the data is requested again.
            this.restore();
            setContentView(R.layout.activity_comic_render);
            setSupportActionBar((Toolbar)findViewById(R.id.toolbar_reader));
            ActionBar actionBar = getSupportActionBar();
            if (null != actionBar){
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame_reader) == null) {
                findViewById(R.id.comic_init_progressbar).setVisibility(View.VISIBLE);
                // The request parameters come from the launch intent, because the saved state
                // holds none of them.
                this.createStreamingFragment(getIntent().getExtras());
            }

        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The key must match the one restore reads, or the fragment reference is lost on
        // recreation.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("mComicMainFragment", mComicMainFragment);
        return data;
    }

    private void restore(){
        // Returns null when nothing was retained, and the field then stays null.
        Object object = getLastCustomNonConfigurationInstance();
        if( object != null){
            HashMap<String, Object> data = (HashMap<String, Object>)object;
            mComicMainFragment = (ComicReaderFragment) data.get("mComicMainFragment");
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int nCode = event.getKeyCode();
        switch (nCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys turn pages only when the reader fragment consumes them. Otherwise
                // normal volume handling runs, and also while the streaming fragment is still
                // loading. Only the key down turns a page, so one press turns one page.
                return (this.mComicMainFragment != null && event.getAction() == KeyEvent.ACTION_DOWN && this.mComicMainFragment.volumeKeyEvent(nCode)) || super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    //스트리밍 모드: 서버에서 만화 데이터를 받아 와서 Fragment 를 생성
    private  void createStreamingFragment(final Bundle bundle){
        // All four parameters are read as Serializable and cast to String; a missing one is null,
        // and String.format writes it as the text "null".
        final String pid = (String) bundle.getSerializable("PARAM_PID");
        final String bbsIndex = (String) bundle.getSerializable("PARAM_BBSIDX");
        final String title = (String) bundle.getSerializable("PARAM_TITLE");
        final String filename = (String) bundle.getSerializable("PARAM_FILENAME");
        // Connect, write and read each time out after 3000 ms, and a timeout reaches onFailure.
        // Cookies are handled by OkHttpWebviewCookieHandler.
        OkHttpClient.Builder builder = new OkHttpClient
                .Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .cookieJar(new OkHttpWebviewCookieHandler());
        OkHttpClient httpClient = builder.build();

        // For example, bbsIndex "12" and pid "77" give .../cartoon_list.php?bbs_no=12&pid=77.
        String url = String.format("%s?bbs_no=%s&pid=%s", URL_COMIC_DATA_REQUEST, bbsIndex, pid);
        Log.d(TAG, "img Call Url " + url );

        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = httpClient.newCall(request);

        // enqueue runs the request off the main thread, so both callbacks post their view work
        // back to the UI thread with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ComicRenderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A reply for an activity already destroyed (recreated) is dropped.
                        if (ComicRenderActivity.this.isDestroyed()) return;
                        ComicRenderActivity.this.finish();
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read on the worker thread before the status is checked;
                // bytes() reads the body to its end and closes it.
                final byte[] body = response.body().bytes();
                // An error status ends the reader as a failed request does.
                if (!response.isSuccessful()) {
                    // Calling onFailure directly reuses its path, which finishes the activity on
                    // the UI thread.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                ComicRenderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ComicRenderActivity.this.isDestroyed()) return;
                        try {
                            // The layout is inflated anew here, so the toolbar has to be set as
                            // the action bar again before the progress bar is hidden.
                            ComicRenderActivity.this.setContentView(R.layout.activity_comic_render);
                            Toolbar toolbar = ComicRenderActivity.this.findViewById(R.id.toolbar_reader);
                            ComicRenderActivity.this.setSupportActionBar(toolbar);
                            ComicRenderActivity.this.findViewById(R.id.comic_init_progressbar).setVisibility(View.GONE);
                            // The bytes are gunzipped and decoded with the platform default
                            // charset, which on Android is UTF-8.
                            String data = new String(StringUtilsFC.getGZipUncompress(body));
                            ComicReaderFragment fragment = ComicReaderFragment.create(bbsIndex, pid, title, filename, data);
                            ComicRenderActivity.this.setFragment(fragment);
                            ActionBar actionBar = ComicRenderActivity.this.getSupportActionBar();
                            if (null != actionBar) {
                                actionBar.setDisplayHomeAsUpEnabled(true);
                            }
                        }catch (Exception e){

                            // Any error while unpacking or building the fragment closes the reader
                            // rather than leaving the progress bar up.
                            e.printStackTrace();
                            ComicRenderActivity.this.finish();
                        }
                    }
                });

            }
        });

    }


    /**
     * 만화 뷰어 Fragment 를 화면에 표시
     */
    public void setFragment(Fragment fragment){

        // The cast throws ClassCastException for any Fragment that is not a ComicReaderFragment;
        // the reference is stored before the transaction runs, so key events can reach it at once.
        mComicMainFragment = (ComicReaderFragment) fragment;

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // replace removes whatever fragment content_frame_reader held before, so the reader holds
        // only one fragment at a time.
        transaction.replace(R.id.content_frame_reader, fragment);
        // commit only schedules the transaction; the fragment is attached on a later pass of the
        // main thread.
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: ///엑티비티 와 제일 처음 컨테이너 Fragment 와 연결된 그냥 엑티비티 종료
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish runs after the default back handling so that back always closes the reader.
        super.onBackPressed();
        this.finish();
    }
}
