/*
 * Client-side Binder bindings for a remote identifier service. The interface declares four
 * queries, `Stub.asInterface` turns an `IBinder` into an `IdsSupplier`, and `Proxy` sends each
 * call as a Parcel transaction with its own code. Each `Proxy` method writes the interface token
 * first, then any argument, and makes a blocking call. It rethrows any exception the remote side
 * recorded in the reply and then reads a single result. Both parcels are recycled in `finally`, so
 * they go back to the pool even when the call fails.
 */
package oaid.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdsSupplier extends IInterface {
	 boolean isSupported() throws RemoteException;

	 String getOaid() throws RemoteException;

	 String getVaid() throws RemoteException;

	 String getAaid(String pkgName) throws RemoteException;

	public abstract static class Stub extends Binder implements IdsSupplier {

		/**
		 * Returns null for a null binder. If the binder's local interface is already an
		 * `IdsSupplier` (same-process service), that object is returned and used directly without
		 * marshalling; otherwise the binder is wrapped in a new `Proxy`.
		 */
		public static IdsSupplier asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(
					"com.android.creator.IdsSupplier");
			if (iInterface != null && iInterface instanceof IdsSupplier) {
				return (IdsSupplier) iInterface;
			}
			return new Proxy(binder);
		}

		public static class Proxy implements IdsSupplier {
			 /**
			  * Every transaction goes to this binder; it is public and mutable, so reassigning it
			  * redirects all later calls.
			  */
			 public IBinder remote;

			public Proxy(IBinder remote) {
			  this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
			  return remote;
			}

			@Override
                    public boolean isSupported() throws RemoteException {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try {
                            _data.writeInterfaceToken("com.android.creator.IdsSupplier");
                            // Flag 0 makes a synchronous two-way call that blocks until the reply
                            // arrives. The codes used here are 1, 4, 3 and 5, and each must match
                            // what the remote side dispatches on.
                            remote.transact(1, _data, _reply, 0);
                            // Must run before reading the result, because the reply starts with an
                            // exception header; if the remote side threw, it is rethrown here and
                            // the result is never read.
                            _reply.readException();
                            // The boolean travels as an int, so any nonzero value reads as true,
                            // e.g. 1 gives true and 0 gives false.
                            return (0 != _reply.readInt());
                        }
                        finally {
                            // Runs on success and also when `transact` or `readException` throws;
                            // neither parcel may be touched after recycling.
                            _reply.recycle();
                            _data.recycle();
                        }
                    }
                    @Override
                    public String getOaid() throws RemoteException {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try {
                            _data.writeInterfaceToken("com.android.creator.IdsSupplier");
                            remote.transact(4, _data, _reply, 0);
                            _reply.readException();
                            return _reply.readString();
                        }
                        finally {
                            _reply.recycle();
                            _data.recycle();
                        }
                    }
                    @Override
                    public String getVaid() throws RemoteException {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try {
                            _data.writeInterfaceToken("com.android.creator.IdsSupplier");
                            remote.transact(3, _data, _reply, 0);
                            _reply.readException();
                            return _reply.readString();
                        }
                        finally {
                            _reply.recycle();
                            _data.recycle();
                        }
                    }
                    @Override
                    public String getAaid(String pkgName) throws RemoteException {
                        Parcel _data = Parcel.obtain();
                        Parcel _reply = Parcel.obtain();
                        try {
                            _data.writeInterfaceToken("com.android.creator.IdsSupplier");
                            // The argument goes after the token, in the order the remote side
                            // reads them.
                            _data.writeString(pkgName);
                            remote.transact(5, _data, _reply, 0);
                            _reply.readException();
                            return _reply.readString();
                        }
                        finally {
                            _reply.recycle();
                            _data.recycle();
                        }
                    }
            }
        }
    }
