package au.org.fenvavex.samifier.inferencer;

import au.org.fenvavex.samifier.domain.SpliceJunction;
import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.UndirectedGraph;

/**
 * Works on a new TranscriptInfo built from the given target, replacing a split exon with its
 * pieces in both the exon graph and the exon collection.
 */
public class TranscriptModifier {
	private TranscriptInfo target;
	private Map<TranscriptSequence, List<TranscriptSequence>> exonReplacements;
	
	public TranscriptModifier(TranscriptInfo target) {
		this.target = new TranscriptInfo(target);
		exonReplacements = new HashMap<TranscriptSequence, List<TranscriptSequence>>();
	}
	
	public TranscriptInfo getTranscript() {
		return target;
	}
	
	public void addReplacement(TranscriptSequence oldExon, List<TranscriptSequence> replacementExons) {
		// Holds only the latest replacement, so each addReplacement must be followed by
		// modifyGraph before the next, or the earlier one is lost.
		exonReplacements.clear();
		exonReplacements.put(oldExon, replacementExons);
	}
	
	public void modifyGraph() throws TranscriptModifierException {
		for(TranscriptSequence oldExon: exonReplacements.keySet()) {		
			List<TranscriptSequence> newExons = exonReplacements.get(oldExon);
			
			Set<SpliceJunction> connectingEdges = target.getGraph().edgesOf(oldExon);
			
			/*
			 * A single new exon only updates the codons of the existing exon.
			 * Two or three new exons replace the old exon in the graph.
			 */
			if(newExons.size() == 1) {
				TranscriptSequence exon = newExons.get(0);
				// The exon is looked up by the new piece, so that piece must match an exon already
				// in the target. The graph is left unchanged and oldExon stays.
				target.getExon(exon).setCodonStart(exon.getStartCodon());
				target.getExon(exon).setCodonStop(exon.getStopCodon());
				continue;
			} else if(newExons.size() == 2) {
				twoExonModifyGraph(connectingEdges, newExons, oldExon);
				continue;
			} else if(newExons.size() != 3) {
				// An empty list also ends up here.
				throw new TranscriptModifierException("More than 3 new exons??\t" + target.getId());
			}
			
			threeExonModifyGraph(connectingEdges, newExons, oldExon);
		}
	}
	
	private void twoExonModifyGraph(Set<SpliceJunction> connectingEdges,
			List<TranscriptSequence> newExons, TranscriptSequence oldExon) throws TranscriptModifierException {
		UndirectedGraph<TranscriptSequence, SpliceJunction> exonGraph = target.getGraph();
		TranscriptSequence exonA = newExons.get(0);
		// exonA is the first piece and exonB the last; with two pieces they are simply joined.
		TranscriptSequence exonB = newExons.get(newExons.size()-1);
		
		/* case if transcript only exists as this exon */
		if(exonGraph.degreeOf(oldExon) == 0) {
			exonGraph.addVertex(exonA);
			exonGraph.addVertex(exonB);
			exonGraph.addEdge(exonA, exonB, new SpliceJunction(exonA, exonB));
			
			target.addExon(exonA);
			target.addExon(exonB);
		} else if(exonGraph.degreeOf(oldExon) == 1){
			singleModifyGraph(oldExon, exonA, exonB, null);
		}else if(exonGraph.degreeOf(oldExon) == 2) {
			doubleModifyGraph(oldExon, exonA, exonB, null);
		} else {
			throw new TranscriptModifierException("2 Exon Modify - Exon has more than 2 connecting edges?!\t" + target.getId());
		}
		
		/* Remove old Exon from graph and exon collection */
		exonGraph.removeVertex(oldExon);
		target.removeExon(oldExon);
	}
	
	private void threeExonModifyGraph(Set<SpliceJunction> connectingEdges,
			List<TranscriptSequence> newExons, TranscriptSequence oldExon) throws TranscriptModifierException {
		UndirectedGraph<TranscriptSequence, SpliceJunction> exonGraph = target.getGraph();
		TranscriptSequence exonA = newExons.get(0);
		TranscriptSequence exonB = newExons.get(newExons.size()-1);
		// exonC is the middle piece, linked as A, C, B.
		TranscriptSequence exonC = newExons.get(1);
		
		/* Case if transcript only exists as this exon */
		if(exonGraph.degreeOf(oldExon) == 0) {
			exonGraph.addVertex(exonA);
			exonGraph.addVertex(exonB);
			exonGraph.addVertex(exonC);
			exonGraph.addEdge(exonA, exonC, new SpliceJunction(exonA, exonC));
			exonGraph.addEdge(exonC, exonB, new SpliceJunction(exonC, exonB));
			
			target.addExon(exonA);
			target.addExon(exonB);
			target.addExon(exonC);
		} else if(exonGraph.degreeOf(oldExon) == 1){
			singleModifyGraph(oldExon, exonA, exonB, exonC);
		} else if(exonGraph.degreeOf(oldExon) == 2) {
			doubleModifyGraph(oldExon, exonA, exonB, exonC);
		} else {
			throw new TranscriptModifierException("3 Exon Modify - Exon has more than 2 connecting edges?!\t" + target.getId());
		}		
		
		exonGraph.removeVertex(oldExon);
		target.removeExon(oldExon);
	}
	
