/*
 * Unchecked exception whose constructors forward the message and cause unchanged to
 * RuntimeException, so standard cause chaining applies.
 */
package kotlin.runtime;

public class RuntimeFailure extends RuntimeException {
	
	public RuntimeFailure() {
		super();
	}
	
	public RuntimeFailure(String s) {
		super(s);
	}
	
	public RuntimeFailure(String msg, Throwable thr) {
		super(msg, thr);
	}

	public RuntimeFailure(Throwable thr) {
		super(thr);
	}
	
}
