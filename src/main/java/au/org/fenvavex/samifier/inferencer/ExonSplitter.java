/*
 * Cuts a reference exon at its start and stop codons into pieces for translation. splitStart and
 * splitStop each return one piece when the codon sits at the exon's edge, or two pieces cut at the
 * codon, listed in transcription order. splitExon runs both on the same exon and combines the
 * results by list size into one, two or three pieces. The piece that carries a codon is marked
 * with its codon start or codon stop. Each split needs exactly one codon of its kind; more than
 * one throws ExonSplitterException.
 */
package au.org.fenvavex.samifier.inferencer;

import au.org.fenvavex.samifier.domain.PhaseException;
import au.org.fenvavex.samifier.domain.TranscriptSequence;

import java.util.ArrayList;
import java.util.List;

public class ExonSplitter
{
  public static List<TranscriptSequence> splitStart(TranscriptSequence refExon)
  throws ExonSplitterException, PhaseException
  {
    List<TranscriptSequence> newExons = new ArrayList<TranscriptSequence>();
    // Requires at least one start codon, because the set is read before its size is checked.
    int refStartCodon = refExon.getStartCodons().iterator().next();

    // More than one start codon is an error for the caller.
    if (refExon.getStartCodons().size() > 1)
    {
      throw new ExonSplitterException("Reference Exon has more than 1 start codon...");
    }

    // Start codon may split the exon into 2 parts => [---][------]
    if (refExon.isForward())
    {
      // A forward exon that begins exactly at the start codon stays whole and is marked as holding
      // that codon.
      if (refExon.getStart() == refStartCodon)
      {
        TranscriptSequence exonA = new TranscriptSequence(refExon.getStart(), refExon.getStop(), refExon.getChromosome(), refExon.getDirection());
        exonA.setCodonStart(refStartCodon);
        exonA.addStartCodon(refStartCodon);

        newExons.add(exonA);
      } else
      {
        // Forward split: exon 100-200 with start codon 150 gives 100-149 and 150-200; only the
        // second piece holds the codon, and Phaser sets its phase.
        int newStop = refStartCodon - 1;
        int newStart = refStartCodon;

        TranscriptSequence exonA = new TranscriptSequence(refExon.getStart(), newStop, refExon.getChromosome(), refExon.getDirection());
        TranscriptSequence exonB = new TranscriptSequence(newStart, refExon.getStop(), refExon.getChromosome(), refExon.getDirection());
        exonB.setCodonStart(refStartCodon);

        Phaser.calculatePhase(exonB, newStart);

        newExons.add(exonA);
        newExons.add(exonB);
      }
    } else
    {
      // On the reverse strand the start codon lies at the high coordinate, so an exon whose stop
      // equals it stays whole.
      if (refExon.getStop() == refStartCodon)
      {
        TranscriptSequence exonA = new TranscriptSequence(refExon.getStart(), refExon.getStop(), refExon.getChromosome(), refExon.getDirection());
        exonA.setCodonStart(refStartCodon);
        exonA.addStartCodon(refStartCodon);

        newExons.add(exonA);
      } else
      {
        // Reverse split: exon 100-200 with codon 150 gives 151-200, listed first as the upstream
        // piece, then 100-150, which holds the codon.
        int newStop = refStartCodon;
        int newStart = refStartCodon + 1;

        TranscriptSequence exonA = new TranscriptSequence(refExon.getStart(), newStop, refExon.getChromosome(), refExon.getDirection());
        TranscriptSequence exonB = new TranscriptSequence(newStart, refExon.getStop(), refExon.getChromosome(), refExon.getDirection());
        exonA.setCodonStart(refStartCodon);

        Phaser.calculatePhase(exonA, newStop);

        newExons.add(exonB);
        newExons.add(exonA);
      }
    }

    return newExons;
  }

