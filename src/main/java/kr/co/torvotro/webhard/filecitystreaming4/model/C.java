/*
 * Collects the app's constants in one place: service and site names and codes, cookie and
 * stored-setting key strings, absolute request URLs, relative page paths, feature flags, timing
 * values, ports and notification identifiers, plus an enum of market platform codes. Nothing here
 * holds state or runs logic. Every field is a static final primitive or String set from a constant
 * expression, so Java inlines its value into each class that reads it; changing a value means
 * recompiling those readers, and code under a false flag can be dropped at compile time.
 */
package kr.co.torvotro.webhard.filecitystreaming4.model;

public class C
{

    public static final String TAG = "samplehard_debug";

    public static final String SERVICE_NAME = "SampleHard";
    public static final String MGRID_SITE_CODE = "YOUR_MGRID_SITE_CODE";
    public static final String MGRID_SITE_NAME = "Demo";

    /**
     * Cookie names are matched case-sensitively, and these mix styles (USER_ID, adult, log_id,
     * LogChk), so any lookup must use the exact string given here.
     */
    public static final String COOKIE_USER_ID = "USER_ID";
    public static final String COOKIE_ADULT = "adult";
    public static final String COOKIE_LOG_ID = "log_id";
    public static final String COOKIE_LOGIN = "LogChk";

    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String SITE_NAME = "샘플하드";
    public static final String KGRID_SITE_CODE = "YOUR_KGRID_SITE_CODE";
    public static final String KGRID_STREAMING_KEY = "YOUR_KGRID_STREAMING_KEY";
    public static final String KGRID_STORAGE_DOMAIN = "storage.example";
    public static final String FCM_TOKEN_KEY = "fcmtokenkey";

    // 현재 시간으로부터 최대 어느 정도를 기간을 설정할 것인가 ?
    public static final int KGRID_EXPIRATION_TIME = 60 * 4;
    /**
     * Pairs with KGRID_STORAGE_DOMAIN as a bare host and port; neither carries a scheme.
     */
    public static final int KGRID_STORAGE_PORT = 18808;

    public  static  final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";

    // 베이스 도메인을 가져오기 위한 URL
    public final static String GET_BASET_DOMAIN_REQ_URL = "http://connect.appservice.example/mmsv/mobile_connect.php";

    public static final String KEY_CAMPAIGN_CODE = " campaigncode";
    public static final String KEY_ROOT_DOMAIN = "torvotro_root_domain";
    public static final String KEY_DOMAIN = "torvotro_domain";
    public static final String KEY_HTTP_PROTOCOL = "torvotro_protocol";

    public static final String KEY_GOOGLE_ADT = "GOOGLE_ADT";

    public static final String DEFAULT_UPDATE_NOTICE_MSG = "샘플하드에서 새로운 버전이 등록되었습니다.";
    public static final String ALERT_USE_NOT_PHONEY_MESSAGE = "현재 기기는 전화 기능을 지원하지 않습니다. \n전화가 되는 기기로 0000-0000 번호로 전화를 하시면 됩니다.";

    // 로그 전송 URL
    public final static String URL_LOG_SEND_TORVOTRO = "http://m.samplehard.example/module/cityplayer_record.php";
    public final static String URL_LOG_SEND_ADS = "http://m.samplehard.example/module/install_record.php";

    // Push 알림 설정을 위한
    public static final String PUSH_SET_KEY = "UsePushMessage";
    // LET 다운로드 허용에 대한 유무
    public static  final String LTE_DOWNLOAD_BLOCK ="isLTEDownloadBlock";
    // 외부 SD 카드 사용 설정을 위한
    public static final String USE_EXT_SD_KEY = "setUseExtSDCard";
    // 둘러보기 설정을 위한
    public static final String SHOW_COACH_MARK_PLAYER = "showCoachMarkPlayer";
    public static  final String PWD_SET_KEY ="setPasswordSetKey";
    public static  final String PWD_PWD_PATTERN_KEY ="setPwdPatternKey";
    // 다음 추천 영상 알림을 위한
    public static final String NEXT_VIDEO_NOTICE_SET_KEY = "setNextVideoNotice";
    public static final String NEXT_RECOMMAND_NOTICE_SET_KEY = "setRecommandVideoNotice";
    // 실시간 태그 및 검색어 목록 key
    public static final String REALTIME_TAG_LIST_KEY = "RealtimeTagList";
    public static final String REALTIME_SEARCH_WORD_LIST_KEY = "RealtimeSearchList";

