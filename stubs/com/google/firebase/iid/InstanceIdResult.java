// Stands in for com.google.firebase.iid.InstanceIdResult (firebase-iid, not reachable here): the
// answer of FirebaseInstanceId.getInstanceId.
package com.google.firebase.iid;

import androidx.annotation.NonNull;

public interface InstanceIdResult {

    @NonNull
    String getToken();
}
