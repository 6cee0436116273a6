package app.check;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NullCheckingConverter extends ContinuationImpl {

	public NullCheckingConverter(Continuation base, CoroutineContext context) {
		super(base, context);
	}

	@Override
	public final Object invokeSuspend(Object v) {
		// v comes back as is; an exception from ResultKt.throwOnFailure propagates.
		ResultKt.throwOnFailure(v);
		return v;
	}

}
