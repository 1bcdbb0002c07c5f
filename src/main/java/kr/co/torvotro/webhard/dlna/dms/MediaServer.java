/*
 * Builds a UPnP MediaServer device for the Cling stack whose only service is a ContentDirectory
 * that answers Browse requests from ContentTree. It then starts the HTTP service that hands out
 * the files those entries point to. The device UDN is kept in SharedPreferences, so the identity
 * survives restarts. Callers take the device from getDevice, and getAddress gives the host and
 * port of the HTTP service.
 */
package kr.co.torvotro.webhard.dlna.dms;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kr.co.torvotro.webhard.filecitystreaming4.torvotro.FCApplication;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.fourthline.cling.support.contentdirectory.ContentDirectoryException;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.BrowseFlag;
import org.fourthline.cling.support.model.BrowseResult;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.SortCriterion;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * This phone's own UPnP media server. Its ContentDirectory serves ContentTree, and the files
 * behind it are served by HttpServer on PORT, which DMSServerService runs.
 */
public class MediaServer {

    private static final String TAG = "MediaServer";

    /** Port of HttpServer, as DMSServerService starts it. */
    public static final int PORT = 8192;

    /**
     * Preference file and key that hold the generated UDN; changing either gives the server a new
     * identity on the next start.
     */
    private static final String PREFS = "dlna_media_server";
    private static final String KEY_UDN = "udn";

    private LocalDevice localDevice;

    public MediaServer(Context context) throws Exception {
        // The friendly name ends in the phone model in brackets, the form that Utils.getDevName
        // reads back out.
        DeviceDetails details = new DeviceDetails("TorvoTro (" + Build.MODEL + ")",
                new ManufacturerDetails("TorvoTro"), new ModelDetails("TorvoTro MediaServer"));

        // This one ContentDirectoryService instance answers every Browse for the device; it keeps
        // no state and reads ContentTree on each call.
        LocalService contentDirectory = new LocalService(new UDAServiceType("ContentDirectory"), new ContentDirectoryService());

        localDevice = new LocalDevice(new DeviceIdentity(new UDN(getUdn(context))),
                new UDADeviceType("MediaServer", 1), details, contentDirectory);

        Log.d(TAG, "MediaServer device created: " + localDevice.getDetails().getFriendlyName());

        // Runs last, so if building the device throws, the HTTP service is never started.
        DMSServerService.StartHttpService(context);
    }

    /**
     * The same UUID on every start, so the registry keeps one entry for this server.
     */
    private static UUID getUdn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String udn = prefs.getString(KEY_UDN, null);
        // First run only: a random UUID is stored. apply writes it in the background, and the
        // value returned here does not wait for that write.
        if (udn == null) {
            udn = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UDN, udn).apply();
        }
        return UUID.fromString(udn);
    }

    public LocalDevice getDevice() {
        return localDevice;
    }

    /**
     * "host:port" of the HTTP server that serves the shared files.
     */
    public String getAddress() {
        // The host is asked of FCApplication on every call and not cached here; the port is always
        // PORT.
        return FCApplication.getHostAddress() + ":" + PORT;
    }

    /**
     * Browses ContentTree: METADATA gives the object itself, DIRECT_CHILDREN its containers and
     * items from firstResult on, at most maxResults of them (0 = all).
     */
    public static class ContentDirectoryService extends AbstractContentDirectoryService {

        @Override
        public BrowseResult browse(String objectID, BrowseFlag browseFlag, String filter,
                                   long firstResult, long maxResults, SortCriterion[] orderby)
                throws ContentDirectoryException {
            // An unknown id fails with ContentDirectory error 701 before any output is built.
            ContentNode node = ContentTree.getNode(objectID);
            if (node == null) {
                throw new ContentDirectoryException(701, "No such object: " + objectID);
            }

            DIDLContent didl = new DIDLContent();
            long total;
            // METADATA answers with the object alone, so totalMatches is 1 for an item and for a
            // container alike.
            if (browseFlag == BrowseFlag.METADATA) {
                if (node.isItem()) {
                    didl.addItem(node.getItem());
                } else {
                    didl.addContainer(node.getContainer());
                }
                total = 1;
            } else {
                // Asking for the children of an item gives error 710, since only containers have
                // children.
                if (node.isItem()) {
                    throw new ContentDirectoryException(710, "No such container: " + objectID);
                }
                // Containers come first and items after them, so paging indices count across both
                // lists in that order.
                List<DIDLObject> children = new ArrayList<DIDLObject>(node.getContainer().getContainers());
                children.addAll(node.getContainer().getItems());
                total = children.size();
                // Example: 5 children, firstResult 1 and maxResults 3 give end = min(5, 4) = 4, so
                // children 1 to 3 are returned and total stays 5. A maxResults of 0 or less
                // returns everything from firstResult on, and a firstResult at or past total
                // returns nothing.
                long end = maxResults <= 0 ? total : Math.min(total, firstResult + maxResults);
                for (long i = firstResult; i < end; i++) {
                    DIDLObject child = children.get((int) i);
                    if (child instanceof Container) {
                        didl.addContainer((Container) child);
                    } else {
                        didl.addItem((Item) child);
                    }
                }
            }

            try {
                // numberReturned is the count actually put into the DIDL, while totalMatches is
                // the whole child count, which lets the client page through the rest.
                return new BrowseResult(new DIDLParser().generate(didl), didl.getCount(), total);
            } catch (Exception e) {
                // Any failure while writing the DIDL-Lite XML is reported as error 720.
                throw new ContentDirectoryException(720, "Cannot process the request: " + e);
            }
        }
    }
}
