/*
 * Carries each IDownloadServiceStub call across processes in a Parcel. Proxy writes the interface
 * token and the arguments in declaration order, calls transact with a per-method code, and reads
 * an exception slot and then the result. Stub.onTransact checks the token, reads the same values
 * in the same order, calls the abstract method that a service subclass implements, and writes the
 * slot and the result. Strings cross as Parcel strings and booleans as ints, 1 for true, and any
 * nonzero value reads back as true.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface from the clients to DownloadService, in the AIDL stub and proxy form. Unlike
 * IDownloadServiceCallback every call waits for the service and reads its reply.
 */
public interface IDownloadServiceStub extends IInterface {
    /**
     * Through Proxy each method is a blocking cross-process call. When client and service share a
     * process it is a plain method call.
     */
    String getSavePath() throws RemoteException;
    void setUse3G() throws RemoteException;
    void setUseSDCard(String sdPath) throws RemoteException;
    /**
     * The callback crosses as its binder, so the service gets an IDownloadServiceCallback rebuilt
     * from that binder. A null callback travels as a null binder.
     */
    boolean registerCallback(IDownloadServiceCallback callback) throws RemoteException;
    boolean unregisterCallback(IDownloadServiceCallback callback) throws RemoteException;
    boolean isDownloading() throws RemoteException;
    void requestDownloaList() throws RemoteException;
    /**
     * All three values travel as strings and pass through unchanged, and nothing in this layer
     * parses fileSize.
     */
    boolean isDownloadComplete(String idx, String filename, String fileSize) throws RemoteException;
    void deleteDownloadFileList() throws RemoteException;
    void deleteDownloadFile(String filename) throws RemoteException;
    void stopDownload(String filename) throws RemoteException;
    void stopAll() throws RemoteException;
    /**
     * Proxy writes these eight strings and Stub reads them in exactly this order. Moving one
     * parameter on only one side shifts every later value into the wrong argument without any
     * error.
     */
    void startDownloadSpeedLimit(String downType, String idx, String fileIndex, String orgFilename, String md5sum, String downUrl, String fileSize, String limitSpeed) throws RemoteException;

    /**
     * A service-side object extends Stub and implements the methods, and onTransact turns incoming
     * transactions into calls on them.
     */
    public abstract class Stub extends Binder implements IDownloadServiceStub {
        /**
         * Both ends must use this exact descriptor: enforceInterface rejects a parcel whose token,
         * written by writeInterfaceToken, differs.
         */
        private static final String DESCRIPTOR = "kr.co.torvotro.webhard.filecitystreaming4.service.IDownloadServiceStub";
        /**
         * Stub and Proxy must agree on each number, so reordering the list breaks the peer.
         */
        static final int TRANSACTION_getSavePath = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setUse3G = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setUseSDCard = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isDownloading = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_requestDownloaList = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_isDownloadComplete = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_deleteDownloadFileList = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_deleteDownloadFile = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_stopDownload = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_stopAll = (IBinder.FIRST_CALL_TRANSACTION + 11);
        /**
         * The codes run 0 to 12 above FIRST_CALL_TRANSACTION with no gaps, and a new method takes
         * the next number on both sides.
         */
        static final int TRANSACTION_startDownloadSpeedLimit = (IBinder.FIRST_CALL_TRANSACTION + 12);

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface returns the
            // object itself, which lets asInterface skip the Proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process the local stub is returned directly
         * and no parceling happens; otherwise calls go through a Proxy.
         */
        public static IDownloadServiceStub asInterface(IBinder obj) {
            if((obj == null)) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Only an object that actually implements this interface is returned directly, and
            // anything else is wrapped.
            if (((iin !=null) && (iin instanceof IDownloadServiceStub))) {
                return ((IDownloadServiceStub) iin);
            }

            return new Proxy(obj);
        }

