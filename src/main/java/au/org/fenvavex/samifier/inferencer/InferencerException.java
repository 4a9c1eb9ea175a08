/*
 * Checked exception that carries only a message, passed unchanged to Exception.
 */
package au.org.fenvavex.samifier.inferencer;

public class InferencerException extends Exception {

	private static final long serialVersionUID = 2259018794749916378L;
	
	public InferencerException(String msg) {
		super(msg);
	}

}
