/*
 * Turns one transcript into protein output, using the chromosome's bases and a codon table. Both
 * public methods walk the transcript's graph exons in transcription order and build their base
 * string with appendBases. getTranscriptSequence reads a frame set by a known exon and marks the
 * start and stop codons it finds with addStartCodon and addStopCodon. output instead reads each
 * exon's chosen codons, getStartCodon and getStopCodon, which only setCodonStart and setCodonStop
 * set, to pick the exons it writes.
 */
package au.org.fenvavex.samifier.domain;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Reads a transcript's bases from its chromosome, finds its start and stop codons in a reading
 * frame, and writes the protein it codes.
 */
public class ProteinOutputter
{
  private TranscriptInfo transcript;
  private String databaseName;
  private StringBuilder genomeString;
  private CodonTranslationTable table;

  public ProteinOutputter(TranscriptInfo transcript, String databaseName, StringBuilder genomeString, CodonTranslationTable table)
  {
    this.transcript = transcript;
    this.databaseName = databaseName;
    this.genomeString = genomeString;
    this.table = table;
  }

  /**
   * Finds the start and stop codons in the frame that the stop phase of the transcript's exon
   * equal to closestKnown sets, marks them on the exons holding them and returns those exons.
   */
  public List<TranscriptSequence> getTranscriptSequence(TranscriptSequence closestKnown)
  throws OutputException
  {
    // bases, exonAt and positionAt run in step: index k of bases came from exonAt[k] at genome
    // coordinate positionAt[k], which falls as k rises on the reverse strand.
    StringBuilder bases = new StringBuilder();
    List<TranscriptSequence> exonAt = new ArrayList<TranscriptSequence>();
    List<Integer> positionAt = new ArrayList<Integer>();
    // getExon returns the transcript's own instance with the same coordinates; if there is none,
    // no exon matches and the frame starts at the first base.
    TranscriptSequence knownExon = transcript.getExon(closestKnown);
    int firstCodon = 0;
    for (TranscriptSequence exon : transcriptionOrder())
    {
      int length = exon.getStop() - exon.getStart() + 1;
      if (exon.equals(knownExon))
      {
        // Offset of the first whole codon in the known exon: length 6 with stop phase 0 gives
        // floorMod(6, 3) = 0, and length 7 with stop phase 2 gives floorMod(5, 3) = 2.
        firstCodon = bases.length() + Math.floorMod(length - knownExon.getStopPhase(), 3);
      }
      for (int i = 0; i < length; i++)
      {
        exonAt.add(exon);
        positionAt.add(transcript.isForward() ? exon.getStart() + i : exon.getStop() - i);
      }
      appendBases(exon, bases);
    }

    // The most upstream start codon before an in-frame stop, else the first one downstream.
    int startIndex = -1;
    // Walking back one codon at a time, each start codon overwrites startIndex, so the last one
    // seen before a stop or the 5' end wins; a stop at firstCodon itself leaves it unset.
    for (int i = firstCodon; i >= 0 && i + 3 <= bases.length(); i -= 3)
    {
      if (table.isStopCodon(bases.substring(i, i + 3))) break;
      if (table.isStartCodon(bases.substring(i, i + 3))) startIndex = i;
    }
    // Runs only when the backward walk found nothing, and takes the first start at or after
    // firstCodon.
    for (int i = firstCodon; startIndex < 0 && i + 3 <= bases.length(); i += 3)
    {
      if (table.isStartCodon(bases.substring(i, i + 3))) startIndex = i;
    }
    if (startIndex < 0)
    {
      throw new OutputException("No start codon in frame for " + transcript.getId());
    }
    int stopIndex = -1;
    for (int i = startIndex + 3; stopIndex < 0 && i + 3 <= bases.length(); i += 3)
    {
      if (table.isStopCodon(bases.substring(i, i + 3))) stopIndex = i;
    }
    if (stopIndex < 0)
    {
      throw new OutputException("No stop codon in frame for " + transcript.getId());
    }

    TranscriptSequence startExon = exonAt.get(startIndex);
    // The start is marked at its first transcribed base and the stop at its last (stopIndex + 2),
    // so a codon split by an intron is marked on the exon holding that base; on the reverse strand
    // these are the codon's highest and lowest coordinates.
    TranscriptSequence stopExon = exonAt.get(stopIndex + 2);
    startExon.addStartCodon(positionAt.get(startIndex));
    stopExon.addStopCodon(positionAt.get(stopIndex + 2));
    return startExon == stopExon ? Arrays.asList(startExon) : Arrays.asList(startExon, stopExon);
  }

