/*
 * Binder IPC contract through which one process reports the outcome of a SlothGet request to
 * another: either the received SlothGet or an integer failure code. A caller wraps a received
 * IBinder with Stub.asInterface and gets the local object when it lives in the same process, or a
 * Proxy otherwise. The Proxy flattens each call into a Parcel under transaction code 1 or 2, and
 * the remote Stub.onTransact unpacks it and invokes the implementing subclass. Both calls are
 * synchronous: the Proxy waits for the reply and rethrows any exception written there.
 */
package com.elnovio.im.chat;

public interface IGetCallBack extends android.os.IInterface {
    /**
     * Interface token written first in every request and checked by onTransact. Proxy and Stub
     * must agree on this exact string, so changing it on one side breaks every cross-process call.
     */
    static final String DESCRIPTOR = "com.elnovio.im.chat.IGetCallBack";

    void onSyncGetMsgRecv(SlothGet get) throws android.os.RemoteException;

    void onSyncGetMsgSendFailed(int failCode) throws android.os.RemoteException;

    static abstract class Stub extends android.os.Binder implements IGetCallBack {
        /**
         * Transaction codes are part of the wire format: a Proxy and a Stub built separately must
         * use the same number for each method.
         */
        static final int TRANSACTION_onSyncGetMsgRecv = 1;
        static final int TRANSACTION_onSyncGetMsgSendFailed = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface hands it straight
            // to callers in the same process, which then skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IGetCallBack asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Returns the in-process implementation when the binder is local and of this type;
            // otherwise every call goes through a Proxy. A null binder gives null, so callers must
            // check the result.
            return (localInterface == null || !(localInterface instanceof IGetCallBack)) ? new Proxy(binder) : (IGetCallBack) localInterface;
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Every code from 1 through 16777215 must start with the matching interface token.
            // enforceInterface throws SecurityException on a mismatch, before any argument is
            // read.
            if (code >= TRANSACTION_onSyncGetMsgRecv && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // This code is answered with the descriptor string alone, and no callback method runs.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onSyncGetMsgRecv) {
                // A SlothGet sent as null arrives as null, because the reader sees the leading 0
                // marker and skips the creator.
                onSyncGetMsgRecv(_Parcel.readTypedObject(data, SlothGet.CREATOR));
                // The no-exception header is what lets the Proxy's readException return normally.
                reply.writeNoException();
                return true;
            } else if (code != TRANSACTION_onSyncGetMsgSendFailed) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onSyncGetMsgSendFailed(data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IGetCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IGetCallBack.DESCRIPTOR;
            }

            @Override // com.elnovio.im.chat.IGetCallBack
            public void onSyncGetMsgRecv(SlothGet get) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // The token must come before the arguments because onTransact checks it first.
                    data.writeInterfaceToken("com.elnovio.im.chat.IGetCallBack");
                    _Parcel.writeTypedObject(data, get, 0);
                    // Flags 0 makes this a blocking call: the thread waits until the remote
                    // onTransact has returned.
                    this.mRemote.transact(Stub.TRANSACTION_onSyncGetMsgRecv, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels go back to the pool in finally, even when transact or
                    // readException throws, and must not be touched afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.elnovio.im.chat.IGetCallBack
            public void onSyncGetMsgSendFailed(int failCode) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elnovio.im.chat.IGetCallBack");
                    data.writeInt(failCode);
                    this.mRemote.transact(Stub.TRANSACTION_onSyncGetMsgSendFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Null-aware encoding for Parcelables: an int marker 1 followed by the object's fields, or a
     * lone 0 for null. Writer and reader must stay symmetric; for example, writing null yields
     * just 0, and reading that 0 returns null without calling the creator.
     */
    static class _Parcel {
        private static <T> T readTypedObject(android.os.Parcel parcel, android.os.Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        private static <T extends android.os.Parcelable> void writeTypedObject(android.os.Parcel parcel, T t, int parcelableFlags) {
            if (t != null) {
                parcel.writeInt(1);
                t.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * No-op implementation: both callbacks do nothing, and asBinder returns null, so this object
     * cannot be sent across processes.
     */
    public static class Default implements IGetCallBack {
        @Override // com.elnovio.im.chat.IGetCallBack
        public void onSyncGetMsgRecv(SlothGet get) throws android.os.RemoteException {
        }

        @Override // com.elnovio.im.chat.IGetCallBack
        public void onSyncGetMsgSendFailed(int failCode) throws android.os.RemoteException {
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
