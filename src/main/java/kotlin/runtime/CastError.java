/*
 * ClassCastException subclass with a no-argument and a message-taking constructor.
 */
package kotlin.runtime;

public class CastError extends ClassCastException{
	
	public CastError() {
		super();
	}
	
	public CastError(String s) {
		super(s);
	}
	
}
