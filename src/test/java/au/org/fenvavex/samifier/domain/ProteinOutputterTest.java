/*
 * Checks on small genomes that getTranscriptSequence takes the most upstream start before an
 * in-frame stop and fails when no stop follows. Also checks that the table parser rejects
 * malformed lines and that lookups reject unknown codons.
 */
package au.org.fenvavex.samifier.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ProteinOutputterTest
{
  /**
   * Resolved relative to the working directory.
   */
  private static final File TABLE = new File("data/standard_translation_table.txt");

  private static ProteinOutputter outputter(TranscriptInfo transcript, String genome) throws Exception
  {
    // A null database name is enough, since output is never called.
    return new ProteinOutputter(transcript, null, new StringBuilder(genome), CodonTranslationTable.parseTableFile(TABLE));
  }

  @Test
  public void startIsTheMostUpstreamInFrameBeforeAStopAndAStopMustFollow() throws Exception
  {
    TranscriptInfo transcript = new TranscriptInfo("T", "c", 1);
    TranscriptSequence first = new TranscriptSequence(1, 9, "c", 1);
    TranscriptSequence known = new TranscriptSequence(13, 18, "c", 1);
    transcript.addExon(first);
    transcript.addExon(known);
    transcript.updateTranscript();
    // Set after updateTranscript: with length 6 and phase 0, firstCodon = 9 + floorMod(6, 3) = 9,
    // the base at 13.
    known.setStopPhase(0);

    // Read 5' from AAA at 13: ATG at 7, then the stop TAA at 4 ends the walk before ATG at 1.
    assertEquals(Arrays.asList(first, known), outputter(transcript, "ATGTAAATGNNNAAATAA").getTranscriptSequence(known));
    assertEquals(Collections.singleton(7), first.getStartCodons());
    assertEquals(Collections.singleton(18), known.getStopCodons());

    // The copy gets fresh exons, so the marks checked above stay as asserted; with TAC at the end,
    // the frame from 7 reads AAA, then TAC, and finds no stop.
    OutputException noStop = assertThrows(OutputException.class,
        () -> outputter(new TranscriptInfo(transcript), "ATGTAAATGNNNAAATAC").getTranscriptSequence(known));
    assertTrue(noStop.getMessage().contains("No stop codon"));
  }

  @Test
  public void tableRejectsMalformedLinesAndUnknownCodons() throws Exception
  {
    File malformed = File.createTempFile("table", ".txt");
    malformed.deleteOnExit();
    Files.write(malformed.toPath(), "ATG M\n\nTAA * stop\n".getBytes());
    Exception e = assertThrows(TranslationTableParsingException.class, () -> CodonTranslationTable.parseTableFile(malformed));
    assertTrue(e.getMessage().contains("TAA * stop"));
    // parseTableFile accepts only codons of A, C, G and T, so ANG can never be a key.
    assertThrows(UnknownCodonException.class, () -> CodonTranslationTable.parseTableFile(TABLE).toAminoAcid("ANG"));
  }
}
