/*
 * Cling calls received or failure on its own thread once the Browse action returns. received hands
 * the DIDL result to the activity's UI thread, where the shared list is rebuilt and the handler is
 * told. failure sends its code straight from the Cling thread.
 */
package kr.co.torvotro.webhard.dlna.dms;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import kr.co.torvotro.webhard.dlna.utill.ContentItem;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.contentdirectory.callback.Browse;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * Browses the children of a container and refills the given list on the UI thread, containers
 * first. Success sends 1 and failure sends 0 to the handler (DlnaActvity.CONTENT_GET_SUC and
 * CONTENT_GET_FAIL).
 */
public class ContentBrowseActionCallback extends Browse {

    private static final String TAG = "ContentBrowseCallback";

    private static final int CONTENT_GET_FAIL = 0;
    private static final int CONTENT_GET_SUC = 1;

    private Activity activity;
    private Service service;
    private ArrayList<ContentItem> list;
    private Handler handler;

    public ContentBrowseActionCallback(Activity activity, Service service, Container container, ArrayList<ContentItem> list, Handler handler) {
        // Only the direct children of the container are requested, one level per browse.
        super(service, container.getId(), BrowseFlag.DIRECT_CHILDREN);
        this.activity = activity;
        this.service = service;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public void received(ActionInvocation actionInvocation, final DIDLContent didl) {
        Log.d(TAG, "Received browse result: " + didl.getContainers().size() + " containers, " + didl.getItems().size() + " items");
        // The list backs the ListView adapter, so it is changed only on the UI thread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Cleared first, so the list holds just this container's children. The handler
                // hears of success only after the list is complete.
                list.clear();
                for (Container container : didl.getContainers()) {
                    list.add(new ContentItem(container, service));
                }
                for (Item item : didl.getItems()) {
                    list.add(new ContentItem(item, service));
                }
                handler.sendEmptyMessage(CONTENT_GET_SUC);
            }
        });
    }

    @Override
    public void updateStatus(Status status) {
        Log.d(TAG, "Browse status: " + status);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
        Log.e(TAG, "Browse failed: " + operation + " " + defaultMsg);
        // The list is left as it was; only the code tells the UI that the browse failed.
        handler.sendEmptyMessage(CONTENT_GET_FAIL);
    }
}
