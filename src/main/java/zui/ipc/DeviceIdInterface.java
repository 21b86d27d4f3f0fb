/*
 * Client-side Binder bindings for a second device-identifier service with five queries, built like
 * the other interface: `asInterface` picks a local object or a `Proxy`, and each `Proxy` method
 * writes the token and any package name, transacts, checks the exception header, then reads one
 * result. Unlike the other interface, none of these methods declares `RemoteException`. Each wraps
 * its transaction in a catch of `Throwable` and passes the throwable to `rethrow`, so checked
 * exceptions still escape to callers unchanged. The transaction codes used are 1, 3, 4, 5 and 6.
 * Three methods send a package name argument.
 */
package zui.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface DeviceIdInterface extends IInterface {
	
	String getUdid();

	boolean isLimitEnabled();

	String getOaid(String pkgName);

	String getVaid(String pkgName);

	boolean isSupported(String pkgName);

	public abstract static class Stub extends Binder implements DeviceIdInterface {
		
		/**
		 * Null binder gives null; a same-process `DeviceIdInterface` is returned as-is, otherwise
		 * a `Proxy` wraps the binder.
		 */
		public static DeviceIdInterface asInterface (IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(
					"com.zui.deviceidservice.IDeviceidInterface");
			if (iInterface != null && iInterface instanceof DeviceIdInterface) {
				return (DeviceIdInterface) iInterface;
			}
			return new Proxy(binder);
		}
		
	  	public static class Proxy implements DeviceIdInterface {
	  		
	    	/**
	    	 * Target of every transaction; public and reassignable, so changing it affects all
	    	 * later calls.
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
                  public String getUdid() {
                      // The outer catch takes any `Throwable`, including a `RemoteException` from
                      // `transact` or one rethrown by `readException`. It passes the throwable on
                      // unchanged even though this method declares no checked exceptions.
                      try {
                          Parcel _data = Parcel.obtain();
                          Parcel _reply = Parcel.obtain();
                          try {
                              _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                              // Blocking call with code 1; the other methods use 3, 4, 5 and 6,
                              // and each must match the remote side's dispatch.
                              this.remote.transact(1, _data, _reply, 0);
                              _reply.readException();
                              return _reply.readString();
                          }
                          finally {
                              // Recycled whether the call returned or threw; the inner finally
                              // runs before the outer catch sees the exception.
                              _reply.recycle();
                              _data.recycle();
                          }
                      } catch (Throwable thr) {
                          // `rethrow` never returns normally; the `throw` keyword here only tells
                          // the compiler the method ends on this path.
                          throw rethrow(thr);
                      }
                  }
          	@Override
                  public boolean isLimitEnabled() {
                      try {
                          Parcel _data = Parcel.obtain();
                          Parcel _reply = Parcel.obtain();
                          try {
                              _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                              this.remote.transact(3, _data, _reply, 0);
                              _reply.readException();
                              // Any nonzero int reads as true, so 1 gives true and 0 gives false.
                              return (0 != _reply.readInt());
                          }
                          finally {
                              _reply.recycle();
                              _data.recycle();
                          }
                      } catch (Throwable thr) {
                          throw rethrow(thr);
                      }
                  }
	      	@Override
                  public String getOaid(String pkgName) {
                      try {
                          Parcel _data = Parcel.obtain();
                          Parcel _reply = Parcel.obtain();
                          try {
                              _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                              // The package name must follow the token, matching the order the
                              // remote side reads them.
                              _data.writeString(pkgName);
                              this.remote.transact(4, _data, _reply, 0);
                              _reply.readException();
                              return _reply.readString();
                          }
                          finally {
                              _reply.recycle();
                              _data.recycle();
                          }
                      } catch (Throwable thr) {
                          throw rethrow(thr);
                      }
                  }
            @Override
                  public String getVaid(String pkgName) {
                      try {
                          Parcel _data = Parcel.obtain();
                          Parcel _reply = Parcel.obtain();
                          try {
                              _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                              _data.writeString(pkgName);
                              this.remote.transact(5, _data, _reply, 0);
                              _reply.readException();
                              return _reply.readString();
                          }
                          finally {
                              _reply.recycle();
                              _data.recycle();
                          }
                      } catch (Throwable thr) {
                          throw rethrow(thr);
                      }
                  }
          	@Override
                  public boolean isSupported(String pkgName) {
                      try {
                          Parcel _data = Parcel.obtain();
                          Parcel _reply = Parcel.obtain();
                          try {
                              _data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                              _data.writeString(pkgName);
                              this.remote.transact(6, _data, _reply, 0);
                              _reply.readException();
                              // Nonzero means supported; a 0 reply gives false.
                              return (0 != _reply.readInt());
                          }
                          finally {
                              _reply.recycle();
                              _data.recycle();
                          }
                      } catch (Throwable thr) {
                          throw rethrow(thr);
                      }
                  }

          	// Rethrows the throwable unchanged without declaring its checked type.
          	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
          		// The cast to `T` is unchecked and erased at runtime, so the original throwable is
          		// thrown as-is. `T` is inferred as a runtime exception at each call, so callers
          		// need no `throws` clause even for checked types such as `RemoteException`.
          		throw (T) thrown;
          	}
          	
      	}
      	
  	}
}
