/*
 * Parses the analyser reference GTF and checks the resulting Transcriptome. It covers where codons
 * and junction edges sit on a reverse-strand transcript, and what the verification step merges,
 * counts or drops. The assertions compare the tab-separated print output by prefix, containment or
 * line count.
 */
package au.org.fenvavex.samifier.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;
import au.org.fenvavex.samifier.domain.Transcriptome;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

public class TranscriptAnalyserParserImplTest
{
  /**
   * The platform line separator matches the separator the print methods produce, so splitting on
   * it yields one entry per record.
   */
  private static final String N = System.getProperty("line.separator");

  private static Transcriptome reference() throws Exception
  {
    return new TranscriptAnalyserParserImpl().parseTranscriptFile(new File("src/test/resources/analyser/reference.gtf"));
  }

  @Test
  public void reverseCodonsSitAtTheirTranscribedEndsAndJunctionsRunDownstream() throws Exception
  {
    TranscriptInfo reverse = reference().getTranscript("R3");
    TranscriptSequence upstream = reverse.getExon(new TranscriptSequence(1200, 1300, "chr1", -1));
    // On the reverse exon 1200-1300, the start codon is recorded at 1201.
    assertEquals(Collections.singleton(1201), upstream.getStartCodons());
    assertEquals(Collections.singleton(1050), reverse.getExon(new TranscriptSequence(1000, 1100, "chr1", -1)).getStopCodons());
    // The transcript's edge leaves the 1200-1300 exon, the higher-coordinate exon of this reverse
    // transcript.
    assertEquals(upstream, reverse.getGraph().edgeSet().iterator().next().getSource());
  }

  @Test
  public void verifyMergesSharedExonsJunctionsAndPairsAndSkipsStartOnlyTranscripts() throws Exception
  {
    Transcriptome reference = reference();
    assertFalse(reference.hasExon(new TranscriptSequence(2000, 2100, "chr1", 1)));
    // Each exon line holds the chromosome, start, stop, strand and a count. The prefix shows exons
    // listed in ascending start order.
    assertTrue(reference.printExons().startsWith("chr1\t100\t200\t+\t2" + N + "chr1\t300\t400\t+\t2" + N + "chr1\t500\t600\t+\t1" + N));
    assertTrue(reference.printJunctions().startsWith("chr1\t100\t200\t+\t2\tchr1\t300\t400\t+\t2\t2" + N + "chr1\t300\t400\t+\t2\tchr1\t500\t600\t+\t1\t1" + N));
    String pairs = reference.printPairs();
    // Exactly three pair records, of which two are checked.
    assertEquals(3, pairs.split(N).length);
    assertTrue(pairs.contains("chr1\t300\t400\t+\t1\tchr1\t700\t800\t+\t1" + N));
    assertTrue(pairs.contains("chr1\t1200\t1300\t-\t1\tchr1\t1000\t1100\t-\t1" + N));
  }
}
