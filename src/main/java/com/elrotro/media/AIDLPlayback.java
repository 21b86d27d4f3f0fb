/*
 * The Java that the aidl tool makes from AIDLPlayback.aidl:
 * the player commands that RemotePlaybackService answers (play list, play/pause/seek, play mode, timer).
 */
package com.elrotro.media;

/**
 * Declares the commands and queries a client sends to a player across a Binder; the nested Stub
 * turns incoming Parcels into these calls and Proxy turns these calls into Parcels, with the
 * TRANSACTION_ codes at the end of Stub linking the two.
 */
public interface AIDLPlayback extends android.os.IInterface {

    /** Default implementation for AIDLPlayback. */
    public static class Default implements com.elrotro.media.AIDLPlayback {

        /**
         * Default ignores every command and answers every query with null, false or 0, so code
         * using it as a placeholder sees an idle player with no track and no list.
         */
        @Override
        public java.util.List<com.elrotro.media.Track> getCurTrackList() throws android.os.RemoteException {
            return null;
        }

        @Override
        public void play() throws android.os.RemoteException {
        }

        @Override
        public void playIndex(int index) throws android.os.RemoteException {
        }

        @Override
        public void stop() throws android.os.RemoteException {
        }

        @Override
        public void pause() throws android.os.RemoteException {
        }

        @Override
        public void seekTo(int msec) throws android.os.RemoteException {
        }

        @Override
        public boolean isPlaying() throws android.os.RemoteException {
            // false here means the placeholder never reports playback.
            return false;
        }

