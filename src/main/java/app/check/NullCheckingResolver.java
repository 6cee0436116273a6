package app.check;

import y1.d_2;
import y1.i_2;
import y1.j_2;

public final class NullCheckingResolver extends A1.a_2 {

	public NullCheckingResolver(d_2 base) {
		super(base);
	}

	@Override
	public final Object j(Object v) {
		// Returns v itself, unchanged, only after k1.a_2.z(v) completes without throwing.
		k1.a_2.z(v);
		return v;
	}
	
	@Override
	public final i_2 i() {
		return j_2.i;
	}

}
