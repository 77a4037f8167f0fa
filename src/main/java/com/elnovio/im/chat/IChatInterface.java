/*
 * Binder contract a client uses to drive the chat service. Through it the client sends SlothMsg
 * and JSON messages and cancels a message. It also registers callback binders for chat events,
 * login and connection state, and pushes settings such as language, conversation id, topic id and
 * push channel. Proxy packs each call's arguments into a Parcel in a fixed order and sends it
 * one-way; Stub reads them back in the same order and invokes its own implementation. Because
 * every call is one-way, callers never wait and get no result or exception from the service.
 * Anything coming back arrives only through the callback binders registered here.
 */
package com.elnovio.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.elnovio.im.table.SlothMsg;

public interface IChatInterface extends IInterface
{
    /**
     * Every proxy call writes this token first, and enforceInterface throws on a mismatch, so
     * client and service must be built with the same string.
     */
    static final String DESCRIPTOR = "com.elnovio.im.chat.IChatInterface";

    public void sendSyncMsg(SlothMsg slothMsg, IMsgCallBack msgCallBack) throws RemoteException;

    public void sendChatMsg(SlothMsg chatBean) throws RemoteException;

    public void setChatCallBack(IChatCallBack chatCallBack) throws RemoteException;

    public void setLoginCallBack(LoginData loginData, LoginCallBack loginCallBack) throws RemoteException;

    public void setWSConnectionCallBack(IWsConnectCallBack connectCallBack) throws RemoteException;

    public void syncServiceItem(int type, String values) throws RemoteException;

    public void syncConvId(long convType, long convId) throws RemoteException;

    public void syncTopicUuid(String topicUuid) throws RemoteException;

    public void cancelSlothMsg(String messageId) throws RemoteException;

    public void setLanguage(int language) throws RemoteException;

    public void sendJsonMsg(String jsonStr) throws RemoteException;

    public void setPushChannelBean(PushChannelBean pushChannelBean) throws RemoteException;

    public void triggerReconnect() throws RemoteException;

    public void sendCustomMessage(String topicUuid) throws RemoteException;

    /**
     * Abstract receiving side: a subclass supplies the fourteen methods, and onTransact routes
     * each incoming code to one of them.
     */
    public static abstract class Stub extends Binder implements IChatInterface
    {
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 13 in declaration order. Both sides must
         * share this numbering, because a shifted code would run a different method on the
         * receiving side.
         */
        static final int TRANSACTION_sendSyncMsg = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_sendChatMsg = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_setChatCallBack = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_setLoginCallBack = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_setWSConnectionCallBack = IBinder.FIRST_CALL_TRANSACTION + 4;

        static final int TRANSACTION_syncServiceItem = IBinder.FIRST_CALL_TRANSACTION + 5;

        static final int TRANSACTION_syncConvId = IBinder.FIRST_CALL_TRANSACTION + 6;

        static final int TRANSACTION_syncTopicUuid = IBinder.FIRST_CALL_TRANSACTION + 7;

        static final int TRANSACTION_cancelSlothMsg = IBinder.FIRST_CALL_TRANSACTION + 8;

        static final int TRANSACTION_setLanguage = IBinder.FIRST_CALL_TRANSACTION + 9;

        static final int TRANSACTION_sendJsonMsg = IBinder.FIRST_CALL_TRANSACTION + 10;

        static final int TRANSACTION_setPushChannelBean = IBinder.FIRST_CALL_TRANSACTION + 11;

        static final int TRANSACTION_triggerReconnect = IBinder.FIRST_CALL_TRANSACTION + 12;