        public IBinder asBinder() {
            // The stub is its own binder, so passing it in a parcel sends a reference that the
            // other process can call.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every case returns true after writing the reply, and an unknown code falls past the
            // switch.
            switch(code) {
            case INTERFACE_TRANSACTION: {
                // This answers the descriptor query without enforceInterface, because that request
                // carries no token.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getSavePath: {
                // enforceInterface throws SecurityException when the token does not match
                // DESCRIPTOR, so no argument is read from a parcel meant for another interface.
                data.enforceInterface(DESCRIPTOR);
                String _result = getSavePath();
                // writeNoException fills the slot that the proxy's readException checks, and it
                // must come before the result so both sides read in the same order.
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_setUse3G: {
                data.enforceInterface(DESCRIPTOR);
                // Methods with no arguments or result still get an exception slot, so the proxy
                // can report a failure raised in the service.
                setUse3G();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_setUseSDCard: {
                data.enforceInterface(DESCRIPTOR);
                String _sdPath = data.readString();
                setUseSDCard(_sdPath);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a binder and is turned back into an
                // IDownloadServiceCallback through that interface's asInterface.
                IDownloadServiceCallback _callback = IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder());
                boolean _result = registerCallback(_callback);
                reply.writeNoException();
                // The boolean becomes 1 or 0, and the proxy treats any nonzero int as true.
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_unregisterCallback: {
                data.enforceInterface(DESCRIPTOR);
                IDownloadServiceCallback _callback = IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder());
                boolean _result = unregisterCallback(_callback);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_isDownloading: {
                data.enforceInterface(DESCRIPTOR);
                boolean _result = isDownloading();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_requestDownloaList: {
                data.enforceInterface(DESCRIPTOR);
                requestDownloaList();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isDownloadComplete: {
                data.enforceInterface(DESCRIPTOR);
                // The read order idx, filename, fileSize matches the proxy's write order.
                String _idx = data.readString();
                String _filename = data.readString();
                String _fileSize = data.readString();
                boolean _result = isDownloadComplete(_idx, _filename, _fileSize);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case TRANSACTION_deleteDownloadFileList: {
                data.enforceInterface(DESCRIPTOR);
                deleteDownloadFileList();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_deleteDownloadFile: {
                data.enforceInterface(DESCRIPTOR);
                String _filename = data.readString();
                // The filename string is handed on unchanged, and this layer does not check it.
                deleteDownloadFile(_filename);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopDownload: {
                data.enforceInterface(DESCRIPTOR);
                String _filename = data.readString();
                stopDownload(_filename);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopAll: {
                data.enforceInterface(DESCRIPTOR);
                stopAll();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_startDownloadSpeedLimit: {
                data.enforceInterface(DESCRIPTOR);
                String _downType = data.readString();
                String _idx = data.readString();
                String _fileIndex = data.readString();
                String _orgFilename = data.readString();
                String _md5sum = data.readString();
                String _downUrl = data.readString();
                String _fileSize = data.readString();
                String _limitSpeed = data.readString();
                startDownloadSpeedLimit(_downType, _idx, _fileIndex, _orgFilename, _md5sum, _downUrl, _fileSize, _limitSpeed);
                reply.writeNoException();
                return true;
            }
            }

            // Unknown codes go to the Binder default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloadServiceStub {
            /**
             * The remote service's binder, and every call is a transact on it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                // The binder is stored as given. Proxy is only built by asInterface after its null
                // check, so mRemote is never null.
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper, so passing the proxy through
                // a parcel hands on the original service reference.
                return mRemote;
            }

            /**
             * This is not part of IDownloadServiceStub, and it reports DESCRIPTOR locally without
             * asking the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getSavePath() throws RemoteException {
                // Parcels come from a pool and go back to it in finally, even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the calling thread blocks here until
                    // the service has run the method and written the reply.
                    mRemote.transact(Stub.TRANSACTION_getSavePath, _data, _reply, 0);
                    // readException rethrows an exception that the service wrote into the reply,
                    // such as the SecurityException from a token mismatch, before any result is
                    // read.
                    _reply.readException();
                    // The result is read inside try because a recycled reply can no longer be
                    // read.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setUse3G() throws RemoteException {
                // Even a void method needs a reply parcel to carry the exception slot.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_setUse3G, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setUseSDCard(String sdPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sdPath);
                    mRemote.transact(Stub.TRANSACTION_setUseSDCard, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean registerCallback(IDownloadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder rather than failing here.
                    _data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    // While the service holds the callback it reads from this binder, that strong
                    // reference keeps the client's object reachable for calls back.
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean unregisterCallback(IDownloadServiceCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isDownloading() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isDownloading, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void requestDownloaList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_requestDownloaList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDownloadComplete(String idx, String filename, String fileSize) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(idx);
                    _data.writeString(filename);
                    _data.writeString(fileSize);
                    mRemote.transact(Stub.TRANSACTION_isDownloadComplete, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void deleteDownloadFileList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_deleteDownloadFileList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteDownloadFile(String filename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filename);
                    mRemote.transact(Stub.TRANSACTION_deleteDownloadFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopDownload(String filename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filename);
                    mRemote.transact(Stub.TRANSACTION_stopDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopAll, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startDownloadSpeedLimit(String downType, String idx, String fileIndex, String orgFilename, String md5sum, String downUrl, String fileSize, String limitSpeed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(downType);
                    _data.writeString(idx);
                    _data.writeString(fileIndex);
                    _data.writeString(orgFilename);
                    _data.writeString(md5sum);
                    _data.writeString(downUrl);
                    _data.writeString(fileSize);
                    _data.writeString(limitSpeed);
                    // A call that starts a download still waits for onTransact to return, so the
                    // time the service's method takes is spent on the calling thread.
                    mRemote.transact(Stub.TRANSACTION_startDownloadSpeedLimit, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
