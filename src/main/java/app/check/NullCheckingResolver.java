/*
 * Resumes by rethrowing any failure carried in the result and otherwise passing the value straight
 * through, with no context elements of its own.
 */
package app.check;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;

public final class NullCheckingResolver extends BaseContinuationImpl {

	public NullCheckingResolver(Continuation base) {
		super(base);
	}

	@Override
	public final Object invokeSuspend(Object v) {
		// Returns v itself, unchanged, only after ResultKt.throwOnFailure(v) completes without throwing.
		ResultKt.throwOnFailure(v);
		return v;
	}
	
	/**
	 * The empty context holds no elements, so it has no dispatcher and no job.
	 */
	@Override
	public final CoroutineContext getContext() {
		return EmptyCoroutineContext.INSTANCE;
	}

}
