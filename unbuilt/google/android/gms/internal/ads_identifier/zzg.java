/*
 * Issues calls over zza for the descriptor passed to super. Each method builds a request with K_
 * and sends a fixed transaction code (1, 2 or 6) through a. It then reads one value from the reply
 * and recycles the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza implements zze {
    zzg(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String a() throws RemoteException {
        Parcel transact = a(1, K_());
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean a(boolean z) throws RemoteException {
        // One value is added through zzc.a after the descriptor token, and the reply is read
        // through zzc.a as well.
        Parcel createParcel = K_();
        zzc.a(createParcel, true);
        Parcel transact = a(2, createParcel);
        boolean readBoolean = zzc.a(transact);
        transact.recycle();
        return readBoolean;
    }

    @Override
    public final boolean b() throws RemoteException {
        Parcel transact = a(6, K_());
        boolean readBoolean = zzc.a(transact);
        transact.recycle();
        return readBoolean;
    }
}