	/**Make Connecting Edges.
	 * Find the exon to the left and to the right.
	 * Modifies exon graph topology to connect new exons to neighbouring exons of the removed exon.
	 * 
	 * This method will only be used when a exon is only connected to 1 other exon.
	 * Thus if leftExon is null, the given exon is the 1st exon.
	 * Likewise if rightExon is null, the exon must be the last exon.
	 */
	private void singleModifyGraph(TranscriptSequence oldExon, TranscriptSequence exonA, TranscriptSequence exonB, TranscriptSequence exonC) throws TranscriptModifierException {
		// Exactly one of the left and right neighbours must exist, otherwise this throws. By then
		// exonA and exonB have already been added to the graph and the transcript.
		UndirectedGraph<TranscriptSequence, SpliceJunction> exonGraph = target.getGraph();
		
		/* get exon which is either left or right of the current undiscovered exon */
		TranscriptSequence leftExon = target.getExonLeftOf(oldExon);
		TranscriptSequence rightExon = target.getExonRightOf(oldExon);
		
		exonGraph.addVertex(exonA);
		exonGraph.addVertex(exonB);
		target.addExon(exonA);
		target.addExon(exonB);
		
		/* old exon is the last exon, only connected on its left */
		if(leftExon != null && rightExon == null) {
			// exonA always ends up on the upstream side in transcript direction, so a reverse
			// transcript swaps which piece meets each neighbour.
			if(target.isForward()) { // if forward, connect exon A to the left exon
				exonGraph.addEdge(exonA, leftExon, new SpliceJunction(exonA, leftExon));
			} else {
				exonGraph.addEdge(exonB, leftExon, new SpliceJunction(exonB, leftExon));
			}
		} else if(leftExon == null && rightExon != null) {
			if(target.isForward()) { // if forward, connect exon B to the right exon
				exonGraph.addEdge(exonB, rightExon, new SpliceJunction(exonB, rightExon));
			} else {
				exonGraph.addEdge(exonA, rightExon, new SpliceJunction(exonA, rightExon));
			}
		} else {
			throw new TranscriptModifierException("Single modify graph odd case.\t" + target.getId());
		}
		
		// With a middle piece the chain is A, C, B; without one, A joins B directly.
		if(exonC != null) {
			exonGraph.addVertex(exonC);
			target.addExon(exonC);
			exonGraph.addEdge(exonA, exonC, new SpliceJunction(exonA, exonC));
			exonGraph.addEdge(exonC, exonB, new SpliceJunction(exonC, exonB));
		} else {
			exonGraph.addEdge(exonA, exonB, new SpliceJunction(exonA, exonB));
		}
	}

	/**
	 * Used when oldExon has two edges; both the left and the right neighbour must exist.
	 */
	private void doubleModifyGraph(TranscriptSequence oldExon,
			TranscriptSequence exonA, TranscriptSequence exonB, TranscriptSequence exonC) {
		UndirectedGraph<TranscriptSequence, SpliceJunction> exonGraph = target.getGraph();
		
		/* get exon which is either left or right of the current undiscovered exon */
		TranscriptSequence leftExon = target.getExonLeftOf(oldExon);
		TranscriptSequence rightExon = target.getExonRightOf(oldExon);
		
		exonGraph.addVertex(exonA);
		exonGraph.addVertex(exonB);
		target.addExon(exonA);
		target.addExon(exonB);
		
		/* exon A connects on the upstream side, exon B on the downstream side */
		if(target.isForward()) { // mark forward as from left to right
			// Forward transcripts link left to A and B to right; reverse transcripts link right to
			// A and B to left.
			exonGraph.addEdge(leftExon, exonA, new SpliceJunction(leftExon, exonA));
			exonGraph.addEdge(exonB, rightExon, new SpliceJunction(exonB, rightExon));
		} else {
			exonGraph.addEdge(rightExon, exonA, new SpliceJunction(rightExon, exonA));
			exonGraph.addEdge(exonB, leftExon, new SpliceJunction(exonB, leftExon));
		}
		
		if(exonC != null) {
			exonGraph.addVertex(exonC);
			target.addExon(exonC);
			exonGraph.addEdge(exonA, exonC, new SpliceJunction(exonA, exonC));
			exonGraph.addEdge(exonC, exonB, new SpliceJunction(exonC, exonB));
		} else {
			exonGraph.addEdge(exonA, exonB, new SpliceJunction(exonA, exonB));
		}
	}
}
