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
    void onDataReceived(Map map);

    void onPrepareResult(boolean success, int error);

    void onStateChanged(int arg);

    /**
     * Receiving side of the callbacks. Unlike IScreenRecorder, all three calls are synchronous,
     * and each handler writes a reply status.
     */
    public static abstract class ClientStub extends Binder implements IScreenRecorderClient {
        public static final String DESCRIPTOR = "com.bytedance.ttgame.module.screenrecord.IScreenRecorderClient";
        public static final int TRANSACTION_onDataReceived = 2;
        public static final int TRANSACTION_onPrepareResult = 1;
        public static final int TRANSACTION_onStateChanged = 3;
        public static ChangeQuickRedirect changeQuickRedirect;

        public ClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScreenRecorderClient asInterface(IBinder iBinder) {
            Object[] objArr = {iBinder};
            // A non-null PatchProxy result replaces the rest of the method; every method here
            // follows this pattern.
            PatchProxyResult proxy = PatchProxy.proxy(objArr, null, changeQuickRedirect, true, "39922f82ca596b9270b4493651098a6c");
            if (proxy != null) {
                return (IScreenRecorderClient) proxy.result;
            }
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Null gives null. A binder in this process returns its own object; any other binder
            // is wrapped in a ClientProxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IScreenRecorderClient)) ? new ClientProxy(iBinder) : (IScreenRecorderClient) queryLocalInterface;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) {
            try {
                Parcel parcel3 = parcel;
                int i3 = i;
                Parcel parcel4 = parcel2;
                int i4 = i2;
                Object[] objArr = {new Integer(i), parcel3, parcel4, new Integer(i2)};
                PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "b2303fabe8c1c3cabc24e888bf8f1a31");
                if (proxy != null) {
                    return ((Boolean) proxy.result).booleanValue();
                }
                if (i3 != 1) {
                    if (i3 != 2) {
                        if (i3 != 3) {
                            if (i3 != 1598968902) {
                                // Codes not handled here go to Binder's default handling.
                                return super.onTransact(i3, parcel3, parcel4, i4);
                            }
                            // This code only asks for the interface name, so it is answered with
                            // DESCRIPTOR and no enforceInterface check.
                            parcel4.writeString(DESCRIPTOR);
                            return true;
                        }
                        parcel3.enforceInterface(DESCRIPTOR);
                        onStateChanged(parcel.readInt());
                        // Required because every ClientProxy call waits for a reply and calls
                        // readException on it.
                        parcel2.writeNoException();
                        return true;
                    }
                    parcel3.enforceInterface(DESCRIPTOR);
                    // Values are rebuilt with this class's loader, so only types that loader can
                    // resolve are readable.
                    onDataReceived(parcel.readHashMap(getClass().getClassLoader()));
                    parcel2.writeNoException();
                    return true;
                }
                parcel3.enforceInterface(DESCRIPTOR);
                // The boolean arrives as an int where any nonzero value is true; success is read
                // before error, matching the write order.
                onPrepareResult(parcel.readInt() != 0, parcel.readInt());
                parcel2.writeNoException();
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
            public IBinder mRemote;

            public ClientProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getDescriptor() {
                // Must stay equal to ClientStub.DESCRIPTOR, which receivers check in
                // enforceInterface.
                return "com.bytedance.ttgame.module.screenrecord.IScreenRecorderClient";
            }

            public void onPrepareResult(boolean success, int error) {
                try {
                    // PatchProxy receives the boolean boxed as a Byte of 1 or 0, while the parcel
                    // carries it as an int.
                    Object[] objArr = {new Byte(success ? (byte) 1 : 0), new Integer(error)};
                    Object[] objArr2 = objArr;
                    PatchProxyResult proxy = PatchProxy.proxy(objArr2, this, changeQuickRedirect, false, "d734b3a85042b244d729528eb0adfa96");
                    if (proxy == null) {
                        Parcel obtain = Parcel.obtain();
                        Parcel obtain2 = Parcel.obtain();
                        try {
                            obtain.writeInterfaceToken(IScreenRecorderClient.ClientStub.DESCRIPTOR);
                            obtain.writeInt(success ? 1 : 0);
                            obtain.writeInt(error);
                            // Flag 0 blocks the calling thread until the callback on the other
                            // side returns.
                            this.mRemote.transact(1, obtain, obtain2, 0);
                            // Rethrows an exception written by the receiving side instead of
                            // returning normally.
                            obtain2.readException();
                        } finally {
                            obtain2.recycle();
                            obtain.recycle();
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
                        Parcel obtain = Parcel.obtain();
                        Parcel obtain2 = Parcel.obtain();
                        try {
                            obtain.writeInterfaceToken(IScreenRecorderClient.ClientStub.DESCRIPTOR);
                            // Every key and value must be a type Parcel can write, or writeMap
                            // throws before anything is sent.
                            obtain.writeMap(data);
                            this.mRemote.transact(2, obtain, obtain2, 0);
                            obtain2.readException();
                        } finally {
                            obtain2.recycle();
                            obtain.recycle();
                        }
                    }
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }

            public void onStateChanged(int recording) {
                try {
                    Object[] objArr = {new Integer(recording)};
                    PatchProxyResult proxy = PatchProxy.proxy(objArr, this, changeQuickRedirect, false, "7e492ad0d92a188b55312ba70cc06bbb");
                    if (proxy == null) {
                        Parcel obtain = Parcel.obtain();
                        Parcel obtain2 = Parcel.obtain();
                        try {
                            obtain.writeInterfaceToken(IScreenRecorderClient.ClientStub.DESCRIPTOR);
                            obtain.writeInt(recording);
                            // Flag 0 blocks the calling thread until the callback on the other
                            // side returns.
                            this.mRemote.transact(3, obtain, obtain2, 0);
                            obtain2.readException();
                        } finally {
                            obtain2.recycle();
                            obtain.recycle();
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
