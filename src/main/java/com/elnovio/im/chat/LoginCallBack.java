package com.elnovio.im.chat;

/**
 * Login result of the chat connection: failed, or succeeded with the server's contact version.
 */
public interface LoginCallBack extends android.os.IInterface {
    static final String DESCRIPTOR = "com.elnovio.im.chat.LoginCallBack";

    void onLoginFailed() throws android.os.RemoteException;

    void onLoginSucceed(int version) throws android.os.RemoteException;

    static abstract class Stub extends android.os.Binder implements LoginCallBack {
        static final int TRANSACTION_onLoginFailed = 1;
        static final int TRANSACTION_onLoginSucceed = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LoginCallBack asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !(localInterface instanceof LoginCallBack)) ? new Proxy(binder) : (LoginCallBack) localInterface;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            if (code >= TRANSACTION_onLoginFailed && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onLoginFailed) {
                onLoginFailed();
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onLoginSucceed) {
                onLoginSucceed(data.readInt());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements LoginCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onLoginFailed() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_onLoginFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLoginSucceed(int version) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(version);
                    this.mRemote.transact(Stub.TRANSACTION_onLoginSucceed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
