// Stand-in for Play services Tasks (served, but needs play-services-basement too): an already completed task.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    /** The task is already complete, so the listener is called at once. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
