/*
 * Carries six download-progress events across a Binder connection. Stub is the receiving end: it
 * reads each incoming transaction by its code, unpacks the arguments from the Parcel and calls the
 * matching abstract method. Proxy is the sending end: it writes an interface token and the
 * arguments, then sends each call one-way, so no reply is ever read. asInterface decides between
 * the two. Object arguments travel behind an int flag, 1 for present and 0 for null, which both
 * ends must write and read in the same order.
 */
package kr.co.torvotro.webhard.filecitystreaming4.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadServiceCallback extends IInterface {
    void onCallbackDownloadThreadBegin() throws RemoteException;
    void onCallbackDownloadThreadEnd() throws RemoteException;
    void onCallbackDownloadRegister(String file_name) throws RemoteException;
    void onCallbackDownloadState(DownloadItem downloadItem) throws RemoteException;
    void onCallbackDownloadListState(DownloadItemList downloadItemList) throws RemoteException;
    void onCallbackNetworkError(String error_message) throws RemoteException;

    public abstract class Stub extends Binder implements IDownloadServiceCallback {
        /**
         * Every Proxy call writes this token first and every Stub case checks it, so both ends
         * must use the same string.
         */
        private static final String DESCRIPTOR = "kr.co.torvotro.webhard.filecitystreaming4.service.IDownloadServiceCallback";
        /**
         * These codes tie each Proxy method to its onTransact case; changing one number without
         * the other sends a call to the wrong method.
         */
        static final int TRANSACTION_onCallbackDownloadThreadBegin = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onCallbackDownloadThreadEnd = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onCallbackDownloadRegister = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onCallbackDownloadState = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onCallbackDownloadListState = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onCallbackNetworkError = (IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Registering itself under DESCRIPTOR lets queryLocalInterface, and so asInterface,
            // hand back this object when caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }
     
        /**
         * Returns null for a null binder. It returns the local Stub when queryLocalInterface finds
         * one, so calls are direct Java calls with no parceling. Otherwise it wraps the remote
         * binder in a Proxy.
         */
        public static IDownloadServiceCallback asInterface(IBinder obj) {
            if((obj == null)) {
                return null;
            }
            
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin !=null) && (iin instanceof IDownloadServiceCallback))) {
                return ((IDownloadServiceCallback) iin);
           }
            
            return new Proxy(obj);
        }
      
        public IBinder asBinder() {
            return this;
        }
       
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
            // Answers the standard descriptor query so a caller can learn which interface this
            // binder implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onCallbackDownloadThreadBegin: {
                // enforceInterface throws SecurityException if the incoming token is not
                // DESCRIPTOR, so a call meant for another interface never reaches the callback.
                data.enforceInterface(DESCRIPTOR);
                onCallbackDownloadThreadBegin();
                // Returns true without writing a reply, because Proxy sends every call one-way.
                return true;
            }
            case TRANSACTION_onCallbackDownloadThreadEnd: {
                data.enforceInterface(DESCRIPTOR);
                onCallbackDownloadThreadEnd();
                return true;
            }
            case TRANSACTION_onCallbackDownloadRegister: {
                data.enforceInterface(DESCRIPTOR);
                String _file_name = data.readString();
                onCallbackDownloadRegister(_file_name);
                return true;
            }
            case TRANSACTION_onCallbackDownloadState: {
                data.enforceInterface(DESCRIPTOR);
                DownloadItem downloadItem = null;
                // Reads the presence flag Proxy wrote: 0 gives a null item, and any other value
                // means the item's fields follow.
                if (0 != data.readInt()) {
                    downloadItem = DownloadItem.CREATOR.createFromParcel(data);
                }
                onCallbackDownloadState(downloadItem);
                return true;
            }
            case TRANSACTION_onCallbackDownloadListState: {
                data.enforceInterface(DESCRIPTOR);
                DownloadItemList downloadItemList = null;
                // Same flag scheme as the single-item case: 0 means the list was null.
                if (0 != data.readInt()) {
                    downloadItemList = DownloadItemList.CREATOR.createFromParcel(data);
                }
                onCallbackDownloadListState(downloadItemList);
                return true;
            }
            case TRANSACTION_onCallbackNetworkError: {
                data.enforceInterface(DESCRIPTOR);
                String _error_message = data.readString();
                onCallbackNetworkError(_error_message);
                return true;
            }
            }
            
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
       
        private static class Proxy implements IDownloadServiceCallback {
            /**
             * The remote end's binder; every call in this class goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Gives the same descriptor the Stub registers, so both ends name the same interface.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            @Override
            public void onCallbackDownloadThreadBegin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                // Stays null because one-way calls get no reply Parcel.
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // With FLAG_ONEWAY, transact returns without waiting for the
                    // callee to run.
                    mRemote.transact(Stub.TRANSACTION_onCallbackDownloadThreadBegin, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when transact
                    // throws RemoteException.
                    _data.recycle();
                }
            }
            
            @Override
            public void onCallbackDownloadThreadEnd() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onCallbackDownloadThreadEnd, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            
            @Override
            public void onCallbackDownloadRegister(String file_name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString also accepts null, and the Stub's readString gives the null
                    // back.
                    _data.writeString(file_name);
                    mRemote.transact(Stub.TRANSACTION_onCallbackDownloadRegister, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            
            @Override
            public void onCallbackDownloadState(DownloadItem downloadItem) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadItem != null) {
                        // The flag must come before the item's fields, because onTransact reads
                        // this int first to decide whether to call createFromParcel.
                        _data.writeInt(1);
                        // Flags 0 is a plain write with no return-value marking.
                        downloadItem.writeToParcel(_data, 0);
                    } else {
                        // A null item sends only the 0 flag, and the receiving Stub passes null to
                        // onCallbackDownloadState.
                        _data.writeInt(0);
                    }
                    
                    mRemote.transact(Stub.TRANSACTION_onCallbackDownloadState, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            
            @Override
            public void onCallbackDownloadListState(DownloadItemList downloadItemList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (downloadItemList != null) {
                        // Same 1-or-0 prefix as onCallbackDownloadState, which the list case in
                        // onTransact expects.
                        _data.writeInt(1);
                        downloadItemList.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    
                    mRemote.transact(Stub.TRANSACTION_onCallbackDownloadListState, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
            
            @Override
            public void onCallbackNetworkError(String error_message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = null;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The message goes in right after the token, which is where onTransact reads
                    // it.
                    _data.writeString(error_message);
                    mRemote.transact(Stub.TRANSACTION_onCallbackNetworkError, _data, _reply, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
