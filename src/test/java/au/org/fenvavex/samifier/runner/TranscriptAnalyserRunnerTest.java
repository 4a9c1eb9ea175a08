/*
 * Runs the transcript analyser on the analyser reference and target GTFs, once in unique mode and
 * once in common mode. The writers and the redirected console output are checked: the isoform
 * counts, junction lines and isoform lines.
 */
package au.org.fenvavex.samifier.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class TranscriptAnalyserRunnerTest
{
  private static final String N = System.getProperty("line.separator");

  private static String run(StringWriter junctions, StringWriter isoforms, boolean common) throws Exception
  {
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // The swapped System.out is restored in finally, even if the run throws, so later tests print
    // normally.
    System.setOut(new PrintStream(console));
    try
    {
      new TranscriptAnalyserRunner(new File("src/test/resources/analyser/reference.gtf"), new File("src/test/resources/analyser/target.gtf"),
          junctions, isoforms, common, !common).run();
    } finally
    {
      System.setOut(out);
    }
    return console.toString();
  }

  @Test
  public void comparesIsoformsAndWritesUniqueOrCommonOnes() throws Exception
  {
    StringWriter junctions = new StringWriter();
    StringWriter isoforms = new StringWriter();
    assertTrue(run(junctions, isoforms, false).contains("Common Isoforms = 1\tUnique Isoforms = 2"));
    // The comparison is between sets, so junction line order doesn't matter. Each line is
    // chromosome, strand and a start:stop junction.
    assertEquals(new HashSet<String>(Arrays.asList("chr1\t+\t400:450", "chr1\t-\t1100:1250")),
        new HashSet<String>(Arrays.asList(junctions.toString().split(N))));
    String[] unique = isoforms.toString().split(N);
    assertEquals(2, unique.length);
    assertTrue(isoforms.toString().contains("chr1\t-\t1100:1250\t" + N));
    assertTrue(isoforms.toString().contains("chr1\t+\t400:450\t"));

    junctions = new StringWriter();
    isoforms = new StringWriter();
    run(junctions, isoforms, true);
    // In common mode no junction lines are written, and the single isoform line carries both exons
    // of a shared pair.
    assertEquals("", junctions.toString());
    assertEquals(1, isoforms.toString().split(N).length);
    assertTrue(isoforms.toString().contains("chr1\t300\t400\t+\t1\tchr1\t500\t600\t+\t1\t1\t"));
  }
}