    public static final int SHOW_OPEN_NEXT_HIDE_TIME = 5 * 1000;
    /**
     * 뒤로가기 버튼 클릭시 두번 클릭을 제한하기 위한 시간
     */
    public static final long FINSH_INTERVAL_TIME = 2000;
    /**
     * 볼륨 버튼으로 만화 디테일 화면에서 다음 화로 넘길 때 중복에 의한 스킵을 피하기 위한 시간값
     */
    public static final long VOLUME_KEY_COMIC_MIN_INTERVAL_TIME = 500;


    /******************       Request URL      ***********************/

    // 만화 데이터를 가져오기 위한 URL
    public static final String URL_COMIC_DATA_REQUEST = "http://renew.samplehard.example/mmsv/cartoon_list.php";

    // 앱 버전 및 업데이트 링크 정보. 점검 정보 요청 URL
    public final static String URL_APP_VERSION = "http://webfile.appservice.example/app/samplehard/mtos/version.json";
    /**
     * Same location as URL_APP_VERSION; only the file name differs.
     */
    public  final static  String  URL_APP_VERSION_EX = "http://webfile.appservice.example/app/samplehard/mtos/android_version.json";
    public final static String URL_APP_UPDATE_NOTICE = "http://webfile.appservice.example/app/samplehard/mtos/android_update_notice.json";

    public final static String URL_MAIN_PATH = "";

    /**
     * From here the page paths are relative, with no scheme or host, so each becomes a usable
     * address only after being appended to a base; URL_REALTIME_SEARCH_WORD is the one absolute
     * address in this group.
     */
    public final static String URL_MY_PAGE = "main.php?fm=mypage&pm=main";
    public final static String URL_MY_ZZIM = "main.php?fm=mypage&pm=bookmark";
    public final static String URL_MY_LIST = "main.php?fm=mypage&pm=buy";
    /**
     * Everything after '#' is a fragment, which is not sent in the HTTP request, so tab values in
     * paths like this one and URL_MYPAGE are read by the loaded page, not by the server.
     */
    public final static String URL_BUY_LIST_PAGE = "mypage/#tab=2&tab2=1";
    public final static String URL_VIDEO_LIST = "main.php?fm=board&pm=board_list&cateCode=BD_EC";
    public final static String URL_ANI_LIST = "main.php?fm=board&pm=board_list&cateCode=BD_AN";
    public final static String URL_DRAMA_LIST = "main.php?fm=board&pm=board_list&cateCode=BD_DM&cateCode2=BD_DM_04";
    public final static String URL_ADULT_LIST = "main.php?fm=board&pm=board_list&cateCode=BD_AD";
    public final static String URL_ALL_LIST = "main.php";
    public final static String URL_POINT_MGR = "main.php?fm=mypage&pm=point";
    public final static String URL_POINT = "main.php?fm=charge&pm=new_point";
    public final static String URL_MOVIE_LIST = "main.php?fm=board&pm=board_list&cateCode=BD_MV";
    public final static String URL_HOT_30 = "main.php?fm=board&pm=board_list&cateCode=BD_ES&cateCode2=BD_ES_01";
    public final static String URL_EVENT = "main.php?fm=event&pm=event_list";
    public final static String URL_MYPAGE = "mypage/#tab=1";
    public final static String URL_QNA = "main.php?fm=mypage&pm=counsel";
    /**
     * These three end with an empty parameter, so the term is concatenated directly: URL_SEARCH
     * plus "abc" gives main.php?fm=board&pm=board_list&keyword=abc. A term containing &, # or
     * spaces must be URL-encoded first, or it splits the query or starts a fragment.
     */
    public final static String URL_TAG_WORD = "contents/#&s_type=hash&s_value=";
    public final static String URL_SEARCH_WORD = "contents/#&s_type=title&s_value=";
    public final static String URL_SEARCH = "main.php?fm=board&pm=board_list&keyword=";
    public final static String URL_REALTIME_SEARCH_WORD = "https://www.samplehard.example/module/tab_widget.php";
    public final static String URL_PAYMENT_REPORT_REQUEST = "pay/return/onestore_pay_ok.php";
    public final static String URL_WIDGET_GUIDE_EVENT = "event/#tab=0&event=201808_widget_guide%5E2018";

