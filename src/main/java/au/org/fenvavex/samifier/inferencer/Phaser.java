package au.org.fenvavex.samifier.inferencer;

import au.org.fenvavex.samifier.domain.PhaseException;
import au.org.fenvavex.samifier.domain.SpliceJunction;
import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;

import org.jgrapht.traverse.DepthFirstIterator;

/**
 * Static helpers that set stop phases (0, 1 or 2) on exons.
 */
public class Phaser {

	/**Prepare a transcript for phasing and inferencing 
	 * The entire transcript is prepared at once.
	 * Sets the given stop phase on the closest known exon, then phases
	 * the exons moving away from it in both directions.
	 */
	public static void phasePreparation(TranscriptInfo target, TranscriptSequence closestKnown, int stopPhase) throws PhaseException {
		// Looks up the target's own exon matching the reference one, so the phase lands on the
		// target.
		target.getExon(closestKnown).setStopPhase(stopPhase);
				
		/* Assign phases from the closest known exon towards the first exon, then towards the last exon */
		TranscriptSequence firstExon = target.getFirstExon();
		// assignPhases treats the first vertex returned as already phased, so both walks must
		// begin at the closest known exon.
		TranscriptSequence lastExon = target.getExon(closestKnown);
		DepthFirstIterator<TranscriptSequence, SpliceJunction> iterator = target.getIterator(lastExon, firstExon);
		assignPhases(target, iterator, true);
	
		firstExon = target.getExon(closestKnown);
		lastExon = target.getLastExon();
		iterator = target.getIterator(firstExon, lastExon);
		
		assignPhases(target, iterator, false);
	}
	
	public static void assignPhases(TranscriptInfo target, DepthFirstIterator<TranscriptSequence, SpliceJunction> iterator, boolean isLeft) throws PhaseException {
		// Throws NoSuchElementException if the iterator is empty.
		TranscriptSequence prevExon = iterator.next();
		while(iterator.hasNext()) {
			TranscriptSequence currExon = iterator.next();
			
			/* moving along the transcript direction uses the normal phase, moving against it the opposite phase */
			if(target.isForward() && !isLeft) {
				setNormalExonPhase(currExon, prevExon);
			} else if(!target.isForward() && isLeft) {
				setNormalExonPhase(currExon, prevExon);
			} else if(target.isForward() && isLeft) {
				setOppositeExonPhase(currExon, prevExon);
			} else if(!target.isForward() && !isLeft) {
				setOppositeExonPhase(currExon, prevExon);
			}			
			prevExon = currExon;
		}
	}
	
	/**Calculates the phase for an exon given one of its start/stop codons
	 * @param exon an exon either with a start or stop codon
	 * @param startCodon position in genome of a start (or stop) codon
	 */
	public static void calculatePhase(TranscriptSequence exon, int startCodon) throws PhaseException {
		int stopPhase;
		if(exon.isForward()) {
			// Java's % keeps the sign of the dividend, so abs folds a negative remainder, e.g. -4
			// % 3 = -1 gives 1. Forward example: stop 100, codon 90 gives 11 % 3 = 2.
			stopPhase = Math.abs((exon.getStop() - startCodon+1) % 3);
		} else {
			stopPhase = Math.abs((startCodon - exon.getStart()+1) % 3);
		}
		
		if(!checkPhase(stopPhase)) {
			throwPhaserException(stopPhase);
		}
		
		exon.setStopPhase(stopPhase);
	}
	
	public static void setNormalExonPhase(TranscriptSequence currExon, TranscriptSequence prevExon) throws PhaseException {
		// Maps the previous stop phase 0, 1, 2 to start phase 0, 2, 1.
		int startPhase = (3 - prevExon.getStopPhase()) % 3; /* Previous Exon Stop Phase */
		// Example: exon 10..20 is 11 long; with start phase 2, 9 % 3 gives stop phase 0.
		int stopPhase = Math.abs((currExon.getStop() - currExon.getStart() + 1 - startPhase)% 3);
		
		if(!checkPhase(stopPhase)) {
			throwPhaserException(stopPhase);
		}
		
		currExon.setStopPhase(stopPhase);
	}
	
	public static void setOppositeExonPhase(TranscriptSequence currExon, TranscriptSequence prevExon) throws PhaseException {
		// Example: previous exon 10..20, stop phase 1: (11 - 1) % 3 = 1, so this exon gets stop
		// phase 2.
		int startPhase = Math.abs((prevExon.getStop() - prevExon.getStart() + 1 - prevExon.getStopPhase()) % 3); /* Previous Exon Start Phase */
		int stopPhase = (3 - startPhase) % 3;
		
		if(!checkPhase(stopPhase)) {
			throwPhaserException(stopPhase);
		}
		
		currExon.setStopPhase(stopPhase);
	}
	
	public static boolean checkPhase(int stopPhase) {
		if(stopPhase >= 3 || stopPhase <= -1) return false;
		return true;
	}
	
	private static void throwPhaserException(int phase) throws PhaseException {
		throw new PhaseException("Phase is NOT 0, 1 or 2.\tPhase = " + phase);
	}
}
