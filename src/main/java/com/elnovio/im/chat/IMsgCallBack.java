/*
 * Binder IPC contract carrying a single one-way notification that a message operation has
 * finished, with an error code, a long server id, a uuid and a return-data string. The Proxy packs
 * the four values in order, sends them with FLAG_ONEWAY and returns at once. Stub.onTransact reads
 * them back in the same order and calls onMsgFinished on the implementing subclass.
 */
package com.elnovio.im.chat;

public interface IMsgCallBack extends android.os.IInterface {
    static final String DESCRIPTOR = "com.elnovio.im.chat.IMsgCallBack";

    void onMsgFinished(int errorCode, long svrId, String uuid, String retData) throws android.os.RemoteException;

    static abstract class Stub extends android.os.Binder implements IMsgCallBack {
        /**
         * The only app-defined code; onTransact hands any other code to Binder's default handling.
         */
        static final int TRANSACTION_onMsgFinished = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMsgCallBack asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Gives the local object in-process, a Proxy otherwise, and null for a null binder.
            return (localInterface == null || !(localInterface instanceof IMsgCallBack)) ? new Proxy(binder) : (IMsgCallBack) localInterface;
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The token must precede the arguments for code 1; enforceInterface throws
            // SecurityException when it does not match.
            if (code >= TRANSACTION_onMsgFinished && code <= 16777215) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_onMsgFinished) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Reads must follow the Proxy's write order of int, long, String, String, since
                // swapping any of them misreads the rest. Nothing goes into reply, because the
                // call is one-way.
                onMsgFinished(data.readInt(), data.readLong(), data.readString(), data.readString());
                return true;
            }
        }

        private static class Proxy implements IMsgCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IMsgCallBack.DESCRIPTOR;
            }

            @Override // com.elnovio.im.chat.IMsgCallBack
            public void onMsgFinished(int errorCode, long svrId, String uuid, String retData) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMsgCallBack.DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeLong(svrId);
                    data.writeString(uuid);
                    data.writeString(retData);
                    // One-way: the call returns without waiting, so no exception raised by the
                    // receiver comes back to this caller.
                    this.mRemote.transact(Stub.TRANSACTION_onMsgFinished, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation; asBinder returns null, so it cannot be sent across processes.
     */
    public static class Default implements IMsgCallBack {
        @Override // com.elnovio.im.chat.IMsgCallBack
        public void onMsgFinished(int errorCode, long svrId, String uuid, String retData) throws android.os.RemoteException {
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
