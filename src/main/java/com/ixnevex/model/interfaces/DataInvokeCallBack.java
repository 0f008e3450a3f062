package com.ixnevex.model.interfaces;

/**
 * The answer of a server call, delivered on the main thread.
 */
public interface DataInvokeCallBack<T> {
	void success(T result);

	void fault(Object data);
}