        @Override
        public void registerCallback(com.elrotro.media.AIDLCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void unregisterCallback(com.elrotro.media.AIDLCallback callback) throws android.os.RemoteException {
        }

        @Override
        public void playList(java.util.List<com.elrotro.media.Track> trackList, int index) throws android.os.RemoteException {
        }

        @Override
        public void init(java.util.List<com.elrotro.media.Track> trackList, int index) throws android.os.RemoteException {
        }

        @Override
        public void playNext() throws android.os.RemoteException {
        }

        @Override
        public void playPre() throws android.os.RemoteException {
        }

        @Override
        public com.elrotro.media.Track getCurTrack() throws android.os.RemoteException {
            return null;
        }

        @Override
        public int getStatus() throws android.os.RemoteException {
            // 0 is returned for status, play mode, timer and stream position alike.
            return 0;
        }

        @Override
        public int getPlayMode() throws android.os.RemoteException {
            return 0;
        }

        @Override
        public void setPlayMode(int playMode) throws android.os.RemoteException {
        }

        @Override
        public void removeTrackToPlayList(com.elrotro.media.Track track) throws android.os.RemoteException {
        }

        @Override
        public void setTimedOff(int timedOff) throws android.os.RemoteException {
        }

        @Override
        public int getTimedOff() throws android.os.RemoteException {
            return 0;
        }

        @Override
        public int getCurrentStreamPosition() throws android.os.RemoteException {
            return 0;
        }

        @Override
        public android.os.IBinder asBinder() {
            // Null because no Binder backs a Default instance, so it has nothing to send to
            // another process.
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.elrotro.media.AIDLPlayback {

        /**
         * Token written first by Proxy and checked by enforceInterface in each case of onTransact;
         * it must match on both sides or every call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.elrotro.media.AIDLPlayback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // attachInterface makes queryLocalInterface return this object for DESCRIPTOR, which
            // is what lets asInterface skip the Proxy for an in-process caller.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.elrotro.media.AIDLPlayback interface,
         * generating a proxy if needed.
         */
        public static com.elrotro.media.AIDLPlayback asInterface(android.os.IBinder obj) {
            // A null binder yields null, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            // Same-process binders resolve to the Stub itself and calls then run directly, without
            // parceling, on the caller's thread; cross-process binders get a new Proxy on each
            // call to asInterface.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.elrotro.media.AIDLPlayback))) {
                return ((com.elrotro.media.AIDLPlayback) iin);
            }
            return new com.elrotro.media.AIDLPlayback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is the Binder it publishes.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            // Each case below enforces the token, reads arguments in the order Proxy wrote them,
            // calls the method on this object, writes the no-exception header and then any result;
            // the reply layout must match what the Proxy method reads back.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Descriptor query from the framework, answered with DESCRIPTOR and no token
                    // check.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getCurTrackList: {
                    data.enforceInterface(descriptor);
                    // The list is written after the header with writeTypedList; a null list is
                    // written as a -1 count and comes back as null in Proxy.
                    java.util.List<com.elrotro.media.Track> _result = this.getCurTrackList();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_play: {
                    data.enforceInterface(descriptor);
                    this.play();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playIndex: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // index is passed through as read; no range check happens at this layer, so
                    // bounds are up to the implementing method.
                    _arg0 = data.readInt();
                    this.playIndex(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(descriptor);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pause: {
                    data.enforceInterface(descriptor);
                    this.pause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    // msec is read as one int; an int holds at most 2147483647, about 24.8 days in
                    // milliseconds.
                    _arg0 = data.readInt();
                    this.seekTo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPlaying: {
                    data.enforceInterface(descriptor);
                    boolean _result = this.isPlaying();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(descriptor);
                    com.elrotro.media.AIDLCallback _arg0;
                    // The callback arrives as a binder and is turned back into an AIDLCallback by
                    // asInterface: the caller's own Stub if both ends share a process, otherwise a
                    // Proxy, or null if no binder was sent.
                    _arg0 = com.elrotro.media.AIDLCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(descriptor);
                    com.elrotro.media.AIDLCallback _arg0;
                    // Across processes a new Proxy is made here for each call, so the object
                    // handed to unregisterCallback is a different AIDLCallback instance from the
                    // one registerCallback got, though both wrap the binder the sender passed.
                    _arg0 = com.elrotro.media.AIDLCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playList: {
                    data.enforceInterface(descriptor);
                    java.util.List<com.elrotro.media.Track> _arg0;
                    // The list is rebuilt with Track.CREATOR, so each Track is a new object on
                    // this side; the index follows the list, mirroring the write order in Proxy.
                    _arg0 = data.createTypedArrayList(com.elrotro.media.Track.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    this.playList(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_init: {
                    data.enforceInterface(descriptor);
                    java.util.List<com.elrotro.media.Track> _arg0;
                    // Same wire layout as playList, list then index; only the method called
                    // differs.
                    _arg0 = data.createTypedArrayList(com.elrotro.media.Track.CREATOR);
                    int _arg1;
                    _arg1 = data.readInt();
                    this.init(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playNext: {
                    data.enforceInterface(descriptor);
                    this.playNext();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playPre: {
                    data.enforceInterface(descriptor);
                    this.playPre();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurTrack: {
                    data.enforceInterface(descriptor);
                    com.elrotro.media.Track _result = this.getCurTrack();
                    reply.writeNoException();
                    // A single Track is sent with a leading 1 or 0 so that a null result can be
                    // told apart from an object.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        // The flag marks the write as a return value; Proxy's
                        // removeTrackToPlayList writes its Track with flags 0 instead.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(descriptor);
                    int _result = this.getStatus();
                    reply.writeNoException();
                    // Plain int results follow the header directly; Proxy reads them with one
                    // readInt.
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPlayMode: {
                    data.enforceInterface(descriptor);
                    int _result = this.getPlayMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPlayMode: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.setPlayMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeTrackToPlayList: {
                    data.enforceInterface(descriptor);
                    com.elrotro.media.Track _arg0;
                    // The sender wrote 1 then the Track, or 0 alone for null; reading the flag
                    // first keeps the parcel position right for createFromParcel.
                    if ((0 != data.readInt())) {
                        _arg0 = com.elrotro.media.Track.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.removeTrackToPlayList(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setTimedOff: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    // The timer value is forwarded as a bare int with no validation here.
                    this.setTimedOff(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTimedOff: {
                    data.enforceInterface(descriptor);
                    int _result = this.getTimedOff();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCurrentStreamPosition: {
                    data.enforceInterface(descriptor);
                    // Same int-after-header reply as getStatus, getPlayMode and getTimedOff.
                    int _result = this.getCurrentStreamPosition();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder.onTransact, which handles the
                    // framework's own codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side: every method writes the token and arguments into pooled Parcels, makes a
         * blocking transact with flags 0, rethrows any remote exception with readException, reads
         * the result if there is one and recycles both Parcels in finally.
         */
        private static class Proxy implements com.elrotro.media.AIDLPlayback {

            /**
             * The service's binder; every call goes through it, and asBinder returns it so callers
             * can pass it on or compare it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Reports the same token each call writes first.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.util.List<com.elrotro.media.Track> getCurTrackList() throws android.os.RemoteException {
                // Two Parcels per call come from Parcel's pool and go back in finally, even if
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.util.List<com.elrotro.media.Track> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact blocks until the service's onTransact finishes, so a call made on
                    // the main thread waits on the other process.
                    mRemote.transact(Stub.TRANSACTION_getCurTrackList, _data, _reply, 0);
                    // readException must come before reading the result: it consumes the header
                    // and throws if the service reported an exception, in which case no result is
                    // read.
                    _reply.readException();
                    // Track.CREATOR builds fresh Track objects, so edits to the returned list do
                    // not reach the service.
                    _result = _reply.createTypedArrayList(com.elrotro.media.Track.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // _result is returned after the finally has recycled both Parcels; it holds no
                // reference to them.
                return _result;
            }

            @Override
            public void play() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Commands without arguments send only the token and still wait for the reply.
                    mRemote.transact(Stub.TRANSACTION_play, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void playIndex(int index) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The index is sent unchanged; no range is checked before sending.
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_playIndex, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pause() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void seekTo(int msec) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The position goes as a single int.
                    _data.writeInt(msec);
                    mRemote.transact(Stub.TRANSACTION_seekTo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPlaying() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPlaying, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 written by onTransact.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(com.elrotro.media.AIDLCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the callback's binder is sent: a Stub sends itself, a Proxy sends its
                    // remote binder, and a null callback sends a null binder.
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(com.elrotro.media.AIDLCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder the same way registerCallback does, so the
                    // service side receives the same binder for both calls.
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void playList(java.util.List<com.elrotro.media.Track> trackList, int index) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes the count and then each Track; a null list is written
                    // as -1 and arrives as null.
                    _data.writeTypedList(trackList);
                    // index goes after the list, the order onTransact reads them in.
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_playList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void init(java.util.List<com.elrotro.media.Track> trackList, int index) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // init uses the same layout as playList; the two differ only in transaction
                    // code.
                    _data.writeTypedList(trackList);
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void playNext() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_playNext, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void playPre() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_playPre, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public com.elrotro.media.Track getCurTrack() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.elrotro.media.Track _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurTrack, _data, _reply, 0);
                    _reply.readException();
                    // A leading 0 means the service returned null and no Track follows; 1 means a
                    // Track follows.
                    if ((0 != _reply.readInt())) {
                        // The Track is rebuilt from the reply, so it is a copy and not the
                        // service's own object.
                        _result = com.elrotro.media.Track.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getStatus() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, directly following the header.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getPlayMode() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPlayMode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setPlayMode(int playMode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(playMode);
                    mRemote.transact(Stub.TRANSACTION_setPlayMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeTrackToPlayList(com.elrotro.media.Track track) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 then the Track, or 0 alone for null, so onTransact can restore
                    // null.
                    if ((track != null)) {
                        _data.writeInt(1);
                        track.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_removeTrackToPlayList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setTimedOff(int timedOff) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Forwarded as written; the int is not interpreted here.
                    _data.writeInt(timedOff);
                    mRemote.transact(Stub.TRANSACTION_setTimedOff, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTimedOff() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTimedOff, _data, _reply, 0);
                    _reply.readException();
                    // One int after the header, the layout onTransact writes for getTimedOff.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getCurrentStreamPosition() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCurrentStreamPosition, _data, _reply, 0);
                    _reply.readException();
                    // One int after the header, the layout onTransact writes for
                    // getCurrentStreamPosition.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the declaration index, from +0 for getCurTrackList
         * to +20 for getCurrentStreamPosition; both processes must be built from the same list,
         * since a shifted code makes onTransact run a different method.
         */
        static final int TRANSACTION_getCurTrackList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_play = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_playIndex = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_pause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_seekTo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_playList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_init = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_playNext = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_playPre = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getCurTrack = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getPlayMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setPlayMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_removeTrackToPlayList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_setTimedOff = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getTimedOff = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getCurrentStreamPosition = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    }

    /**
     * Every method may throw RemoteException, including DeadObjectException when the process
     * serving it has died.
     */
    public java.util.List<com.elrotro.media.Track> getCurTrackList() throws android.os.RemoteException;

    public void play() throws android.os.RemoteException;

    public void playIndex(int index) throws android.os.RemoteException;

    public void stop() throws android.os.RemoteException;

    public void pause() throws android.os.RemoteException;

    public void seekTo(int msec) throws android.os.RemoteException;

    public boolean isPlaying() throws android.os.RemoteException;

    public void registerCallback(com.elrotro.media.AIDLCallback callback) throws android.os.RemoteException;

    public void unregisterCallback(com.elrotro.media.AIDLCallback callback) throws android.os.RemoteException;

    /**
     * playList and init share a signature, a track list and a start index, and the same wire
     * layout.
     */
    public void playList(java.util.List<com.elrotro.media.Track> trackList, int index) throws android.os.RemoteException;

    public void init(java.util.List<com.elrotro.media.Track> trackList, int index) throws android.os.RemoteException;

    public void playNext() throws android.os.RemoteException;

    public void playPre() throws android.os.RemoteException;

    /**
     * May return null; across processes the Track is a copy rebuilt from the reply.
     */
    public com.elrotro.media.Track getCurTrack() throws android.os.RemoteException;

    public int getStatus() throws android.os.RemoteException;

    public int getPlayMode() throws android.os.RemoteException;

    public void setPlayMode(int playMode) throws android.os.RemoteException;

    /**
     * Takes one Track, which may be null; across processes it arrives as a copy rebuilt with
     * Track.CREATOR.
     */
    public void removeTrackToPlayList(com.elrotro.media.Track track) throws android.os.RemoteException;

    /**
     * The timer setting is a plain int here; getTimedOff returns an int of the same kind.
     */
    public void setTimedOff(int timedOff) throws android.os.RemoteException;

    public int getTimedOff() throws android.os.RemoteException;

    public int getCurrentStreamPosition() throws android.os.RemoteException;
}
