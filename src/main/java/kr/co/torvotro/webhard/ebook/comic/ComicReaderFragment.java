/*
 * Shows a comic one page per screen in a ViewPager2 whose adapter asks a Parser for each page. The
 * factory methods store the mode and source in the arguments. onCreate builds the parser from
 * them, onCreateView attaches the pager and restores the page, and onDestroy shuts down the loader
 * thread and releases the parser. Pages with a remote URL go to Glide; the others are decoded on a
 * single background thread and posted back to the main thread. Taps and volume keys share the
 * bounds check in turnPage.
 */
package kr.co.torvotro.webhard.ebook.comic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.torvotro.webhard.ebook.comic.parser.Parser;
import kr.co.torvotro.webhard.ebook.comic.parser.ParserFactory;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

import tv.torvotro.webhard.filecitystreaming5.R;

/**
 * 만화 뷰어: one page per screen, from ParserFactory. Streaming pages are image URLs that Glide
 * loads; local pages are streams decoded off the main thread. A page turns by swipe, by a tap on
 * the left or right third, and by the volume keys when the setting allows it. The arguments live in
 * the Bundle, and the instance is retained, so the activity's reference stays valid on rotation.
 */
public class ComicReaderFragment extends Fragment {

    public enum Mode {
        MODE_BROWSER, MODE_STREAMING
    }

    private static final String TAG = "ComicReaderFragment";
    private static final String ARG_MODE = "mode";
    private static final String ARG_FILE = "file";
    private static final String ARG_BBSIDX = "bbsIndex";
    private static final String ARG_PID = "pid";
    private static final String ARG_TITLE = "title";
    private static final String ARG_FILENAME = "filename";
    private static final String ARG_JSON = "json";
    private static final String STATE_PAGE = "page";

    /**
     * Null when browser mode got no file; every use checks for that, and the pager then stays
     * empty.
     */
    private Parser mParser;
    private ViewPager2 mPager;
    /**
     * The last page shown. The page-change callback keeps it in step, and onSaveInstanceState
     * saves it.
     */
    private int mCurrentPage = 0;
    /**
     * A single thread, so local pages decode one at a time in the order they were bound.
     */
    private ExecutorService mPageLoader;
    /**
     * Carries decoded bitmaps back to the main thread, where the views may be touched.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static ComicReaderFragment create(File handle) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, Mode.MODE_BROWSER);
        args.putSerializable(ARG_FILE, handle);
        ComicReaderFragment fragment = new ComicReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ComicReaderFragment create(String bbsIndex, String pid, String title, String filename, String json) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MODE, Mode.MODE_STREAMING);
        args.putString(ARG_BBSIDX, bbsIndex);
        args.putString(ARG_PID, pid);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_FILENAME, filename);
        args.putString(ARG_JSON, json);
        ComicReaderFragment fragment = new ComicReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance skips onCreate on rotation, so the parser, the loader and the page
        // survive it; the page in savedInstanceState is read only when the fragment is created
        // anew.
        setRetainInstance(true);
        if (savedInstanceState != null) mCurrentPage = savedInstanceState.getInt(STATE_PAGE, 0);
        mPageLoader = Executors.newSingleThreadExecutor();
        Bundle args = requireArguments();
        if (args.getSerializable(ARG_MODE) == Mode.MODE_STREAMING) {
            // Streaming mode builds the parser from the JSON argument alone.
            mParser = ParserFactory.remoteCreate(args.getString(ARG_JSON));
        } else {
            File file = (File) args.getSerializable(ARG_FILE);
            // A missing file leaves the parser null, which shows the empty view.
            mParser = file == null ? null : ParserFactory.create(file);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comic_reader, container, false);
        mPager = view.findViewById(R.id.comic_reader_pager);
        int pages = mParser == null ? 0 : mParser.numPages();
        view.findViewById(R.id.comic_reader_empty).setVisibility(pages == 0 ? View.VISIBLE : View.GONE);
        mPager.setAdapter(new PageAdapter());
        // Clamps a stale page: page 12 with 10 pages opens page 9, and with no pages max(0, -1)
        // keeps it at 0.
        mPager.setCurrentItem(Math.min(mCurrentPage, Math.max(0, pages - 1)), false);
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }
        });
        Bundle args = requireArguments();
        String title = args.getString(ARG_TITLE);
        // Streaming mode passes a title, while browser mode falls back to the file name.
        if (title == null && args.getSerializable(ARG_FILE) != null) {
            title = ((File) args.getSerializable(ARG_FILE)).getName();
        }
        if (title != null) requireActivity().setTitle(title);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE, mCurrentPage);
    }

    @Override
    public void onDestroyView() {
        // Dropped together with the view, so turnPage refuses to act while no pager exists, for
        // instance between views of a retained instance.
        mPager = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // shutdownNow drops the decodes still queued and interrupts the running one; after that,
        // the parser's resources are released.
        mPageLoader.shutdownNow();
        if (mParser != null) {
            try {
                mParser.destroy();
            } catch (IOException e) {
                Log.w(TAG, "destroy", e);
            }
        }
        super.onDestroy();
    }

    /**
     * Volume down turns to the next page and volume up to the previous one, when the setting
     * allows it. Returns true when a page was turned.
     */
    public boolean volumeKeyEvent(int keyCode) {
        // With the setting off it returns false, so the key is not reported as used.
        if (!FCApplication.isComicVolumeKeyMove()) return false;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) return turnPage(1);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) return turnPage(-1);
        return false;
    }

    private boolean turnPage(int delta) {
        if (mPager == null || mParser == null) return false;
        int target = mPager.getCurrentItem() + delta;
        // An out-of-range target, such as next on the last page, returns false and leaves the
        // pager as it is.
        if (target < 0 || target >= mParser.numPages()) return false;
        mPager.setCurrentItem(target, true);
        return true;
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {
        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PageHolder(new ImageView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(@NonNull final PageHolder holder, final int position) {
            // Holders are reused, so the previous page is cleared before the new one arrives.
            holder.image.setImageDrawable(null);
            if (mParser == null) return;
            // A remote URL takes precedence; only parsers that give none, the local ones, are
            // decoded here.
            String url = mParser.getRemotePageUrl(position);
            if (url != null) {
                Glide.with(holder.image).load(url).into(holder.image);
                return;
            }
            mPageLoader.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode(position);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The holder may have been rebound to another page during the decode,
                            // so the bitmap is set only when the holder still shows this position.
                            if (holder.getAdapterPosition() == position) holder.image.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return mParser == null ? 0 : mParser.numPages();
        }
    }

    private Bitmap decode(int position) {
        // try-with-resources closes each page stream. A null stream or a read error gives null,
        // and the page stays blank.
        try (InputStream in = mParser.getPage(position)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "page " + position, e);
            return null;
        }
    }

    private class PageHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        @SuppressLint("ClickableViewAccessibility")
        PageHolder(ImageView view) {
            super(view);
            image = view;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final GestureDetector taps = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true here lets the detector see the rest of the gesture; without
                    // it, onSingleTapUp is never reported.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The left third goes back, the right third goes on, the middle does nothing.
                    int width = image.getWidth();
                    // Example: with a width of 900, a tap at x below 300 goes back and a tap above
                    // 600 goes on.
                    if (e.getX() < width / 3f) return turnPage(-1);
                    if (e.getX() > width * 2 / 3f) return turnPage(1);
                    return false;
                }
            });
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return taps.onTouchEvent(event);
                }
            });
        }
    }
}
