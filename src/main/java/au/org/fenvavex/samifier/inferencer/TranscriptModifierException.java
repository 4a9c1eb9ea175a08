/*
 * Checked exception TranscriptModifier throws when a replacement meets an exon layout it cannot
 * handle.
 */
package au.org.fenvavex.samifier.inferencer;

public class TranscriptModifierException extends Exception {

	private static final long serialVersionUID = 2259018794749916378L;
	
	public TranscriptModifierException(String msg) {
		super(msg);
	}

}