        static final int TRANSACTION_sendCustomMessage = IBinder.FIRST_CALL_TRANSACTION + 13;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface can find it for
         * same-process callers.
         */
        public Stub()
        {
            attachInterface(this, IChatInterface.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.elnovio.im.chat.IChatInterface interface, generating a proxy if
         * needed.
         */
        public static IChatInterface asInterface(IBinder obj)
        {
            // A null binder yields a null interface rather than a Proxy.
            if (obj == null) {
                return null;
            }
            // A same-process binder yields the Stub itself, so calls run directly on the caller's
            // thread with no parceling and no one-way behaviour. Otherwise a Proxy wraps the
            // remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof IChatInterface))) {
                return ((IChatInterface)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers the descriptor query; this is the only case that writes into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendSyncMsg: {
                    // No service case writes a reply, which matches the proxy's one-way sends with
                    // a null reply parcel.
                    data.enforceInterface(DESCRIPTOR);
                    SlothMsg _arg0;
                    // Arguments are read in the order Proxy wrote them: first the message with its
                    // presence flag, then the callback binder.
                    _arg0 = _Parcel.readTypedObject(data, SlothMsg.CREATOR);
                    IMsgCallBack _arg1;
                    // readStrongBinder returns null when the caller passed no callback, and
                    // asInterface then yields null, so the implementation receives a null
                    // callback.
                    _arg1 = IMsgCallBack.Stub.asInterface(data.readStrongBinder());
                    // For remote callers this runs on the binder thread that received the
                    // transaction, and nothing it returns or throws goes back to the client.
                    this.sendSyncMsg(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_sendChatMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    SlothMsg _arg0;
                    _arg0 = _Parcel.readTypedObject(data, SlothMsg.CREATOR);
                    this.sendChatMsg(_arg0);
                    return true;
                }
                case TRANSACTION_setChatCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    IChatCallBack _arg0;
                    // The callback becomes a Proxy to the client's IChatCallBack Stub, or the Stub
                    // itself for a same-process client; the service later calls back through it.
                    _arg0 = IChatCallBack.Stub.asInterface(data.readStrongBinder());
                    this.setChatCallBack(_arg0);
                    return true;
                }
                case TRANSACTION_setLoginCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    LoginData _arg0;
                    // LoginData arrives as null when the caller sent null, per the 0/1 flag.
                    _arg0 = _Parcel.readTypedObject(data, LoginData.CREATOR);
                    LoginCallBack _arg1;
                    _arg1 = LoginCallBack.Stub.asInterface(data.readStrongBinder());
                    this.setLoginCallBack(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_setWSConnectionCallBack: {
                    data.enforceInterface(DESCRIPTOR);
                    IWsConnectCallBack _arg0;
                    _arg0 = IWsConnectCallBack.Stub.asInterface(data.readStrongBinder());
                    this.setWSConnectionCallBack(_arg0);
                    return true;
                }
                case TRANSACTION_syncServiceItem: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // type comes before values, matching Proxy.syncServiceItem.
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.syncServiceItem(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_syncConvId: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    // Read order matters here: convType, then convId. Both are longs, so writing
                    // them the other way round in the proxy would swap the values silently.
                    _arg0 = data.readLong();
                    long _arg1;
                    _arg1 = data.readLong();
                    this.syncConvId(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_syncTopicUuid: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.syncTopicUuid(_arg0);
                    return true;
                }
                case TRANSACTION_cancelSlothMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.cancelSlothMsg(_arg0);
                    return true;
                }
                // The int passes through unchanged, and Stub applies no range check.
                case TRANSACTION_setLanguage: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setLanguage(_arg0);
                    return true;
                }
                case TRANSACTION_sendJsonMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.sendJsonMsg(_arg0);
                    return true;
                }
                case TRANSACTION_setPushChannelBean: {
                    data.enforceInterface(DESCRIPTOR);
                    PushChannelBean _arg0;
                    _arg0 = _Parcel.readTypedObject(data, PushChannelBean.CREATOR);
                    this.setPushChannelBean(_arg0);
                    return true;
                }
                case TRANSACTION_triggerReconnect: {
                    // Nothing is read beyond the token, because the call carries no arguments.
                    data.enforceInterface(DESCRIPTOR);
                    this.triggerReconnect();
                    return true;
                }
                case TRANSACTION_sendCustomMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.sendCustomMessage(_arg0);
                    return true;
                }

                default: {
                    // Every user-defined call code must carry this interface's token
                    if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                        data.enforceInterface(DESCRIPTOR);
                    }
                    // Binder handles its own system codes and returns false for anything unknown.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IChatInterface
        {
            /**
             * The service's binder; every call goes through its transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Returns the local constant without making a transaction.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void sendSyncMsg(SlothMsg slothMsg, IMsgCallBack msgCallBack) throws RemoteException
            {
                // One-way calls need only a data parcel, so no reply parcel is obtained.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, slothMsg, 0);
                    // Passes the callback as a binder so the service can call back into it; a null
                    // callback is written as a null binder.
                    _data.writeStrongInterface(msgCallBack);
                    // FLAG_ONEWAY returns without waiting for the service to run sendSyncMsg, so
                    // nothing that method does or throws comes back here. Only a dead binder or a
                    // transport failure can raise RemoteException.
                    mRemote.transact(Stub.TRANSACTION_sendSyncMsg, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycles the parcel even when transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void sendChatMsg(SlothMsg chatBean) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null chatBean is sent as a 0 flag, and the service receives null.
                    _Parcel.writeTypedObject(_data, chatBean, 0);
                    mRemote.transact(Stub.TRANSACTION_sendChatMsg, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setChatCallBack(IChatCallBack chatCallBack) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder crosses; the callback's methods later run in the client's
                    // process.
                    _data.writeStrongInterface(chatCallBack);
                    mRemote.transact(Stub.TRANSACTION_setChatCallBack, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setLoginCallBack(LoginData loginData, LoginCallBack loginCallBack) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                // loginData is written before loginCallBack, matching Stub's read order.
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, loginData, 0);
                    _data.writeStrongInterface(loginCallBack);
                    mRemote.transact(Stub.TRANSACTION_setLoginCallBack, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setWSConnectionCallBack(IWsConnectCallBack connectCallBack) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // As with the chat callback, connection state reaches the client only through
                    // this binder, because one-way calls return nothing.
                    _data.writeStrongInterface(connectCallBack);
                    mRemote.transact(Stub.TRANSACTION_setWSConnectionCallBack, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void syncServiceItem(int type, String values) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(values);
                    mRemote.transact(Stub.TRANSACTION_syncServiceItem, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void syncConvId(long convType, long convId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // For syncConvId(2, 500) the parcel holds the token, then 2, then 500, and
                    // Stub reads 2 as convType and 500 as convId.
                    _data.writeLong(convType);
                    _data.writeLong(convId);
                    mRemote.transact(Stub.TRANSACTION_syncConvId, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void syncTopicUuid(String topicUuid) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(topicUuid);
                    mRemote.transact(Stub.TRANSACTION_syncTopicUuid, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void cancelSlothMsg(String messageId) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null messageId is sent as a null string and read back as null.
                    _data.writeString(messageId);
                    mRemote.transact(Stub.TRANSACTION_cancelSlothMsg, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setLanguage(int language) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(language);
                    mRemote.transact(Stub.TRANSACTION_setLanguage, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendJsonMsg(String jsonStr) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The JSON is sent as a plain string, and nothing here checks its content.
                    _data.writeString(jsonStr);
                    mRemote.transact(Stub.TRANSACTION_sendJsonMsg, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setPushChannelBean(PushChannelBean pushChannelBean) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same 0/1 presence prefix as the message arguments and is read back
                    // with PushChannelBean.CREATOR.
                    _Parcel.writeTypedObject(_data, pushChannelBean, 0);
                    mRemote.transact(Stub.TRANSACTION_setPushChannelBean, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void triggerReconnect() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, so the call itself is the whole request.
                    mRemote.transact(Stub.TRANSACTION_triggerReconnect, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void sendCustomMessage(String topicUuid) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The argument travels as one string, which Stub reads back with readString.
                    _data.writeString(topicUuid);
                    mRemote.transact(Stub.TRANSACTION_sendCustomMessage, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }

    static class _Parcel
    {
        /**
         * A zero int means null was written; otherwise the object follows and its CREATOR rebuilds
         * it.
         */
        private static <T>T readTypedObject(
                Parcel parcel, Parcelable.Creator<T> c)
        {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            } else {
                return null;
            }
        }

        private static <T extends Parcelable>void writeTypedObject(
                Parcel parcel, T value, int parcelableFlags)
        {
            // Writes 1 and then the object's fields, or just 0 for null; this must stay in step
            // with readTypedObject.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, parcelableFlags);
            }
            else {
                parcel.writeInt(0);
            }
        }
    }

