package kr.co.torvotro.webhard.vlcvideo.glidemodul;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Pages of the seek bar preview: page p shows the frame at p percent of the video, p = 0..100.
 * The frames come from one image, the URL given as seekbar_thumbnail: a sheet of equal frames in
 * rows of FRAME_COLUMNS, left to right and top to bottom, frame 0 first (101 frames, so 10 columns
 * and 11 rows). Glide loads the sheet once at its full size; each page shows its cut of it.
 */
public class CustomAdapterViewPager2 extends RecyclerView.Adapter<CustomAdapterViewPager2.FrameHolder> {

    public static final int FRAME_COUNT = 101;
    public static final int FRAME_COLUMNS = 10;

    private final String mSheetUrl;
    private Bitmap mSheet;
    private boolean mLoading = false;

    public CustomAdapterViewPager2(String seekbarThumbnail) {
        mSheetUrl = seekbarThumbnail;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The player gives the same adapter to both of its pagers; the sheet is loaded once.
        if (mLoading || mSheetUrl == null || mSheetUrl.isEmpty()) return;
        mLoading = true;
        Glide.with(recyclerView.getContext().getApplicationContext()).asBitmap().load(mSheetUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mSheet = resource;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        mSheet = null;
                    }
                });
    }

    @NonNull
    @Override
    public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        // ViewPager2 requires pages that fill it.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new FrameHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
        holder.image.setImageBitmap(mSheet == null ? null : frame(mSheet, position));
    }

    @Override
    public int getItemCount() {
        return FRAME_COUNT;
    }

    /** Cuts the frame of the given percent out of the sheet. */
    static Bitmap frame(Bitmap sheet, int percent) {
        int rows = (FRAME_COUNT + FRAME_COLUMNS - 1) / FRAME_COLUMNS;
        int w = sheet.getWidth() / FRAME_COLUMNS;
        int h = sheet.getHeight() / rows;
        if (w == 0 || h == 0) return null;
        return Bitmap.createBitmap(sheet, (percent % FRAME_COLUMNS) * w, (percent / FRAME_COLUMNS) * h, w, h);
    }

    static class FrameHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        FrameHolder(ImageView view) {
            super(view);
            image = view;
        }
    }
}
