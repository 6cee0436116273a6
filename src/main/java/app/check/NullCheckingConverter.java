package app.check;

import y1.d_2;
import y1.i_2;

public final class NullCheckingConverter extends A1.c_2 {

	public NullCheckingConverter(d_2 base, i_2 extra) {
		super(base, extra);
	}

	@Override
	public final Object j(Object v) {
		// v comes back as is; an exception from k1.a_2.z propagates.
		k1.a_2.z(v);
		return v;
	}

}
