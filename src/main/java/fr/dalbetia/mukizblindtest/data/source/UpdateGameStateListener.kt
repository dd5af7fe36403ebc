/*
 * Connects a Firestore write task to a suspended coroutine, resuming it with whether the write
 * succeeded.
 */
package fr.dalbetia.mukizblindtest.data.source

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UpdateGameStateListener(
    private val continuation: Continuation<Boolean>,
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // A failed write resumes with false instead of throwing, so callers must check the
        // Boolean.
        continuation.resume(task.isSuccessful)
    }

}
