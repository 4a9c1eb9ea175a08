/*
 * Checked exception holding just a message; it adds no fields or behaviour.
 */
package au.org.fenvavex.samifier.inferencer;

public class PhaserException extends Exception {

	private static final long serialVersionUID = 2259018794749916378L;
	
	public PhaserException(String msg) {
		super(msg);
	}

}
