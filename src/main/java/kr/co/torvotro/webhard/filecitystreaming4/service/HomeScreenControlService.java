/*
 * Fills a home-screen widget's list with realtime search words and tags, one of each per row. The
 * service gives each bound widget a ViewFactory. Each onDataSetChanged call replaces the two word
 * lists, which are held on the outer service, with fresh copies from FCApplication. getViewAt then
 * reads the entry at the same position from both lists. Each word is also packed into a fill-in
 * intent, so a tap sends that word (tags with a leading '#') out under a single extra key.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.Locale;

import kr.co.torvotro.webhard.filecitystreaming4.R;
import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

public class HomeScreenControlService extends RemoteViewsService {
    private static final String TAG = HomeScreenControlService.class.getSimpleName();
    /**
     * These lists are fields of the outer service, so every factory it creates reads and replaces
     * the same pair.
     */
    private ArrayList<String> mSearchWordList = new ArrayList<String>();
    private ArrayList<String> mTagWordList = new ArrayList<String>();
    /**
     * getCount always reports this many rows, whatever the list sizes.
     */
    private static final int REALTIME_SEARCH_WORD_COUNT = 10;

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return new ViewFactory(intent);
    }

    private class ViewFactory implements RemoteViewsService.RemoteViewsFactory {
        private int mInstanceId = 0;

        public ViewFactory(Intent intent) {

            // Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the intent carries no
            // widget id.
            mInstanceId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onDataSetChanged() {
            // Both lists are replaced, not appended to, so each refresh shows only the latest
            // words.
            mSearchWordList = FCApplication.get_real_time_search_list(getApplicationContext());
            mTagWordList = FCApplication.get_real_time_tag_list(getApplicationContext());
        }

        @Override
        public RemoteViews getViewAt(int position) {
            final RemoteViews views;

            views = new RemoteViews(getPackageName(), R.layout.home_screen_search_word_item);
            // A row past the end of one list leaves that column as the layout draws it. For
            // example, with 7 search words, rows 8 to 10 still show tags if the tag list is long
            // enough.
            if (position < mSearchWordList.size()) {
                final Bundle extras = new Bundle();
                extras.putString("kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.EXTRA_ITEM", mSearchWordList.get(position));

                final Intent fillInIntent = new Intent();

                // Numbers start at one, so position 0 shows "1.".
                views.setTextViewText(R.id.tv_realtime_search_word_number, String.format(Locale.KOREA, "%d.", position + 1));
                views.setTextViewText(R.id.tv_realtime_search_word, mSearchWordList.get(position));

                fillInIntent.putExtras(extras);
                // The number and the word carry the same fill-in intent, so tapping either one
                // sends the word, merged into the collection's pending-intent template.
                views.setOnClickFillInIntent(R.id.tv_realtime_search_word_number, fillInIntent);
                views.setOnClickFillInIntent(R.id.tv_realtime_search_word, fillInIntent);
            }


            if (position < mTagWordList.size()) {
                final Bundle extras = new Bundle();
                // The tag goes out with '#' in front, so "abc" is sent as "#abc", under the same
                // extra key as the search words.
                extras.putString("kr.co.torvotro.webhard.filecitystreaming4.HomeScreenControlWidget.EXTRA_ITEM", '#' + mTagWordList.get(position));

                final Intent fillInIntent = new Intent();

                views.setTextViewText(R.id.tv_realtime_tag_word_number, String.format(Locale.KOREA, "%d.", position + 1));
                views.setTextViewText(R.id.tv_realtime_tag_word, '#' + mTagWordList.get(position));

                fillInIntent.putExtras(extras);
                views.setOnClickFillInIntent(R.id.tv_realtime_tag_word_number, fillInIntent);
                views.setOnClickFillInIntent(R.id.tv_realtime_tag_word, fillInIntent);
            }

            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getCount() {
            return REALTIME_SEARCH_WORD_COUNT;
        }
        @Override
        public long getItemId(int position) {
            // The position itself is the id, so ids 0 to 9 never change across refreshes, which is
            // what hasStableIds promises.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
