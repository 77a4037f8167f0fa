/*
 * Binder IPC contract for handing SlothGet requests to a service in another process, cancelling a
 * request by message id, and registering an IGetCallBack that receives results. Every Proxy method
 * here is one-way: it writes the token and arguments, sends them with FLAG_ONEWAY and a null
 * reply, and returns without waiting. As a result, a remote exception never reaches the caller,
 * and the Stub writes no reply. Callbacks travel as binder objects, and the Stub turns each one
 * back into an IGetCallBack through IGetCallBack.Stub.asInterface, which lets results flow back
 * into the caller's process.
 */
package com.elnovio.im.chat;

public interface IGetInterface extends android.os.IInterface {
    static final String DESCRIPTOR = "com.elnovio.im.chat.IGetInterface";

    void cancelGetMsg(String msgId) throws android.os.RemoteException;

    void sendGetMsg(SlothGet get) throws android.os.RemoteException;

    void sendMsgToGetService(SlothGet get, IGetCallBack callBack) throws android.os.RemoteException;

    void setGetCallBack(IGetCallBack callBack) throws android.os.RemoteException;

    static abstract class Stub extends android.os.Binder implements IGetInterface {
        /**
         * The codes do not follow declaration order: sendMsgToGetService is 1 and cancelGetMsg is
         * 4. Both sides must agree on each number.
         */
        static final int TRANSACTION_cancelGetMsg = 4;
        static final int TRANSACTION_sendGetMsg = 2;
        static final int TRANSACTION_sendMsgToGetService = 1;
        static final int TRANSACTION_setGetCallBack = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGetInterface asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Gives the local object when the service is in-process, a Proxy otherwise, and null
            // for a null binder.
            return (localInterface == null || !(localInterface instanceof IGetInterface)) ? new Proxy(binder) : (IGetInterface) localInterface;
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The lower bound is code 1, the smallest code here, so the data for every method must
            // start with the token.
            if (code >= TRANSACTION_sendMsgToGetService && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_sendMsgToGetService) {
                // The callback binder is read after the SlothGet because the Proxy writes it
                // second. A null binder becomes a null IGetCallBack through asInterface.
                sendMsgToGetService(_Parcel.readTypedObject(data, SlothGet.CREATOR), IGetCallBack.Stub.asInterface(data.readStrongBinder()));
                // No reply is written, since callers send these as one-way transactions with a
                // null reply Parcel.
                return true;
            } else if (code == TRANSACTION_sendGetMsg) {
                sendGetMsg(_Parcel.readTypedObject(data, SlothGet.CREATOR));
                return true;
            } else if (code == TRANSACTION_setGetCallBack) {
                // The IGetCallBack passed on may be a Proxy to another process, so calling it
                // later can throw RemoteException.
                setGetCallBack(IGetCallBack.Stub.asInterface(data.readStrongBinder()));
                return true;
            } else if (code != TRANSACTION_cancelGetMsg) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // A null msgId written by the Proxy is read back as null.
                cancelGetMsg(data.readString());
                return true;
            }
        }

        private static class Proxy implements IGetInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.elnovio.im.chat.IGetInterface
            public void cancelGetMsg(String msgId) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(IGetInterface.DESCRIPTOR);
                    data.writeString(msgId);
                    // FLAG_ONEWAY with a null reply means transact returns once the data is
                    // queued. This call therefore neither blocks on the service's handling nor
                    // learns of a failure there.
                    this.mRemote.transact(Stub.TRANSACTION_cancelGetMsg, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return IGetInterface.DESCRIPTOR;
            }

            @Override // com.elnovio.im.chat.IGetInterface
            public void sendGetMsg(SlothGet get) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(IGetInterface.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, get, 0);
                    this.mRemote.transact(Stub.TRANSACTION_sendGetMsg, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.elnovio.im.chat.IGetInterface
            public void sendMsgToGetService(SlothGet get, IGetCallBack callBack) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(IGetInterface.DESCRIPTOR);
                    _Parcel.writeTypedObject(data, get, 0);
                    // writeStrongInterface writes the callback's binder, or null, so the service
                    // can later call back into this process through it.
                    data.writeStrongInterface(callBack);
                    this.mRemote.transact(Stub.TRANSACTION_sendMsgToGetService, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.elnovio.im.chat.IGetInterface
            public void setGetCallBack(IGetCallBack callBack) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(IGetInterface.DESCRIPTOR);
                    data.writeStrongInterface(callBack);
                    this.mRemote.transact(Stub.TRANSACTION_setGetCallBack, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Same null-aware encoding as in IGetCallBack: marker 1 followed by fields, or 0 for null.
     * Each interface carries its own copy, and the two must stay in step.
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
     * No-op implementation whose asBinder returns null, so it cannot be sent across processes.
     */
    public static class Default implements IGetInterface {
        @Override // com.elnovio.im.chat.IGetInterface
        public void cancelGetMsg(String msgId) throws android.os.RemoteException {
        }

        @Override // com.elnovio.im.chat.IGetInterface
        public void sendGetMsg(SlothGet get) throws android.os.RemoteException {
        }

        @Override // com.elnovio.im.chat.IGetInterface
        public void sendMsgToGetService(SlothGet get, IGetCallBack callBack) throws android.os.RemoteException {
        }

        @Override // com.elnovio.im.chat.IGetInterface
        public void setGetCallBack(IGetCallBack callBack) throws android.os.RemoteException {
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