    // 서비스 서버 주소
    public final static String URL_FCM_REGISTER = "http://connect.appservice.example/mmsv/app_gcm_register.php";

    public  static final  boolean ONESTORE_DEVELOPMENT_MODE = false;

    public  static final boolean IS_DEBUG_WEB_URL = false;

    public final static int RESULT_HOME = 200;

    // URL 출력해서 확인
    public static final boolean URL_DEBUG_TEXT = false;

    public static final boolean DEBUG_PLAYER_WEB_URL = false;
    // 플레이어 디버깅 디버깅용
    public static final String DEBUG_WEB_URL = "http://apptest.samplehard.example/old/exo_json.html";

    // WebView setWebContentsDebuggingEnabled
    public static final boolean APP_WEBVIEW_DEBUG = true;
    public static final boolean APP_PLAYER_GUIIDE_RUN = true;
    public static final boolean DMS_ON = true;
    /**
     * Three fixed port numbers, all different from one another and from KGRID_STORAGE_PORT.
     */
    public final static int DMS_PORT = 8192;
    public final static int STREAMING_GRID_PORT = 43676;
    public final static int STREAMING_SUBTITLE_PORT = 43675;
    public static final String INTEGRATION_STORAGE = "integrationstorage";
    public static final boolean DMC_ON = false;
    // 프리 로딩 URL
    public final static String URL_PLAYER_WEBVIEW_PRELOAD = "contents/app_blank.html";
    // 플레이어 가로 배치
    public final static String URL_PLAYER_WEBVIEW_HORIZONTAL = "contents/app_horizontal_2019.html";
    // 플레이어 세로 배치
    public final static String URL_PLAYER_WEBVIEW_VERTICAL = "contents/app_vertical_2019.html";
    // 내부 플레이어로 재생 또는 외부 플레이어로 재생 여부
    public static final String INNSER_PLAYER_SET_KEY = "UseInnerPlayer";

    public final static String GET_PRE_MEMORYS_CHECK_URL = "module/app_play_list.php";
    // 만화 화면 보기 중 볼륨 키로 다음 만화 화면보기가 가능한지 안한지
    public static final String COMIC_VOLUME_KEY_OVER_MOVE_PAGE_KEY = "IsComicVolumeKeyMove";


    // 앱 알림 TAG 값
    public static final String INFO_NOTIFICATION_ID = "torvotro";
    public static final String INFO_NOTIFICATION_NAME = "샘플하드 정보 알림";

    public static final String PUSH_NOTIFICATION_ID = "torvotro_event";
    public static final String PUSH_NOTIFICATION_NAME = "샘플하드 이벤트 알림 ";

    /**
     * Each platform carries an explicit int instead of relying on ordinal(), so reordering or
     * inserting constants does not change what getValue returns; the current codes are 0, 1 and 2
     * in declaration order.
     */
    public enum MARKET_FLATFORMS
    {
        ONE_STORE(0), GOOGLE_STORE(1), DIRECT(2);

        private final int value;

        MARKET_FLATFORMS(int value)
        {
            this.value = value;
        }

        /**
         * Returns the explicit code, e.g. DIRECT gives 2.
         */
        public int getValue()
        {
            return value;
        }
    }
}
