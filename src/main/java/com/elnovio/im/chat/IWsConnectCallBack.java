/*
 * Binder IPC contract for three notifications without arguments about a connection: it went down,
 * it came up, or the login moved to another client. Each Proxy method sends only the interface
 * token with flags 0, blocks until the receiving Stub has run the matching method, and rethrows
 * any exception the reply carries. Stub.onTransact dispatches codes 1 to 3 and writes a
 * no-exception reply after each. Because the calls are synchronous, a slow implementation holds up
 * the calling thread.
 */
package com.elnovio.im.chat;

public interface IWsConnectCallBack extends android.os.IInterface {
    static final String DESCRIPTOR = "com.elnovio.im.chat.IWsConnectCallBack";

    void onConnectDown() throws android.os.RemoteException;

    void onConnectUp() throws android.os.RemoteException;

    void onLoginOnOtherClient() throws android.os.RemoteException;

    static abstract class Stub extends android.os.Binder implements IWsConnectCallBack {
        /**
         * Code numbers are shared by Proxy and Stub and must match on both sides.
         */
        static final int TRANSACTION_onConnectDown = 1;
        static final int TRANSACTION_onConnectUp = 2;
        static final int TRANSACTION_onLoginOnOtherClient = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWsConnectCallBack asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Gives the local object in-process, a Proxy otherwise, and null for a null binder.
            return (localInterface == null || !(localInterface instanceof IWsConnectCallBack)) ? new Proxy(binder) : (IWsConnectCallBack) localInterface;
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Codes 1 through 16777215 must carry the matching token; a mismatch throws
            // SecurityException before the method runs.
            if (code >= TRANSACTION_onConnectDown && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            // This code is answered with the descriptor string alone.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onConnectDown) {
                onConnectDown();
                // Written only after the method returns normally, so the Proxy's readException
                // then returns quietly.
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onConnectUp) {
                onConnectUp();
                reply.writeNoException();
                return true;
            } else if (code != TRANSACTION_onLoginOnOtherClient) {
                // Codes other than 1 to 3 fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                onLoginOnOtherClient();
                reply.writeNoException();
                return true;
            }
        }

        private static class Proxy implements IWsConnectCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IWsConnectCallBack.DESCRIPTOR;
            }

            @Override // com.elnovio.im.chat.IWsConnectCallBack
            public void onConnectDown() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // Only the token is sent, since these calls carry no arguments.
                    data.writeInterfaceToken(IWsConnectCallBack.DESCRIPTOR);
                    // Flags 0 makes this a blocking call that returns after the remote method has
                    // finished.
                    this.mRemote.transact(Stub.TRANSACTION_onConnectDown, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both Parcels are recycled even when transact throws, and must not be used
                    // afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.elnovio.im.chat.IWsConnectCallBack
            public void onConnectUp() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWsConnectCallBack.DESCRIPTOR);
                    // Same blocking pattern as onConnectDown, differing only in the transaction
                    // code.
                    this.mRemote.transact(Stub.TRANSACTION_onConnectUp, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.elnovio.im.chat.IWsConnectCallBack
            public void onLoginOnOtherClient() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(IWsConnectCallBack.DESCRIPTOR);
                    // Same blocking pattern, under code 3.
                    this.mRemote.transact(Stub.TRANSACTION_onLoginOnOtherClient, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation of all three notifications; asBinder returns null.
     */
    public static class Default implements IWsConnectCallBack {
        @Override // com.elnovio.im.chat.IWsConnectCallBack
        public void onConnectDown() throws android.os.RemoteException {
        }

        @Override // com.elnovio.im.chat.IWsConnectCallBack
        public void onConnectUp() throws android.os.RemoteException {
        }

        @Override // com.elnovio.im.chat.IWsConnectCallBack
        public void onLoginOnOtherClient() throws android.os.RemoteException {
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
