/*
 * Parses the reference and target GTF files and the codon table, then handles each target
 * transcript in turn: Commoner looks for an exon it shares with the reference, Inferencer builds
 * the transcripts to code, and ProteinOutputter writes each one. The current chromosome's bases
 * are shared by every target on it and reloaded only when the chromosome changes. A failure on one
 * target is logged and the loop moves on. Parse errors, a missing chromosome file and the normal
 * end of the run all close every writer.
 */
package au.org.fenvavex.samifier.runner;

import au.org.fenvavex.samifier.domain.CodonTranslationTable;
import au.org.fenvavex.samifier.domain.ProteinOutputter;
import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;
import au.org.fenvavex.samifier.domain.Transcriptome;
import au.org.fenvavex.samifier.inferencer.Commoner;
import au.org.fenvavex.samifier.inferencer.Inferencer;
import au.org.fenvavex.samifier.parser.FastaParser;
import au.org.fenvavex.samifier.parser.TranscriptAnalyserParserImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class codes each transcript of a target file into proteins, from the
 * coding exons it shares with a reference file and the genome's bases.
 */
public class TranscriptCoderRunner {
	private static Logger LOG = Logger.getLogger(TranscriptCoderRunner.class);

	private File referenceFile;
	private File targetFile;
	private File translationTableFile;
	private File chromosomeDir;
	private String databaseName;
	
	private Writer databaseWriter;
	private Writer gffWriter;
	private Writer sequenceWriter;
	private Writer qualityWriter;
	private Writer accessionWriter;
	
	/**
	 * sequenceWriter and accessionWriter may be null.
	 */
	public TranscriptCoderRunner(File referenceFile, File targetFile, File translationTableFile, File chromosomeDir,
			String databaseName, Writer databaseWriter, Writer gffWriter, Writer sequenceWriter,
			Writer qualityWriter, Writer accessionWriter) {
		this.referenceFile = referenceFile;
		this.targetFile = targetFile;
		this.translationTableFile = translationTableFile;
		this.chromosomeDir = chromosomeDir;
		this.databaseName = databaseName;
		this.databaseWriter = databaseWriter;
		this.gffWriter = gffWriter;
		this.sequenceWriter = sequenceWriter;
		this.qualityWriter = qualityWriter;
		this.accessionWriter = accessionWriter;
	}
	
	public void run() throws Exception {
		long startTime = System.currentTimeMillis();
		try {
			System.out.print("Parsing...");
			Transcriptome referenceTranscriptome = new TranscriptAnalyserParserImpl().parseTranscriptFile(referenceFile);
			Transcriptome targetTranscriptome = new TranscriptAnalyserParserImpl().parseTranscriptFile(targetFile);
			CodonTranslationTable table = CodonTranslationTable.parseTableFile(translationTableFile);
			System.out.println("Done!");
		
			// Sorting by chromosome, then id, keeps each chromosome's targets together, so each
			// FASTA file is read once; in file order, targets on chr1, chr2, chr1 would load chr1
			// twice.
			List<TranscriptInfo> targets = new ArrayList<TranscriptInfo>(targetTranscriptome.getTranscripts());
			Collections.sort(targets, new Comparator<TranscriptInfo>() {
				public int compare(TranscriptInfo a, TranscriptInfo b) {
					int result = a.getChromosome().compareTo(b.getChromosome());
					return result != 0 ? result : a.getId().compareTo(b.getId());
				}
			});
		
			FastaParser fastaParser = new FastaParser(chromosomeDir);
			String chromosome = null;
			StringBuilder genome = null;
			for(TranscriptInfo target : targets) {
				if(!target.getChromosome().equals(chromosome)) {
					chromosome = target.getChromosome();
					// This load is outside the per-target try, so a missing or unreadable
					// chromosome file ends the whole run.
					genome = fastaParser.getChromosomeSequence(chromosome);
				}
				try {
					TranscriptSequence commonExon = new Commoner(target, referenceTranscriptome).findCommonExon();
					// With no shared exon, the id goes to the accession file, if there is one, and
					// nothing else is written for that target.
					if(commonExon == null) {
						if(accessionWriter != null) {
							accessionWriter.write(target.getId() + System.getProperty("line.separator"));
						}
						continue;
					}
					// One line per coded target: its id, a tab and the shared exon's quality.
					qualityWriter.write(target.getId() + "\t" + commonExon.getExonQuality() + System.getProperty("line.separator"));
				
					// Built anew for each target and given the table file, not the parsed table.
					Inferencer inferencer = new Inferencer(genome, referenceTranscriptome, translationTableFile);
					for(TranscriptInfo transcript : inferencer.inferTranscript(target)) {
						new ProteinOutputter(transcript, databaseName, genome, table).output(databaseWriter, gffWriter, sequenceWriter);
					}
				} catch(Exception e) {
					LOG.warn(target.getId() + "\t" + e.getMessage());
				}
			}
		} finally {
			// The writers it was given are closed, also when it throws.
			for(Writer writer : new Writer[] {databaseWriter, gffWriter, sequenceWriter, qualityWriter, accessionWriter}) {
				if(writer != null) {
					writer.close();
				}
			}
		}
		// Reached only when the run ends without an exception; the time is in milliseconds.
		long endTime = System.currentTimeMillis();
		long totalTime = endTime - startTime;
		System.out.println("TranscriptCoder runTime:\t"+totalTime);
	}
	
	/**
	 * Takes the constructor's arguments in order; "-" leaves out the sequence or accession file.
	 */
	public static void main(String[] args) throws Exception {
		if(args.length != 10) {
			System.err.println("Usage: TranscriptCoderRunner reference.gtf target.gtf translation_table.txt genome_dir database_name proteins.fasta proteins.gff sequences.fasta|- quality.txt accessions.txt|-");
			return;
		}
		// The writers are opened here, before run, which closes them.
		new TranscriptCoderRunner(new File(args[0]), new File(args[1]), new File(args[2]), new File(args[3]), args[4],
				new FileWriter(args[5]), new FileWriter(args[6]), args[7].equals("-") ? null : new FileWriter(args[7]),
				new FileWriter(args[8]), args[9].equals("-") ? null : new FileWriter(args[9])).run();
	}
}
