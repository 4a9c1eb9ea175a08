package au.org.fenvavex.samifier.inferencer;

import au.org.fenvavex.samifier.domain.CodonTranslationTable;
import au.org.fenvavex.samifier.domain.PhaseException;
import au.org.fenvavex.samifier.domain.ProteinOutputter;
import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;
import au.org.fenvavex.samifier.domain.TranscriptSequenceComparator;
import au.org.fenvavex.samifier.domain.Transcriptome;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Builds one inferred copy of a target transcript per stop phase on its closest known exon,
 * splitting exons at the start and stop codons found.
 */
public class Inferencer {
	private static Logger LOG = Logger.getLogger(Inferencer.class);
	private File translationTableFile;
	private StringBuilder genomeString;
	private Transcriptome referenceTranscriptome;
		
	public Inferencer(StringBuilder genomeString, Transcriptome referenceTranscriptome,
			File translationTableFile) {
		this.genomeString = genomeString;
		this.referenceTranscriptome = referenceTranscriptome;
		this.translationTableFile = translationTableFile;
	}
	
	public List<TranscriptInfo> inferTranscript(TranscriptInfo target) throws Exception {
		System.out.println(target.getId());
		List<TranscriptInfo> transcripts = new ArrayList<TranscriptInfo>();			
		
		List<TranscriptSequence> transcriptomeExons = new ArrayList<TranscriptSequence>(referenceTranscriptome.getExons());
		
		// Keeps only reference exons that are vertices of the target's exon graph, which depends
		// on how TranscriptSequence defines equality.
		transcriptomeExons.retainAll(target.getGraph().vertexSet());
		
		/* Sort exons according to position along the chromosome */
		Collections.sort(transcriptomeExons, new TranscriptSequenceComparator());
		if(!target.isForward()) {
			Collections.reverse(transcriptomeExons);
		}
		
		// Throws IndexOutOfBoundsException when no reference exon is in the target graph.
		TranscriptSequence closestKnown = transcriptomeExons.get(0);
		
		/* For each point where a transcript with a different sequence could start */
		closestKnown.addPhase(0);
		closestKnown.addPhase(1);
		closestKnown.addPhase(2);
		
		/*
		 * For each phase on the closest known exon, perform phase preparation,
		 * then split the exons found to hold the inferred start and stop codons.
		 * Each phase yields one modified copy of the transcript.
		 */
		Iterator<Integer> iterator = closestKnown.getStopPhases().iterator();
		// Gives each copy a distinct id suffix, e.g. "T1" becomes "T1_0", "T1_1", "T1_2".
		int counter = 0;
		while(iterator.hasNext()) {
			int stopPhase = iterator.next();
			
			// Each phase starts from a new TranscriptInfo built from target, so splits made for
			// one phase do not carry into the next.
			TranscriptModifier transcriptModifier = new TranscriptModifier(target);
			
			String suffix = "_" + counter;
			transcriptModifier.getTranscript().setId(transcriptModifier.getTranscript().getId() + suffix);
			
			// Phases are set on the copy before the outputter searches it for codons.
			Phaser.phasePreparation(transcriptModifier.getTranscript(), closestKnown, stopPhase);
			
			List<TranscriptSequence> exonsToSplit = findExonToSplit(transcriptModifier.getTranscript(), closestKnown, true);
			
			/* only one exon needs splitting */
			if(exonsToSplit.size() == 1) {
				findExon(transcriptModifier, exonsToSplit.get(0));
			} else {
				findStart(transcriptModifier, exonsToSplit.get(0));
				findStop(transcriptModifier, exonsToSplit.get(1));
			}
			
			counter++;
			
			transcripts.add(transcriptModifier.getTranscript());
		}
		return transcripts;
	}
	
	/**Runs the ProteinOutputter to find exons which contain either a start or a stop codon, starts from the closest known exon
	 * @param target transcript to find exons to split
	 * @param closestKnown close location of a known transcript
	 * @param isStart unused
	 * @return a list of exons to be split
	 */
	private List<TranscriptSequence> findExonToSplit(TranscriptInfo target, TranscriptSequence closestKnown, boolean isStart) throws Exception {
		// The translation table file is parsed again on every call.
		ProteinOutputter outputterGenerator = new ProteinOutputter(target, null, genomeString, CodonTranslationTable.parseTableFile(translationTableFile));
		
		List<TranscriptSequence> exonsToSplit = outputterGenerator.getTranscriptSequence(closestKnown);
		
		return exonsToSplit;
	}
		
	private TranscriptSequence findStart(TranscriptModifier transcriptModifier, TranscriptSequence startExon) throws TranscriptModifierException, ExonSplitterException, PhaseException {
		List<TranscriptSequence> splitStartExons = ExonSplitter.splitStart(startExon);
		transcriptModifier.addReplacement(startExon, splitStartExons);
		transcriptModifier.modifyGraph();
		// Returns the last piece of the split start exon.
		return splitStartExons.get(splitStartExons.size()-1);
	}
	
	private void findStop(TranscriptModifier transcriptModifier, TranscriptSequence stopExon) throws TranscriptModifierException, ExonSplitterException, PhaseException {
		// A stop exon that also holds a start codon is split on both codons.
		if(stopExon.hasStart()) {
			transcriptModifier.addReplacement(stopExon, ExonSplitter.splitExon(stopExon));
		} else {
			transcriptModifier.addReplacement(stopExon, ExonSplitter.splitStop(stopExon));
		}
		transcriptModifier.modifyGraph();
	}
	
	private void findExon(TranscriptModifier transcriptModifier, TranscriptSequence closestKnown) throws TranscriptModifierException, ExonSplitterException, PhaseException {
		transcriptModifier.addReplacement(closestKnown, ExonSplitter.splitExon(closestKnown));
		transcriptModifier.modifyGraph();
	}
}
