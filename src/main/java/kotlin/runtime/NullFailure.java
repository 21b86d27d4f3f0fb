/*
 * NullPointerException subclass with a no-argument and a message-taking constructor.
 */
package kotlin.runtime;

public class NullFailure extends NullPointerException {

	public NullFailure() {
		super();
	}
	
	public NullFailure(String s) {
		super(s);
	}
	
	
	
}
