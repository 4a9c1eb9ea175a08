/*
 * Compares two parsed transcript files by splice-junction structure: each transcript is reduced to
 * the set of junction edges in its graph, and the transcripts with equal sets are grouped as one
 * isoform. The run method parses both files, then constructUniqueSet fills the per-file maps and
 * junction-string sets that compareIsoforms and compareJunctions read, so that order is required.
 * The isoform writer receives shared or target-only isoforms, and the junction writer receives
 * target-only junction strings, each as the two flags allow.
 */
package au.org.fenvavex.samifier.runner;

import au.org.fenvavex.samifier.domain.SpliceJunction;
import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;
import au.org.fenvavex.samifier.domain.Transcriptome;
import au.org.fenvavex.samifier.parser.TranscriptAnalyserParserImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class will take in two transcript files. The first file is the reference
 * file The second file is the one to be compared
 */
public class TranscriptAnalyserRunner {

	private File referenceTranscriptFile;
	private File targetTranscriptFile;
	
	private Writer junctionFile;
	private Writer isoformFile;
	private boolean commonOption;
	private boolean uncommonOption;
	
	private Transcriptome referenceTranscriptome;
	private Transcriptome targetTranscriptome;
	
	/**
	 * Key is a transcript's junction set; value is the ids of every transcript whose junction set
	 * is equal to that key as a set.
	 */
	private Map<Set<SpliceJunction>, Set<String>> referenceUniqueMapping;
	private Map<Set<SpliceJunction>, Set<String>> targetUniqueMapping;
	/**
	 * Junction strings have the form chromosome, tab, direction string, tab, then two coordinates
	 * joined by a colon.
	 */
	private Set<String> referenceUniqueJunctions;
	private Set<String> targetUniqueJunctions;
	
	
	/**
	 * Only stores arguments and makes empty collections; nothing is read or written until run.
	 */
	public TranscriptAnalyserRunner(File referenceFile, File comparisonFile, Writer junctionFile, Writer isoformFile, boolean common, boolean uncommon) throws Exception{
		referenceTranscriptFile = referenceFile;
		targetTranscriptFile = comparisonFile;	
		
		referenceUniqueMapping = new HashMap<Set<SpliceJunction>, Set<String>>();
		targetUniqueMapping = new HashMap<Set<SpliceJunction>, Set<String>>();
		targetUniqueJunctions = new HashSet<String>();
		referenceUniqueJunctions = new HashSet<String>();
		this.junctionFile = junctionFile;
		this.isoformFile = isoformFile;
		commonOption = common;
		uncommonOption = uncommon;
	}
	
	/**
	 * Takes the constructor's arguments in order: the two files to read, the two files to write,
	 * then true or false for common and uncommon.
	 */
	public static void main(String[] args) throws Exception {
		// Any count other than six prints usage and returns before any writer is opened;
		// Boolean.parseBoolean turns every value except a case-insensitive "true" into false.
		if(args.length != 6) {
			System.err.println("Usage: TranscriptAnalyserRunner reference.gtf target.gtf junctions.txt isoforms.txt common(true|false) uncommon(true|false)");
			return;
		}
		new TranscriptAnalyserRunner(new File(args[0]), new File(args[1]), new FileWriter(args[2]), new FileWriter(args[3]),
				Boolean.parseBoolean(args[4]), Boolean.parseBoolean(args[5])).run();
	}
    
	public void run() throws Exception {
    	long startTime = System.currentTimeMillis();
    	try {
    		System.out.print("Parsing...");
    		TranscriptAnalyserParserImpl referenceTranscriptomeParser = new TranscriptAnalyserParserImpl();
    		referenceTranscriptome = referenceTranscriptomeParser.parseTranscriptFile(referenceTranscriptFile);
    		TranscriptAnalyserParserImpl targetTranscriptomeParser = new TranscriptAnalyserParserImpl();
    		targetTranscriptome = targetTranscriptomeParser.parseTranscriptFile(targetTranscriptFile);
    		System.out.println("Done!");
    	
    		// The message depends only on commonOption; the isoform lines actually written depend
    		// on each flag separately in compareIsoforms.
    		if(commonOption) {
    			System.out.println("Outputting common isoforms");
    		} else {
    			System.out.println("Outputting uncommon Isoforms");
    		}
    		// Both calls must finish before the comparisons, which read the maps and sets these
    		// calls fill.
    		System.out.println("Reference:\t"+constructUniqueSet(referenceTranscriptome, referenceUniqueMapping, referenceUniqueJunctions));
    		System.out.println("Target:\t"+constructUniqueSet(targetTranscriptome, targetUniqueMapping, targetUniqueJunctions));
    		compareIsoforms();
    		compareJunctions();
    	} finally {
    		// run closes both writers, also when it throws, so callers must not use them afterwards
    		// and run cannot be repeated with them.
    		junctionFile.close();
    		isoformFile.close();
    	}
    	// Reached only when run completes without throwing, so a failure prints no runtime.
    	long endTime = System.currentTimeMillis();
	    long totalTime = endTime - startTime;
	    System.out.println("TranscriptCoder runTime:\t"+totalTime);
    }
	
