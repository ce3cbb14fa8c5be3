/*
 * Defines a one-method Binder interface that fetches an APK source directory across processes.
 * Server code extends the abstract stub and implements getSourceDir, and a client passes the
 * IBinder it receives to asInterface. The proxy marshals each call as transaction 1, tagged with
 * the DESCRIPTOR token, and onTransact checks that token, runs getSourceDir and writes the string
 * back.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.applog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public interface ApkSourceDirFetcher extends IInterface {
    String getSourceDir() throws RemoteException;

    abstract class ApkSourceDirFetcherStub extends Binder implements ApkSourceDirFetcher {
        /**
         * Both sides must use this exact string: the proxy writes it as the interface token, and
         * enforceInterface rejects a call carrying any other token.
         */
        private static final String DESCRIPTOR = "com.bytedance.ttgame.tob.common.host.base.impl.applog.IApkSourceDirFetcher";
        /**
         * Shared by the proxy and the stub; it must stay distinct from INTERFACE_TRANSACTION,
         * which onTransact answers separately.
         */
        static final int TRANSACTION_getSourceDir = 1;
        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface finds it for callers
         * in the same process.
         */
        public ApkSourceDirFetcherStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the stub itself when it lives in this process, and
         * otherwise a new proxy that forwards each call over IPC.
         */
        public static ApkSourceDirFetcher asInterface(IBinder iBinder) {
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{iBinder}, null, changeQuickRedirect, true, "dd27b9ef50bdeb6a357f81ffc5522bea");
            if (patchProxyResult != null) {
                return (ApkSourceDirFetcher) patchProxyResult.result;
            }
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ApkSourceDirFetcher)) {
                return new ApkSourceDirFetcherProxy(iBinder);
            }
            return (ApkSourceDirFetcher) localInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 runs getSourceDir and replies with a no-exception marker followed by the string;
         * INTERFACE_TRANSACTION replies with the descriptor; any other code goes to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{new Integer(code), data, reply, new Integer(flags)}, this, changeQuickRedirect, false, "54b8df85d8f8fd196d495ef2f73ca994");
            if (patchProxyResult != null) {
                return ((Boolean) patchProxyResult.result).booleanValue();
            }
            if (code != TRANSACTION_getSourceDir) {
                if (code == INTERFACE_TRANSACTION) {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String sourceDir = getSourceDir();
            reply.writeNoException();
            reply.writeString(sourceDir);
            return true;
        }

        private static class ApkSourceDirFetcherProxy implements ApkSourceDirFetcher {
            public static ChangeQuickRedirect changeQuickRedirect;
            private IBinder mRemote;

            ApkSourceDirFetcherProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ApkSourceDirFetcherStub.DESCRIPTOR;
            }

            /**
             * Sends a synchronous transaction with flags 0; readException rethrows any error
             * reported by the remote side before the string is read, and both parcels are recycled
             * even on failure.
             */
            public String getSourceDir() throws RemoteException {
                PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e13a74d3e65422ff9bad24a023550900");
                if (patchProxyResult != null) {
                    return (String) patchProxyResult.result;
                }
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ApkSourceDirFetcherStub.DESCRIPTOR);
                    this.mRemote.transact(ApkSourceDirFetcherStub.TRANSACTION_getSourceDir, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
