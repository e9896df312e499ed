/*
 * Defines a two-method callback for display results and the Binder plumbing to call it across
 * processes. The receiving side extends Stub, whose onTransact turns each transaction code into a
 * call on the implementation. The calling side gets an object from asInterface: the local
 * implementation when the binder lives in the same process, and otherwise a Proxy around it. Proxy
 * writes the interface token and the arguments, makes a blocking transact call, and rethrows any
 * exception the receiver reported. The transaction codes and argument order must match on both
 * sides.
 */
package com.obtatec.cloudpos.aidl.smallscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlDispayListener extends IInterface {

    public void onError(int error) throws RemoteException;

    public void onDispayFinish() throws RemoteException;

    public static abstract class Stub extends Binder implements AidlDispayListener {
        private static final String DESCRIPTOR = "com.obtatec.cloudpos.aidl.smallscreen.AidlDispayListener";
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onDispayFinish = 2;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object directly to in-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AidlDispayListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A remote binder, or a local interface that is not an AidlDispayListener, is
                // wrapped in a Proxy so calls go through transact.
                return (iin != null && iin instanceof AidlDispayListener) ? (AidlDispayListener) iin : new AidlDispayListener.Stub.Proxy(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onError:
                    // Rejects the call when the caller's token does not match DESCRIPTOR, before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.onError(_arg0);
                    // Writing no exception lets the Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDispayFinish:
                    data.enforceInterface(DESCRIPTOR);
                    this.onDispayFinish();
                    reply.writeNoException();
                    return true;
                // Replies with the descriptor without checking the token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AidlDispayListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onError(int error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    // Flags 0 makes the call synchronous: the thread waits until the receiver's
                    // onTransact has run and filled _reply.
                    this.mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    // Rethrows on this side any exception the receiver wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onDispayFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onDispayFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
