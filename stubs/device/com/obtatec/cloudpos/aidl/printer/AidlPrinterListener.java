// Stand-in for the terminal maker's printer callback (com.obtatec.cloudpos.aidl.printer): the
// binder interface the printer calls when a print job ends, in the shape of the given
// aidl/smallscreen/AidlDispayListener.
package com.obtatec.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Declares the two printer callbacks with the usual binder plumbing: Stub.onTransact unpacks a
 * transaction code and its parcel into onError or onPrintFinish on a local object, Proxy packs the
 * same calls into parcels for a remote binder, and asInterface returns the local object when the
 * binder was attached in this process.
 */
public interface AidlPrinterListener extends IInterface {

    public void onError(int error) throws RemoteException;

    public void onPrintFinish() throws RemoteException;

    public static abstract class Stub extends Binder implements AidlPrinterListener {
        private static final String DESCRIPTOR = "com.obtatec.cloudpos.aidl.printer.AidlPrinterListener";
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onPrintFinish = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static AidlPrinterListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return (iin instanceof AidlPrinterListener) ? (AidlPrinterListener) iin : new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onError(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPrintFinish:
                    data.enforceInterface(DESCRIPTOR);
                    this.onPrintFinish();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AidlPrinterListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void onError(int error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onPrintFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onPrintFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
