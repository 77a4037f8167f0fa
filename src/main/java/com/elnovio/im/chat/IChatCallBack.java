/*
 * Binder callback contract through which chat events reach a client across processes: message
 * feedback, new chat and room messages, async get results and raw JSON. On the receiving side,
 * Stub unpacks each incoming transaction and calls the matching method on itself. On the sending
 * side, Proxy packs the arguments and transacts on the remote binder. Unlike IChatInterface, every
 * call here is two-way: the proxy blocks until the receiver returns, then rethrows any exception
 * reported in the reply. Default does nothing and has no binder.
 */
package com.elnovio.im.chat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.elnovio.im.table.RoomSlothMsg;
import com.elnovio.im.table.SlothMsg;

public interface IChatCallBack extends IInterface
{
	/**
	 * Every proxy call writes this as the interface token and the receiver checks it with
	 * enforceInterface, so both sides must use the same string.
	 */
	static final String DESCRIPTOR = "com.elnovio.im.chat.IChatCallBack";

	public void onNewMsgFeedBack(SlothMsgFeedBack newMsgFeedBack) throws RemoteException;

	public void onNewChatMsg(SlothMsg newChatMsg) throws RemoteException;

	public void onAsyncGetMsgRecv(SlothGet slothGet) throws RemoteException;

	public void onJsonMsg(String jsonMsg) throws RemoteException;

	public void onNewChatRoomMsg(RoomSlothMsg newChatRoomMsg) throws RemoteException;

	/**
	 * Receiving side, living in the process that registered the callback; a subclass supplies the
	 * five event methods.
	 */
	public static abstract class Stub extends Binder implements IChatCallBack
	{
		/**
		 * Codes are positional, so sender and receiver must share this numbering; renumbering
		 * breaks callers built against the old order.
		 */
		static final int TRANSACTION_onNewMsgFeedBack = IBinder.FIRST_CALL_TRANSACTION + 0;

		static final int TRANSACTION_onNewChatMsg = IBinder.FIRST_CALL_TRANSACTION + 1;

		static final int TRANSACTION_onAsyncGetMsgRecv = IBinder.FIRST_CALL_TRANSACTION + 2;

		static final int TRANSACTION_onJsonMsg = IBinder.FIRST_CALL_TRANSACTION + 3;

		static final int TRANSACTION_onNewChatRoomMsg = IBinder.FIRST_CALL_TRANSACTION + 4;


		public Stub()
		{
			attachInterface(this, IChatCallBack.DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.elnovio.im.chat.IChatCallBack interface, generating a proxy if
		 * needed.
		 */
		public static IChatCallBack asInterface(IBinder obj)
		{
			if (obj == null) {
				return null;
			}
			// A binder that lives in this process returns its own Stub, so calls go straight to it
			// without parceling; a remote binder is wrapped in a Proxy.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)) && ((iin instanceof IChatCallBack))) {
				return ((IChatCallBack)iin);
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
				// Answers descriptor queries without checking a token.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onNewMsgFeedBack: {
					data.enforceInterface(DESCRIPTOR);
					SlothMsgFeedBack _arg0;
					// Reads the 0/1 presence flag written by the proxy, so a null feedback arrives
					// as null.
					_arg0 = _Parcel.readTypedObject(data, SlothMsgFeedBack.CREATOR);
					this.onNewMsgFeedBack(_arg0);
					// Writes the marker that Proxy's readException checks before returning.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onNewChatMsg: {
					data.enforceInterface(DESCRIPTOR);
					SlothMsg _arg0;
					_arg0 = _Parcel.readTypedObject(data, SlothMsg.CREATOR);
					this.onNewChatMsg(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onAsyncGetMsgRecv: {
					data.enforceInterface(DESCRIPTOR);
					SlothGet _arg0;
					_arg0 = _Parcel.readTypedObject(data, SlothGet.CREATOR);
					this.onAsyncGetMsgRecv(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onJsonMsg: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0;
					_arg0 = data.readString();
					this.onJsonMsg(_arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_onNewChatRoomMsg: {
					data.enforceInterface(DESCRIPTOR);
					RoomSlothMsg _arg0;
					_arg0 = _Parcel.readTypedObject(data, RoomSlothMsg.CREATOR);
					this.onNewChatRoomMsg(_arg0);
					reply.writeNoException();
					return true;
				}
				default: {
					// Every user-defined call code must carry this interface's token
					if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
						data.enforceInterface(DESCRIPTOR);
					}
					// Unknown codes fall through to Binder, which handles its built-in codes and
					// returns false for any others.
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		private static class Proxy implements IChatCallBack
		{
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

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public void onNewMsgFeedBack(SlothMsgFeedBack newMsgFeedBack) throws RemoteException
			{
				// Both parcels come from the pool and go back in finally, even when transact or
				// readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(_data, newMsgFeedBack, 0);
					// Flags of 0 make this a blocking call, and the receiver fills the reply
					// parcel.
					mRemote.transact(Stub.TRANSACTION_onNewMsgFeedBack, _data, _reply, 0);
					// Rethrows an exception that the receiver wrote into the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onNewChatMsg(SlothMsg newChatMsg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(_data, newChatMsg, 0);
					mRemote.transact(Stub.TRANSACTION_onNewChatMsg, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onAsyncGetMsgRecv(SlothGet slothGet) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(_data, slothGet, 0);
					mRemote.transact(Stub.TRANSACTION_onAsyncGetMsgRecv, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onJsonMsg(String jsonMsg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Strings are written directly, and a null string is read back as null.
					_data.writeString(jsonMsg);
					mRemote.transact(Stub.TRANSACTION_onJsonMsg, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onNewChatRoomMsg(RoomSlothMsg newChatRoomMsg) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_Parcel.writeTypedObject(_data, newChatRoomMsg, 0);
					mRemote.transact(Stub.TRANSACTION_onNewChatRoomMsg, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	static class _Parcel
	{
		private static <T>T readTypedObject(
				Parcel parcel, Parcelable.Creator<T> c)
		{
			// A zero flag means the sender passed null; a nonzero flag means the object's fields
			// follow and are read through its CREATOR.
			if (parcel.readInt() != 0) {
				return c.createFromParcel(parcel);
			} else {
				return null;
			}
		}

		private static <T extends Parcelable>void writeTypedObject(
				Parcel parcel, T value, int parcelableFlags)
		{
			// The 1/0 prefix lets null cross the binder, and it must match the check in
			// readTypedObject.
			if (value != null) {
				parcel.writeInt(1);
				value.writeToParcel(parcel, parcelableFlags);
			} else {
				parcel.writeInt(0);
			}
		}
	}

	/**
	 * No-op implementation whose asBinder is null, so it has no binder to hand across processes.
	 */
	public static class Default implements IChatCallBack
	{
		@Override
		public void onNewMsgFeedBack(SlothMsgFeedBack newMsgFeedBack) throws RemoteException
		{}

		@Override
		public void onNewChatMsg(SlothMsg newChatMsg) throws RemoteException
		{}

		@Override
		public void onAsyncGetMsgRecv(SlothGet slothGet) throws RemoteException
		{}

		@Override
		public void onJsonMsg(String jsonMsg) throws RemoteException
		{}

		@Override
		public void onNewChatRoomMsg(RoomSlothMsg newChatRoomMsg) throws RemoteException
		{}

		@Override
		public IBinder asBinder()
		{
			return null;
		}
	}
}