    /**
     * No-op implementation whose asBinder is null; every call is silently ignored.
     */
    public static class Default implements IChatInterface
    {
        @Override
        public void sendSyncMsg(SlothMsg slothMsg, IMsgCallBack msgCallBack) throws RemoteException
        {
        }

        @Override
        public void sendChatMsg(SlothMsg chatBean) throws RemoteException
        {
        }

        @Override
        public void setChatCallBack(IChatCallBack chatCallBack) throws RemoteException
        {
        }

        @Override
        public void setLoginCallBack(LoginData loginData, LoginCallBack loginCallBack) throws RemoteException
        {
        }

        @Override
        public void setWSConnectionCallBack(IWsConnectCallBack connectCallBack) throws RemoteException
        {
        }

        @Override
        public void syncServiceItem(int type, String values) throws RemoteException
        {
        }

        @Override
        public void syncConvId(long convType, long convId) throws RemoteException
        {
        }

        @Override
        public void syncTopicUuid(String topicUuid) throws RemoteException
        {
        }

        @Override
        public void cancelSlothMsg(String messageId) throws RemoteException
        {
        }

        @Override
        public void setLanguage(int language) throws RemoteException
        {
        }

        @Override
        public void sendJsonMsg(String jsonStr) throws RemoteException
        {
        }

        @Override
        public void setPushChannelBean(PushChannelBean pushChannelBean) throws RemoteException
        {
        }

        @Override
        public void triggerReconnect() throws RemoteException
        {
        }

        @Override
        public void sendCustomMessage(String topicUuid) throws RemoteException
        {
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }

    }
}
