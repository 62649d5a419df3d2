/*
 * Completion handler for a task that stops the remote display. It logs success or failure through
 * the service, reports status 2202 to the registered callbacks on failure, and in both cases then
 * passes null to a static helper on the service.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
  	private CastRemoteDisplayLocalService zzevk;

  	zzaa(CastRemoteDisplayLocalService service) {
      	this.zzevk = service;
  	}

  	@Override
  	public final void onComplete(@NonNull Task<Void> task) {
    	if (!task.isSuccessful()) {
    		this.zzevk.zzeb("Unable to stop the remote display, result unsuccessful");
    		// The callbacks are reached through a reference that may be empty, so it is checked
    		// before the error is reported.
    		if (this.zzevk.zzeuw.get() != null) {
        			((CastRemoteDisplayLocalService.Callbacks)this.zzevk.zzeuw.get()).onRemoteDisplaySessionError(new Status(2202));
        		}
    	} else {
      		this.zzevk.zzeb("remote display stopped");
    	}

    	CastRemoteDisplayLocalService.access$6500(this.zzevk, null);
  	}
}
