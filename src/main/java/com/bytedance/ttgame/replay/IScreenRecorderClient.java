/*
 * Defines the Binder callback interface through which the recorder reports back: whether
 * preparation succeeded along with an error code, a map of data, and state changes.
 * ClientStub.asInterface resolves an IBinder to the local object or a ClientProxy. The proxy packs
 * each call into a Parcel headed by DESCRIPTOR, and ClientStub.onTransact unpacks it in the same
 * order and calls the implementation. Unlike IScreenRecorder, all three calls are two-way: the
 * proxy transacts with flags 0, waits, and reads the status the stub writes with writeNoException.
 * asInterface, onTransact and each proxy call first consult PatchProxy.proxy and use its non-null
 * result instead of their own body.
 */
package com.bytedance.ttgame.replay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;

public interface IScreenRecorderClient extends IInterface {
    /**
     * Every key and value must be a type Parcel.writeValue can marshal; otherwise the ClientProxy
     * call throws before anything is sent.
     */
    void onDataReceived(Map data);

    void onPrepareResult(boolean success, int error);

    void onStateChanged(int state);

    public static abstract class ClientStub extends Binder implements IScreenRecorderClient {
        public static final String DESCRIPTOR = "com.bytedance.ttgame.module.screenrecord.IScreenRecorderClient";
        /**
         * These codes are shared by ClientProxy and ClientStub; changing one side alone would
         * route calls to the wrong callback.
         */
        public static final int TRANSACTION_onDataReceived = 2;
        public static final int TRANSACTION_onPrepareResult = 1;
        public static final int TRANSACTION_onStateChanged = 3;
        public static ChangeQuickRedirect changeQuickRedirect;

        public ClientStub() {
            // Lets queryLocalInterface in the same process find this object, so asInterface can
            // return it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IScreenRecorderClient asInterface(IBinder iBinder) {
            Object[] objArr = {iBinder};
            PatchProxyResult proxy = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, "39922f82ca596b9270b4493651098a6c");
            if (proxy != null) {
                return (IScreenRecorderClient) proxy.result;
            }
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A null binder gives null. A binder holding a local IScreenRecorderClient is returned
            // as is, and any other binder is wrapped in a new ClientProxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IScreenRecorderClient)) ? new ClientProxy(iBinder) : (IScreenRecorderClient) queryLocalInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                Object[] objArr = {new Integer(code), data, reply, new Integer(flags)};
                PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "b2303fabe8c1c3cabc24e888bf8f1a31");
                if (proxy != null) {
                    return ((Boolean) proxy.result).booleanValue();
                }
                if (code != TRANSACTION_onPrepareResult) {
                    if (code != TRANSACTION_onDataReceived) {
                        if (code != TRANSACTION_onStateChanged) {
                            // Unknown codes fall through to Binder.onTransact, and
                            // INTERFACE_TRANSACTION is answered with DESCRIPTOR.
                            if (code != INTERFACE_TRANSACTION) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString(DESCRIPTOR);
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        onStateChanged(data.readInt());
                        // Each handled code writes the no-exception status after the callback
                        // returns, and the ClientProxy's readException consumes it.
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // The map is rebuilt with the class loader of the concrete subclass, which
                    // resolves any class-typed values in it, such as Parcelables.
                    onDataReceived(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // success arrives as an int, where any nonzero value means true. The two readInt
                // calls run left to right, so the first int is success and the second is error,
                // matching onPrepareResult's write order.
                onPrepareResult(data.readInt() != 0, data.readInt());
                reply.writeNoException();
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

        public static class ClientProxy implements IScreenRecorderClient {
            public static ChangeQuickRedirect changeQuickRedirect;
            /**
             * The remote binder that all callbacks go through; asBinder returns it.
             */
            public IBinder mRemote;

            public ClientProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getDescriptor() {
                return ClientStub.DESCRIPTOR;
            }

            public void onPrepareResult(boolean success, int error) {
                try {
                    // The boolean is boxed as a Byte of 1 or 0 for the PatchProxy argument array,
                    // while the parcel below carries it as an int.
                    Object[] objArr = {new Byte(success ? (byte) 1 : 0), new Integer(error)};
                    PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "d734b3a85042b244d729528eb0adfa96");
                    if (proxy == null) {
                        // Both parcels come from a pool and go back through recycle in finally,
                        // reply first, even if transact or readException throws.
                        Parcel parcel = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            parcel.writeInterfaceToken(IScreenRecorderClient.ClientStub.DESCRIPTOR);
                            parcel.writeInt(success ? 1 : 0);
                            parcel.writeInt(error);
                            // Flags 0 make this call block until the client's onPrepareResult has
                            // run and the reply has arrived.
                            this.mRemote.transact(ClientStub.TRANSACTION_onPrepareResult, parcel, reply, 0);
                            // Rethrows an exception the stub side reported in place of the
                            // no-exception status.
                            reply.readException();
                        } finally {
                            reply.recycle();
                            parcel.recycle();
                        }
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            public void onDataReceived(Map data) {
                try {
                    PatchProxyResult proxy = PatchProxy.proxy(new Object[]{data}, this, changeQuickRedirect, false, "ce9ea007e7c9eb9cebcc695d6b87505b");
                    if (proxy == null) {
                        Parcel parcel = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            parcel.writeInterfaceToken(IScreenRecorderClient.ClientStub.DESCRIPTOR);
                            // writeMap records the entry count and then each key and value with
                            // type tags; readHashMap on the stub side reverses this.
                            parcel.writeMap(data);
                            this.mRemote.transact(ClientStub.TRANSACTION_onDataReceived, parcel, reply, 0);
                            reply.readException();
                        } finally {
                            reply.recycle();
                            parcel.recycle();
                        }
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            public void onStateChanged(int state) {
                try {
                    Object[] objArr = {new Integer(state)};
                    PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "7e492ad0d92a188b55312ba70cc06bbb");
                    if (proxy == null) {
                        Parcel parcel = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        try {
                            parcel.writeInterfaceToken(IScreenRecorderClient.ClientStub.DESCRIPTOR);
                            parcel.writeInt(state);
                            // Like the other callbacks here, this blocks until the reply returns.
                            // A dead binder surfaces as an exception from transact, which is
                            // rethrown through sneakyThrow.
                            this.mRemote.transact(ClientStub.TRANSACTION_onStateChanged, parcel, reply, 0);
                            reply.readException();
                        } finally {
                            reply.recycle();
                            parcel.recycle();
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
