/*
 * Runs the transcript coder over the coder reference and target GTFs with the standard translation
 * table and a test genome. It then checks the protein FASTA, the CDS GFF lines, the per-transcript
 * quality log and the list of accessions. The forward transcript T1 and the reverse transcript T2
 * are expected to yield the same three frames.
 */
package au.org.fenvavex.samifier.runner;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringWriter;

import org.junit.Test;

public class TranscriptCoderRunnerTest
{
  private static final String N = System.getProperty("line.separator");

  @Test
  public void codesSharedTargetsOnBothStrandsAndListsTheOthers() throws Exception
  {
    StringWriter proteins = new StringWriter();
    StringWriter gff = new StringWriter();
    StringWriter quality = new StringWriter();
    StringWriter accessions = new StringWriter();
    new TranscriptCoderRunner(new File("src/test/resources/coder/reference.gtf"), new File("src/test/resources/coder/target.gtf"),
        new File("data/standard_translation_table.txt"), new File("src/test/resources/coder/genome"), "test",
        proteins, gff, null, quality, accessions).run();

    // Frame 0 starts at the second exon's first base, frame 2 in the first exon, frame 1 is the
    // reference's: MYDHPIKPKCAFARL from the start codon at 15 (forward) or 186 (reverse).
    String coded = ">T1_0" + N + "MCVR" + N + ">T1_1" + N + "MITL" + N + ">T1_2" + N + "MYDHPIKPKCAFARL" + N;
    // The reverse transcript codes the same proteins, with only the name prefix changed.
    assertEquals(coded + coded.replace("T1", "T2"), proteins.toString());
    // Frame 2 spans two exons, so it gets two CDS lines: 15-40, then 61-82 with phase 1. The
    // reverse-strand lines for T2 mirror those for T1 in the same order.
    assertEquals("chrT\ttest\tCDS\t61\t75\t.\t+\t0\tName=T1_0" + N
        + "chrT\ttest\tCDS\t19\t33\t.\t+\t0\tName=T1_1" + N
        + "chrT\ttest\tCDS\t15\t40\t.\t+\t0\tName=T1_2" + N
        + "chrT\ttest\tCDS\t61\t82\t.\t+\t1\tName=T1_2" + N
        + "chrT\ttest\tCDS\t126\t140\t.\t-\t0\tName=T2_0" + N
        + "chrT\ttest\tCDS\t168\t182\t.\t-\t0\tName=T2_1" + N
        + "chrT\ttest\tCDS\t161\t186\t.\t-\t0\tName=T2_2" + N
        + "chrT\ttest\tCDS\t119\t140\t.\t-\t1\tName=T2_2" + N, gff.toString());
    // T4 and T5 carry a start or stop codon that a frame's clashes with: logged, and the run goes on.
    assertEquals("T1\t1" + N + "T2\t1" + N + "T4\t1" + N + "T5\t1" + N, quality.toString());
    // T3 is the only transcript written to the accession list.
    assertEquals("T3" + N, accessions.toString());
  }
}