	private String constructUniqueSet(Transcriptome transcriptome, Map<Set<SpliceJunction>, Set<String>> uniqueMapping, Set<String> uniqueJunctions) throws Exception{
		// Grouping by chromosome changes only the visiting order, not the counts or the keys
		// produced.
		Map<String, List<TranscriptInfo>> locationByChromosome = sortTranscripts(transcriptome);
		int nonSplicedTranscripts = 0;
    	for(String chromosome : locationByChromosome.keySet()) {
    		for(TranscriptInfo transcript : locationByChromosome.get(chromosome)) {
    			Set<SpliceJunction> junctionSet = transcript.getGraph().edgeSet();
    			// Transcripts with no junction edges are counted here and never enter the map, so
    			// they take no part in either comparison.
    			if(junctionSet.isEmpty()){
    				nonSplicedTranscripts++;
    				continue;
    			}
    			
    			// A repeated junction set only adds the id; putting the same set back leaves the
    			// key unchanged.
    			if(uniqueMapping.containsKey(junctionSet)) {
    				Set<String> transcripts = uniqueMapping.get(junctionSet);
    				transcripts.add(transcript.getId());
    				uniqueMapping.put(junctionSet, transcripts);
    			} else {
    				Set<String> transcripts = new HashSet<>();
    				transcripts.add(transcript.getId());
    				uniqueMapping.put(junctionSet, transcripts);
    				
    				// Junction strings are built only for a new key, since an equal set would
    				// yield the same strings.
    				for(SpliceJunction junction : junctionSet) {
    					TranscriptSequence source = junction.getSource();
    					TranscriptSequence target = junction.getTarget();
    					String junctionString = new String();
    					// Forward junctions read source stop then target start, e.g. stop 100 and
    					// target start 200 give 100:200; otherwise the target stop comes first,
    					// then the source start.
    					if(source.isForward()) {
    						junctionString = source.getChromosome()+"\t"+source.getDirectionStr()+"\t"+source.getStop()+":"+target.getStart();
    					} else {
    						junctionString = source.getChromosome()+"\t"+source.getDirectionStr()+"\t"+target.getStop()+":"+source.getStart();
    					}
    					uniqueJunctions.add(junctionString);
    				}
    			}
    		}
    	}
    	// The first count is of distinct junction sets, not of transcripts; three transcripts
    	// sharing one set count once.
    	return "Unique Isoforms = "+uniqueMapping.size()+"\tNo. nonspliced = "+nonSplicedTranscripts;
	}
	
	private void compareIsoforms() throws Exception {
		int commonIsoforms = 0;
		int uniqueIsoforms = 0;
		int nonDistinctCommonIsoforms = 0;
		int nonDistinctUniqueIsoforms = 0;
		// Only target isoforms are visited, so isoforms found in the reference alone appear in no
		// count and no output.
		for(Set<SpliceJunction> targetJunctionSet : targetUniqueMapping.keySet()) {
			if(referenceUniqueMapping.containsKey(targetJunctionSet)) {
				commonIsoforms++;
				// Adds every transcript id grouped under the set, so a set shared by four target
				// transcripts adds four.
				nonDistinctCommonIsoforms += targetUniqueMapping.get(targetJunctionSet).size();
				
				//output to file depending on option
				if(commonOption) {
					for(SpliceJunction junction : targetJunctionSet) {
						// Common isoform lines use SpliceJunction.toString, unlike the coordinate
						// strings used for uncommon lines; each line ends with a trailing tab.
						isoformFile.append(junction.toString()+"\t");
					}
					isoformFile.append(System.lineSeparator());
				}
				
			} else {
				uniqueIsoforms++;
				//output to file depending on option
				for(SpliceJunction junction: targetJunctionSet) {
					TranscriptSequence source = junction.getSource();
					TranscriptSequence target = junction.getTarget();
					String junctionString = new String();
					if(source.isForward()) {
						junctionString = source.getChromosome()+"\t"+source.getDirectionStr()+"\t"+source.getStop()+":"+target.getStart();
					} else {
						junctionString = source.getChromosome()+"\t"+source.getDirectionStr()+"\t"+target.getStop()+":"+source.getStart();
					}
					if(uncommonOption) {
						isoformFile.append(junctionString+"\t");
					}
				}
				if(uncommonOption) {
					isoformFile.append(System.lineSeparator());
				}
				// The distinct and non-distinct unique counts grow here whether or not anything is
				// written.
				nonDistinctUniqueIsoforms += targetUniqueMapping.get(targetJunctionSet).size();
			}
		}
		System.out.println("Common Isoforms = "+commonIsoforms+"\tUnique Isoforms = "+uniqueIsoforms);
		System.out.println("Non-Distinct Common Isoforms = "+nonDistinctCommonIsoforms+"\tNon-Distinct Unique Isoforms = "+nonDistinctUniqueIsoforms);
	}
	
	private void compareJunctions() throws Exception {
		// Output follows HashSet iteration order, and a junction is written only when it is absent
		// from the reference junction strings.
		for(String junction : targetUniqueJunctions) {
			if(!referenceUniqueJunctions.contains(junction)) {
				if(uncommonOption) {
					junctionFile.append(junction);
					junctionFile.append(System.lineSeparator());
				}
				
			}
		}
	}
	
	
	
	
	/**
	 * Each transcript lands in its chromosome's list in the order getTranscripts yields it;
	 * putting the list back on every pass leaves the map unchanged after the first insert.
	 */
	private Map<String, List<TranscriptInfo>> sortTranscripts(Transcriptome transcriptome) {
    	Map<String, List<TranscriptInfo>> locationByChromosome = new HashMap<>();
    	for(TranscriptInfo transcript : transcriptome.getTranscripts()) {
        	String chromosome = transcript.getChromosome();
        	List<TranscriptInfo> list = locationByChromosome.get(chromosome);
    		if(list == null) {
    			list = new ArrayList<TranscriptInfo>();
    		}
    		list.add(transcript);
    		locationByChromosome.put(chromosome, list);
        }

    	return locationByChromosome;
    }
	
	
}
