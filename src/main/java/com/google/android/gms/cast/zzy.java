/*
 * Runnable that keeps a service and its notification settings and, when run, passes both to a
 * static helper on CastRemoteDisplayLocalService, so whatever executes the Runnable decides when
 * that call happens.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {

    private CastRemoteDisplayLocalService zzevk;
    private CastRemoteDisplayLocalService.NotificationSettings zzevn;

    zzy(CastRemoteDisplayLocalService service,
                          CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.zzevk = service;
        this.zzevn = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5600(this.zzevk, this.zzevn);
    }
}
