/*
 * Base for Binder client calls: K_ starts a request parcel with the interface descriptor, and
 * a(int, Parcel) sends it under a transaction code. Subclasses build each call from these two
 * steps.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {
    private final IBinder a;
    private final String b;

    protected zza(IBinder binder, String str) {
        this.a = binder;
        this.b = str;
    }

    protected final Parcel K_() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.b);
        return obtain;
    }

    /**
     * The request is always recycled here, the caller must recycle the returned reply, and on a
     * RuntimeException the reply is recycled before rethrowing.
     */
    protected final Parcel a(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.a.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.a;
    }
}
