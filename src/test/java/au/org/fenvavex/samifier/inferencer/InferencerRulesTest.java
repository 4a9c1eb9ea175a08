/*
 * Checks four inferencer rules on small hand-built chr1 transcripts: splitting an exon at its
 * codons, carrying a reading phase across exons, replacing one exon with pieces in the exon graph,
 * and choosing a common exon against a reference. The helpers build exons and transcripts and turn
 * results into coordinate strings, so each assertion compares plain text. Only the last test reads
 * a file: the analyser reference GTF, parsed through the real parser, so its expectations depend
 * on that file's content.
 */
package au.org.fenvavex.samifier.inferencer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import au.org.fenvavex.samifier.domain.TranscriptInfo;
import au.org.fenvavex.samifier.domain.TranscriptSequence;
import au.org.fenvavex.samifier.domain.Transcriptome;
import au.org.fenvavex.samifier.parser.TranscriptAnalyserParserImpl;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InferencerRulesTest
{
  private static TranscriptSequence exon(int start, int stop, int direction)
  {
    return new TranscriptSequence(start, stop, "chr1", direction);
  }

  private static TranscriptInfo transcript(int direction, TranscriptSequence... exons)
  {
    TranscriptInfo transcript = new TranscriptInfo("T", "chr1", direction);
    for (TranscriptSequence exon : exons)
    {
      transcript.addExon(exon);
    }
    transcript.updateTranscript();
    return transcript;
  }

  /** The exons from left to right, walked through the graph. */
  private static String chain(TranscriptInfo transcript)
  {
    StringBuilder out = new StringBuilder();
    // Walks the graph from the first exon through right-hand neighbours until none is left, so
    // output is always in ascending coordinates, even for reverse transcripts.
    for (TranscriptSequence exon = transcript.getFirstExon(); exon != null; exon = transcript.getExonRightOf(exon))
    {
      out.append(exon.getStart()).append("-").append(exon.getStop()).append(" ");
    }
    return out.toString().trim();
  }

  private static String coords(List<TranscriptSequence> exons)
  {
    StringBuilder out = new StringBuilder();
    for (TranscriptSequence exon : exons)
    {
      // A missing codon appends as "null", which the expected strings below rely on.
      out.append(exon.getStart()).append("-").append(exon.getStop()).append(":").append(exon.getStartCodon()).append(":").append(exon.getStopCodon()).append(" ");
    }
    return out.toString().trim();
  }

  @Test
  public void exonSplitterCutsAtCodonsInTranscriptionOrder() throws Exception
  {
    TranscriptSequence forward = exon(100, 200, 1);
    forward.addStartCodon(150);
    forward.addStopCodon(200);
    // Forward: the cut falls just before the start codon at 150, and the second piece carries both
    // codons.
    assertEquals("100-149:null:null 150-200:150:200", coords(ExonSplitter.splitExon(forward)));

    TranscriptSequence reverse = exon(100, 200, -1);
    reverse.addStartCodon(200);
    reverse.addStopCodon(100);
    // Codons already at both ends of a reverse exon leave one unchanged piece.
    assertEquals("100-200:200:100", coords(ExonSplitter.splitExon(reverse)));

    reverse = exon(100, 200, -1);
    reverse.addStartCodon(170);
    // Reverse pieces come in transcription order: 171-200 is transcribed first, then 100-170 with
    // the start codon.
    assertEquals("171-200:null:null 100-170:170:null", coords(ExonSplitter.splitStart(reverse)));
    reverse.addStopCodon(130);
    // Only the stop codon appears on the first piece, even though the exon also holds a start at
    // 170.
    assertEquals("130-200:null:130 100-129:null:null", coords(ExonSplitter.splitStop(reverse)));
  }

  @Test
  public void phaserCarriesThePhaseBothWaysFromTheKnownExon() throws Exception
  {
    TranscriptSequence exon = exon(100, 200, 1);
    // The expected phase matches the bases from the codon position to the transcribed end, mod 3:
    // 190 to 200 is 11 bases, and 11 mod 3 is 2. In reverse, 101 down to 100 is 2 bases.
    Phaser.calculatePhase(exon, 190);
    assertEquals(2, exon.getStopPhase());
    exon = exon(100, 200, -1);
    Phaser.calculatePhase(exon, 101);
    assertEquals(2, exon.getStopPhase());

    // Transcribed 60 to 10: 50-60 ends on 2 bases, 30-40 takes 1 and ends on 1, 10-20 takes 2.
    TranscriptInfo reverse = transcript(-1, exon(10, 20, -1), exon(30, 40, -1), exon(50, 60, -1));
    Phaser.phasePreparation(reverse, exon(30, 40, -1), 1);
    // The lookup uses a freshly built equal exon, so getExon matches exons by value.
    assertEquals(0, reverse.getExon(exon(10, 20, -1)).getStopPhase());
    assertEquals(2, reverse.getExon(exon(50, 60, -1)).getStopPhase());
  }

  @Test
  public void transcriptModifierJoinsPiecesToNoneOneOrBothNeighbours() throws Exception
  {
    TranscriptInfo forward = transcript(1, exon(10, 20, 1), exon(30, 40, 1), exon(50, 60, 1));
    TranscriptModifier modifier = new TranscriptModifier(forward);
    modifier.addReplacement(exon(30, 40, 1), Arrays.asList(exon(30, 34, 1), exon(35, 40, 1)));
    modifier.modifyGraph();
    assertEquals("10-20 30-34 35-40 50-60", chain(modifier.getTranscript()));
    assertNull(modifier.getTranscript().getExon(exon(30, 40, 1)));
    // The input transcript still chains the old exon, so the modifier's result is separate from
    // its input.
    assertEquals("10-20 30-40 50-60", chain(forward));

    modifier = new TranscriptModifier(transcript(-1, exon(10, 20, -1), exon(30, 40, -1), exon(50, 60, -1)));
    // The pieces are listed in transcription order for the reverse strand, yet the chain still
    // prints them left to right.
    modifier.addReplacement(exon(50, 60, -1), Arrays.asList(exon(56, 60, -1), exon(53, 55, -1), exon(50, 52, -1)));
    modifier.modifyGraph();
    assertEquals("10-20 30-40 50-52 53-55 56-60", chain(modifier.getTranscript()));

    modifier = new TranscriptModifier(transcript(1, exon(10, 20, 1)));
    // A lone exon has no neighbours, so its pieces are linked only to each other.
    modifier.addReplacement(exon(10, 20, 1), Arrays.asList(exon(10, 14, 1), exon(15, 20, 1)));
    modifier.modifyGraph();
    assertEquals("10-14 15-20", chain(modifier.getTranscript()));
  }

  @Test
  public void commonerPrefersTheStartExonAndRejectsAStopWithoutStart() throws Exception
  {
    Transcriptome reference = new TranscriptAnalyserParserImpl().parseTranscriptFile(new File("src/test/resources/analyser/reference.gtf"));
    // 100-200 and 300-400 tie at quality 2; the later one wins by its start codon (R2's), and two
    // coding pairs take 1 off its quality.
    TranscriptSequence chosen = new Commoner(transcript(1, exon(100, 200, 1), exon(300, 400, 1), exon(500, 600, 1), exon(700, 800, 1)), reference).findCommonExon();
    // The chosen exon compares equal to a newly built 300-400 exon, not the same instance.
    assertEquals(exon(300, 400, 1), chosen);
    assertEquals(1, chosen.getExonQuality());
    // A transcript made of only the 500-600 exon yields no common exon.
    assertNull(new Commoner(transcript(1, exon(500, 600, 1)), reference).findCommonExon());
  }
}
