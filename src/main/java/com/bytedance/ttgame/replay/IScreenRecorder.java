/*
 * Defines a Binder interface for driving a screen recorder. Stub.asInterface turns an IBinder into
 * either the local object or a Proxy. The Proxy writes each call into a Parcel headed by
 * DESCRIPTOR and sends it with a transaction code, and Stub.onTransact reads the same fields back
 * in the same order and calls the implementation. startRecording and stopRecording are sent
 * one-way, so they return without waiting for the recorder. getElapsedTime waits for a reply
 * holding an exception status and a long. asInterface, onTransact and each Proxy call first check
 * PatchProxy.proxy and use its non-null result instead of their own body.
 */
package com.bytedance.ttgame.replay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public interface IScreenRecorder extends IInterface {
    long getElapsedTime();

    /**
     * Arguments travel in this order: int, String, then binder. Stub.onTransact reads them back in
     * the same order, and client crosses as a strong binder reference.
     */
    void startRecording(int quality, String outputPath, IBinder client);

    void stopRecording();

    public static abstract class Stub extends Binder implements IScreenRecorder {
        /**
         * Every Proxy call writes this as the interface token and enforceInterface in onTransact
         * checks it, so both ends need the same string.
         */
        public static final String DESCRIPTOR = "com.bytedance.ttgame.module.screenrecord.IScreenRecorder";
        /**
         * These transaction codes are shared by Proxy and Stub. A peer using other numbers would
         * reach the wrong method or fall through to Binder.onTransact.
         */
        public static final int TRANSACTION_getElapsedTime = 2;
        public static final int TRANSACTION_startRecording = 1;
        public static final int TRANSACTION_stopRecording = 3;
        public static ChangeQuickRedirect changeQuickRedirect;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it and asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IScreenRecorder asInterface(IBinder iBinder) {
            Object[] objArr = {iBinder};
            PatchProxyResult proxy = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, "405bab4f4df52b97d79b035af1d4d991");
            if (proxy != null) {
                return (IScreenRecorder) proxy.result;
            }
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder whose local interface is an IScreenRecorder, such as a Stub in this
            // process, is returned as is. Any other binder is wrapped in a new Proxy on each call.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IScreenRecorder)) ? new Proxy(iBinder) : (IScreenRecorder) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                Object[] objArr = {new Integer(code), data, reply, new Integer(flags)};
                PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "32b32187b253add9784ab17518d1299f");
                if (proxy != null) {
                    return ((Boolean) proxy.result).booleanValue();
                }
                // Codes not handled here go to Binder.onTransact, and INTERFACE_TRANSACTION is
                // answered with the descriptor alone.
                if (code != TRANSACTION_startRecording) {
                    if (code != TRANSACTION_getElapsedTime) {
                        if (code != TRANSACTION_stopRecording) {
                            if (code != INTERFACE_TRANSACTION) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        // Nothing is written to the reply for stop, because the Proxy sends it
                        // one-way with a null reply parcel.
                        data.enforceInterface(DESCRIPTOR);
                        stopRecording();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    long elapsedTime = getElapsedTime();
                    // The status goes before the long because Proxy.getElapsedTime calls
                    // readException and then readLong.
                    reply.writeNoException();
                    reply.writeLong(elapsedTime);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                startRecording(data.readInt(), data.readString(), data.readStrongBinder());
                return true;
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        // Rethrows checked binder exceptions without declaring them.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }

        public static class Proxy implements IScreenRecorder {
            public static ChangeQuickRedirect changeQuickRedirect;
            /**
             * The remote binder that every call is sent through; asBinder returns it.
             */
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void startRecording(int quality, String outputPath, IBinder client) {
                try {
                    Object[] objArr = {new Integer(quality), outputPath, client};
                    PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "9bb48ca9ead295b4bf9b3b29c328c231");
                    if (proxy == null) {
                        // Parcels come from a shared pool, so the recycle in finally hands this
                        // one back even when transact throws.
                        Parcel data = Parcel.obtain();
                        try {
                            data.writeInterfaceToken(IScreenRecorder.Stub.DESCRIPTOR);
                            data.writeInt(quality);
                            data.writeString(outputPath);
                            data.writeStrongBinder(client);
                            // FLAG_ONEWAY makes this call one-way: transact returns without waiting,
                            // and exceptions on the receiving side never come back here.
                            this.mRemote.transact(Stub.TRANSACTION_startRecording, data, null, IBinder.FLAG_ONEWAY);
                        } finally {
                            data.recycle();
                        }
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            public long getElapsedTime() {
                try {
                    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ad03f9bf3b2a22381de2962998210355");
                    if (proxy != null) {
                        return ((Long) proxy.result).longValue();
                    }
                    // Uses separate data and reply parcels; both are recycled in finally, reply
                    // first.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(IScreenRecorder.Stub.DESCRIPTOR);
                        this.mRemote.transact(Stub.TRANSACTION_getElapsedTime, data, reply, 0);
                        // Rethrows any exception the Stub side wrote in place of the no-exception
                        // status, before the long is read.
                        reply.readException();
                        return reply.readLong();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            public void stopRecording() {
                try {
                    PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "a3448927d1274efbf036f10ad93ef3de");
                    if (proxy == null) {
                        Parcel data = Parcel.obtain();
                        try {
                            data.writeInterfaceToken(IScreenRecorder.Stub.DESCRIPTOR);
                            // One-way like startRecording: the call returns without waiting for
                            // the recorder to stop, and nothing is read back.
                            this.mRemote.transact(Stub.TRANSACTION_stopRecording, data, null, IBinder.FLAG_ONEWAY);
                        } finally {
                            data.recycle();
                        }
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            // Rethrows checked binder exceptions without declaring them.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
                throw (T) throwable;
            }
        }
    }
}