  /**
   * Writes the protein of the exons from the one whose coding start is set to the one whose
   * coding stop is set: FASTA, one GFF CDS line per exon, and the coding bases when a sequence
   * writer is given.
   */
  public void output(Writer databaseWriter, Writer gffWriter, Writer sequenceWriter)
  throws IOException, OutputException
  {
    String newline = System.getProperty("line.separator");
    StringBuilder coding = new StringBuilder();
    StringBuilder gff = new StringBuilder();
    // Turns true at the first exon with a chosen start and stays true. The walk ends after the
    // exon with a chosen stop, or at the last exon if none has one; with no chosen start, an empty
    // protein is written.
    boolean coded = false;
    for (TranscriptSequence exon : transcriptionOrder())
    {
      coded = coded || exon.getStartCodon() != null;
      if (!coded) continue;
      // GFF phase is the number of bases this exon needs to finish the codon left open by earlier
      // exons: after 10 coding bases, 10 % 3 = 1, so the phase is 2. The first exon gets 0.
      int phase = (3 - coding.length() % 3) % 3;
      gff.append(exon.getChromosome()).append("\t").append(databaseName).append("\tCDS\t").append(exon.getStart()).append("\t")
          .append(exon.getStop()).append("\t.\t").append(exon.getDirectionStr()).append("\t").append(phase)
          .append("\tName=").append(transcript.getId()).append(newline);
      // Whole exons are appended, so translation begins at the first base of the start exon, not
      // at the start codon's coordinate.
      appendBases(exon, coding);
      if (exon.getStopCodon() != null) break;
    }

    StringBuilder protein = new StringBuilder();
    // i + 6 leaves the last whole codon untranslated: 15 bases give codons at 0, 3, 6 and 9 and
    // skip the one at 12, and trailing partial bases are dropped too.
    for (int i = 0; i + 6 <= coding.length(); i += 3)
    {
      // A codon missing from the table, such as one holding N, makes toAminoAcid throw before
      // anything is written.
      protein.append(table.toAminoAcid(coding.substring(i, i + 3)));
    }
    databaseWriter.write(">" + transcript.getId() + newline + protein + newline);
    gffWriter.write(gff.toString());
    if (sequenceWriter != null)
    {
      sequenceWriter.write(">" + transcript.getId() + newline + coding + newline);
    }
  }

  private List<TranscriptSequence> transcriptionOrder()
  {
    // Only graph vertices are used, so exons that updateTranscript hasn't added as vertices are
    // left out.
    List<TranscriptSequence> exons = new ArrayList<TranscriptSequence>(transcript.getGraph().vertexSet());
    Collections.sort(exons, new TranscriptSequenceComparator());
    if (!transcript.isForward())
    {
      Collections.reverse(exons);
    }
    return exons;
  }

  /**
   * Appends the exon's bases in transcription order: the reverse complement on the reverse
   * strand. Base p of the chromosome is genomeString.charAt(p - 1).
   */
  private void appendBases(TranscriptSequence exon, StringBuilder bases)
  {
    if (transcript.isForward())
    {
      bases.append(genomeString, exon.getStart() - 1, exon.getStop());
      return;
    }
    for (int p = exon.getStop(); p >= exon.getStart(); p--)
    {
      char base = genomeString.charAt(p - 1);
      // Any base other than upper-case A, C, G or T becomes N.
      bases.append(base == 'A' ? 'T' : base == 'T' ? 'A' : base == 'C' ? 'G' : base == 'G' ? 'C' : 'N');
    }
  }
}
