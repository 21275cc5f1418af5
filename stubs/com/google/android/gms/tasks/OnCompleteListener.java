// Stand-in for Play services Tasks (served, but needs play-services-basement too): an already completed task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