  public static List<TranscriptSequence> splitStop(TranscriptSequence refExon)
  throws ExonSplitterException
  {
    List<TranscriptSequence> newExons = new ArrayList<TranscriptSequence>();
    // Requires at least one stop codon, as splitStart does for start codons.
    int refStopCodon = refExon.getStopCodons().iterator().next();

    // More than one stop codon is an error for the caller.
    if (refExon.getStopCodons().size() > 1)
    {
      throw new ExonSplitterException("Reference Exon has more than 1 stop codon...");
    }

    // Stop codon may split the exon into 2 parts => [------][---]
    if (refExon.isForward())
    {
      if (refExon.getStop() == refStopCodon)
      {
        TranscriptSequence exonA = new TranscriptSequence(refExon.getStart(), refExon.getStop(), refExon.getChromosome(), refExon.getDirection());
        exonA.setCodonStop(refStopCodon);
        exonA.addStopCodon(refStopCodon);
        newExons.add(exonA);
      } else
      {
        // Forward split: exon 100-200 with stop codon 150 gives 100-150, which holds the codon,
        // then 151-200.
        int newstop = refStopCodon;
        int newstart = refStopCodon + 1;

        TranscriptSequence exonA = new TranscriptSequence(newstart, refExon.getStop(), refExon.getChromosome(), refExon.getDirection());
        TranscriptSequence exonB = new TranscriptSequence(refExon.getStart(), newstop, refExon.getChromosome(), refExon.getDirection());
        exonB.setCodonStop(refStopCodon);

        newExons.add(exonB);
        newExons.add(exonA);
      }
    } else
    {
      // On the reverse strand the stop codon lies at the low coordinate, so an exon whose start
      // equals it stays whole.
      if (refExon.getStart() == refStopCodon)
      {
        TranscriptSequence exonA = new TranscriptSequence(refExon.getStart(), refExon.getStop(), refExon.getChromosome(), refExon.getDirection());
        exonA.setCodonStop(refStopCodon);
        exonA.addStopCodon(refStopCodon);
        newExons.add(exonA);
      } else
      {
        // Reverse split: exon 100-200 with stop codon 150 gives 150-200, which holds the codon,
        // then 100-149.
        int newstop = refStopCodon - 1;
        int newstart = refStopCodon;

        TranscriptSequence exonA = new TranscriptSequence(newstart, refExon.getStop(), refExon.getChromosome(), refExon.getDirection());
        TranscriptSequence exonB = new TranscriptSequence(refExon.getStart(), newstop, refExon.getChromosome(), refExon.getDirection());
        exonA.setCodonStop(refStopCodon);

        newExons.add(exonA);
        newExons.add(exonB);
      }
    }

    return newExons;
  }

  public static List<TranscriptSequence> splitExon(TranscriptSequence refExon)
  throws ExonSplitterException, PhaseException
  {
    // Both splits run on the same exon, so it must hold exactly one start codon and exactly one
    // stop codon.
    List<TranscriptSequence> startExons = splitStart(refExon);
    List<TranscriptSequence> stopExons = splitStop(refExon);
    List<TranscriptSequence> newExons = new ArrayList<TranscriptSequence>();

    // Both codons sit at the exon's edges, so the single piece also takes the stop codon.
    if (startExons.size() == 1 && stopExons.size() == 1)
    {
      startExons.get(0).setCodonStop(stopExons.get(0).getStopCodon());
      newExons.add(startExons.get(0));
    } else if (startExons.size() == 1 && stopExons.size() == 2)
    {
      // Start codon at the edge, stop codon inside: the first stop piece begins at the upstream
      // edge, so it also takes the start codon that splitStart recorded.
      newExons = stopExons;
      int refCodon = startExons.get(0).getStartCodons().iterator().next();
      newExons.get(0).setCodonStart(refCodon);
    } else if (startExons.size() == 2 && stopExons.size() == 1)
    {
      // Start codon inside, stop codon at the edge: the second start piece runs from the codon to
      // the downstream edge, so it also takes the stop codon.
      newExons = startExons;
      newExons.get(1).setCodonStop(stopExons.get(0).getStopCodon());
    } else if (startExons.size() == 2 && stopExons.size() == 2)
    {

      // Both codons inside: the upstream piece comes from splitStart, a new middle piece runs from
      // start codon to stop codon, and the downstream piece comes from splitStop.
      String chromosome = startExons.get(0).getChromosome();
      int direction = startExons.get(0).getDirection();

      int start, stop;
      if (refExon.isForward())
      {
        // Forward, exon 100-300 with start codon 150 and stop codon 250 gives 100-149, a middle
        // piece 150-250 and 251-300.
        start = startExons.get(startExons.size() - 1).getStart();
        stop = stopExons.get(0).getStop();
      } else
      {
        // Reverse, exon 100-300 with start codon 250 and stop codon 150 gives 251-300, a middle
        // piece 150-250 with codon start 250 and codon stop 150, then 100-149.
        start = stopExons.get(0).getStart();
        stop = startExons.get(startExons.size() - 1).getStop();
      }

      TranscriptSequence middleExon = new TranscriptSequence(start, stop, chromosome, direction);
      if (refExon.isForward())
      {
        middleExon.setCodonStart(start);
        middleExon.setCodonStop(stop);
      } else
      {
        middleExon.setCodonStart(stop);
        middleExon.setCodonStop(start);
      }

      newExons.add(startExons.get(0));
      newExons.add(middleExon);
      newExons.add(stopExons.get(stopExons.size() - 1));
    } else
    {
      throw new ExonSplitterException("Split exon. Odd Case.");
    }

    return newExons;
  }
}
