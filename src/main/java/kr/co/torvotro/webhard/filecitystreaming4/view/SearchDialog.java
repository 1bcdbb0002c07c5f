package kr.co.torvotro.webhard.filecitystreaming4.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.co.torvotro.webhard.filecitystreaming4.R;

/**
 * 검색 다이얼로그
 */
public class SearchDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * The TAG.
     */
    private static String TAG = "SearchDialog";
    /**
     * The M context.
     */
    private   Context mContext;
    /**
     * The M edit keyword.
     */
    private EditText mEditKeyword;     // 검색어 입력 EditText
    /**
     * The M voice recognition.
     */
    public boolean mVoiceRecognition = false;   // 음성인식으로 팝업창을 닫았는지 플래그
    /**
     * The M activity.
     */
    public Activity mActivity;
    /**
     * The M fragment.
     */
    public Fragment mFragment;

    /**
     * The M search keyword.
     */
    public String mSearchKeyword;

    /**
     * Instantiates a new Search dialog.
     *
     * @param context the context
     */
    public SearchDialog(Context context) {
        // The translucent theme lets the dim set in onCreate show through.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mContext = context;
    }

    /**
     * Gets context 2.
     *
     * @return the context 2
     */
    public  Context getContext2()
    {
        return this.mContext;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window attributes outright. A dimAmount of 0.3 darkens
        // the screen behind the dialog by 30%.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.3f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.search_dialog);

        //검색창에 이벤트 부여
        mEditKeyword = findViewById(R.id.editKeyword);

        //검색버튼에 이벤트 부여
        ImageView btnSearch = findViewById(R.id.btn_search);

        mEditKeyword.setOnEditorActionListener(SearchDialog.this);
        btnSearch.setOnClickListener(this);

        ImageView btnVoice = findViewById(R.id.btn_speech);
        btnVoice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // 팝업창 종료시 어떤 작업을 처리하였는지 구분하기 위해 초기화
        mSearchKeyword = null;

        // After dismiss, a non-null mSearchKeyword means a text search, which may be an empty
        // string. mVoiceRecognition true means voice was chosen. That flag is never reset in this
        // class, so it stays true for later shows.
        switch (v.getId()) {
            case R.id.btn_search:
                mSearchKeyword = mEditKeyword.getText().toString();
                dismiss();
                break;

            case R.id.btn_speech:
                mVoiceRecognition = true;
                dismiss();
                break;
        }
    }

    /**
     * 검색창 Focus 효과를 위한 것(포커스를 얻어올때 자동적으로 키패드가 나타나도록)
     * @param keyword the keyword
     */
    public void show2(String keyword) {

        // onCreate runs during the first show, so mEditKeyword is null until super.show() returns.
        super.show();

        //setFocus / 검색창에 포커싱 되었을때
        mEditKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // 해당 Dialog 의 어느 한 곳이 다른 경로로부터 focus 를 받았을 때,,, 가상키보드를 화면의 하단에 위치 시킨다.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        mEditKeyword.requestFocus(); // show keypad when focus - this!!!....

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles the keyboard, so if it is already visible it is hidden instead.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // keyword must not be null. An empty keyword leaves the field untouched, and a non-empty
        // one puts the cursor after its last character.
        if(keyword.length() > 0) {
            mEditKeyword.setText(keyword);
            mEditKeyword.setSelection(keyword.length());
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // DONE or Enter both submit. Returning false leaves the editor's default handling in
        // place.
        if( actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {//66 엔터
            mSearchKeyword = mEditKeyword.getText().toString();
            dismiss();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This only receives touches that no view inside the dialog consumed. It dismisses with
        // mSearchKeyword unchanged, which is still null unless a search set it earlier.
        System.out.println("TOuch outside the dialog ******************** ");
        dismiss();
        return false;
    }

}
