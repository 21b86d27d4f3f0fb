/*
 * The Java that the aidl tool makes from AIDLCallback.aidl:
 * the calls RemotePlaybackService makes back to the players that registered (progress, state, play mode, timer).
 */
package com.elrotro.media;

/**
 * Declares the listener calls that cross a Binder from the player side to each registered
 * listener; Stub receives them on the listener's side and Proxy sends them, and both identify each
 * call by the TRANSACTION_ codes at the end of Stub.
 */
public interface AIDLCallback extends android.os.IInterface {

    /** Default implementation for AIDLCallback. */
    public static class Default implements com.elrotro.media.AIDLCallback {

        /**
         * Every Default method does nothing, so a Default can be used where a listener object is
         * needed but no reaction is.
         */
        @Override
        public void playProgress(int position, int duration) throws android.os.RemoteException {
        }

        @Override
        public void timedOffChanged(int timedOff, int num) throws android.os.RemoteException {
        }

        @Override
        public void playModeChanged(int playMode) throws android.os.RemoteException {
        }

        @Override
        public void onCompletion() throws android.os.RemoteException {
        }

        @Override
        public void onPlaybackStatusChanged(java.lang.String trackId, int state) throws android.os.RemoteException {
        }

        @Override
        public void onError(java.lang.String error) throws android.os.RemoteException {
        }

        @Override
        public void setCurrentMediaId(java.lang.String trackId) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // Null because no Binder backs a Default; passed to registerCallback through a Proxy,
            // it is sent as a null binder.
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.elrotro.media.AIDLCallback {

        /**
         * Proxy writes this token first in every call and onTransact checks it with
         * enforceInterface, so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.elrotro.media.AIDLCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Attaching this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when caller and listener live in one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.elrotro.media.AIDLCallback interface,
         * generating a proxy if needed.
         */
        public static com.elrotro.media.AIDLCallback asInterface(android.os.IBinder obj) {
            // A null binder maps to a null listener, so code that receives one must check for
            // null.
            if ((obj == null)) {
                return null;
            }
            // In the same process this finds the Stub itself and returns it, so calls skip
            // parceling and run directly on the caller's thread; otherwise a new Proxy wraps the
            // remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.elrotro.media.AIDLCallback))) {
                return ((com.elrotro.media.AIDLCallback) iin);
            }
            return new com.elrotro.media.AIDLCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // A Stub is its own Binder, so sending it to another process sends this object's
            // identity.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Each case checks the token, reads the arguments in the order Proxy wrote them, calls
            // the method on this object and writes the no-exception header that Proxy's
            // readException consumes.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's interface query with DESCRIPTOR.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_playProgress: {
                    // enforceInterface throws SecurityException when the token is not DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // position is read before duration, matching Proxy; swapping the reads would
                    // swap the two values.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.playProgress(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_timedOffChanged: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.timedOffChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playModeChanged: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.playModeChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCompletion: {
                    data.enforceInterface(descriptor);
                    // No arguments follow the token for onCompletion.
                    this.onCompletion();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPlaybackStatusChanged: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // readString gives null when the sender passed a null trackId.
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onPlaybackStatusChanged(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.onError(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCurrentMediaId: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.setCurrentMediaId(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Sending side: each method takes two Parcels from the pool, writes the token and
         * arguments, calls transact with flags 0, rethrows any exception the listener reported,
         * and recycles both Parcels in finally.
         */
        private static class Proxy implements com.elrotro.media.AIDLCallback {

            /**
             * The listener's binder; asBinder returns it, so the same proxy can be passed on or
             * compared by binder.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void playProgress(int position, int duration) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(position);
                    _data.writeInt(duration);
                    // Flags 0 is not FLAG_ONEWAY, so this blocks until the listener's onTransact
                    // returns; a slow listener holds up the caller.
                    mRemote.transact(Stub.TRANSACTION_playProgress, _data, _reply, 0);
                    // Throws if the listener's method threw an exception that Parcel can carry
                    // back; otherwise it only consumes the header.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void timedOffChanged(int timedOff, int num) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // timedOff then num, the order onTransact reads them in.
                    _data.writeInt(timedOff);
                    _data.writeInt(num);
                    mRemote.transact(Stub.TRANSACTION_timedOffChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void playModeChanged(int playMode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // playMode travels as a single int; its value is not checked on either side of
                    // this interface.
                    _data.writeInt(playMode);
                    mRemote.transact(Stub.TRANSACTION_playModeChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCompletion() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onCompletion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPlaybackStatusChanged(java.lang.String trackId, int state) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // trackId then state, matching readString then readInt on the receiving side;
                    // writeString accepts null.
                    _data.writeString(trackId);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onPlaybackStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(java.lang.String error) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The error text goes as one string and may be null.
                    _data.writeString(error);
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCurrentMediaId(java.lang.String trackId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the trackId follows the token.
                    _data.writeString(trackId);
                    mRemote.transact(Stub.TRANSACTION_setCurrentMediaId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the declaration index, e.g. onError is +5; both
         * processes must be built from the same list, since a shifted code would make onTransact
         * run a different method.
         */
        static final int TRANSACTION_playProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_timedOffChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_playModeChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onCompletion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onPlaybackStatusChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_setCurrentMediaId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    }

    /**
     * Each method below is implemented by a Stub subclass in the listener's process and called
     * through Proxy from the other; any of them can throw RemoteException, including
     * DeadObjectException when the listener's process has died.
     */
    public void playProgress(int position, int duration) throws android.os.RemoteException;

    public void timedOffChanged(int timedOff, int num) throws android.os.RemoteException;

    public void playModeChanged(int playMode) throws android.os.RemoteException;

    public void onCompletion() throws android.os.RemoteException;

    public void onPlaybackStatusChanged(java.lang.String trackId, int state) throws android.os.RemoteException;

    public void onError(java.lang.String error) throws android.os.RemoteException;

    public void setCurrentMediaId(java.lang.String trackId) throws android.os.RemoteException;
}
