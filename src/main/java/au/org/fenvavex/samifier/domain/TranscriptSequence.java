/*
 * Equality and hash use only chromosome, start and stop, so an exon serves as its own key in
 * TranscriptInfo's map and its codons, phases, strand and quality don't affect lookups. No setter
 * changes those three fields, so the hash stays fixed while the exon is a key. Two kinds of codon
 * data are kept: sets of every marked start and stop coordinate, filled by addStartCodon and
 * addStopCodon, and one chosen start and stop, which getStartCodon and getStopCodon return and
 * ProteinOutputter.output reads.
 */
package au.org.fenvavex.samifier.domain;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * One exon of a transcript: its coordinates (1-based, both ends included), strand, the start and
 * stop codons and stop phases found on it, and its quality.
 */
public class TranscriptSequence
{
  private int start;
  private int stop;
  private String chromosome;
  private int direction;

  /**
   * Every coordinate marked on this exon; the getters return these live sets.
   */
  private Set<Integer> startCodons;
  private Set<Integer> stopCodons;
  /**
   * The chosen codon coordinates, null when none has been chosen.
   */
  private Integer codonStart;
  private Integer codonStop;
  /**
   * A TreeSet, so it is sorted ascending. stopPhase is the current phase, and setStopPhase also
   * adds it here, while addPhase adds to the set only.
   */
  private Set<Integer> stopPhases;
  private int stopPhase;
  private int exonQuality;

  public TranscriptSequence(int start, int stop, String chromosome, int direction)
  {
    this.start = start;
    this.stop = stop;
    this.chromosome = chromosome;
    this.direction = direction;
    startCodons = new HashSet<Integer>();
    stopCodons = new HashSet<Integer>();
    stopPhases = new TreeSet<Integer>();
    exonQuality = 1;
  }

  public TranscriptSequence(TranscriptSequence other)
  {
    this(other.start, other.stop, other.chromosome, other.direction);
    // The copy fills new sets, so marking the copy leaves the original's sets alone.
    startCodons.addAll(other.startCodons);
    stopCodons.addAll(other.stopCodons);
    codonStart = other.codonStart;
    codonStop = other.codonStop;
    stopPhases.addAll(other.stopPhases);
    stopPhase = other.stopPhase;
    exonQuality = other.exonQuality;
  }

  public int getStart()
  {
    return start;
  }

  public int getStop()
  {
    return stop;
  }

  public String getChromosome()
  {
    return chromosome;
  }

  public int getDirection()
  {
    return direction;
  }

  public boolean isForward()
  {
    return direction != -1;
  }

  public String getDirectionStr()
  {
    return direction == 1 ? "+" : direction == -1 ? "-" : ".";
  }

  public Set<Integer> getStartCodons()
  {
    return startCodons;
  }

  public Set<Integer> getStopCodons()
  {
    return stopCodons;
  }

  public void addStartCodon(int startCodon)
  {
    startCodons.add(startCodon);
  }

  public void addStopCodon(int stopCodon)
  {
    stopCodons.add(stopCodon);
  }

  public boolean hasStart()
  {
    return !startCodons.isEmpty();
  }

  public boolean hasStop()
  {
    return !stopCodons.isEmpty();
  }

  public Integer getStartCodon()
  {
    return codonStart;
  }

  public void setCodonStart(Integer codonStart)
  {
    this.codonStart = codonStart;
  }

  public Integer getStopCodon()
  {
    return codonStop;
  }

  public void setCodonStop(Integer codonStop)
  {
    this.codonStop = codonStop;
  }

  public Set<Integer> getStopPhases()
  {
    return stopPhases;
  }

  public void addPhase(int phase)
  {
    stopPhases.add(phase);
  }

  public int getStopPhase()
  {
    return stopPhase;
  }

  public void setStopPhase(int stopPhase)
  {
    this.stopPhase = stopPhase;
    stopPhases.add(stopPhase);
  }

  public int getExonQuality()
  {
    return exonQuality;
  }

  public void setExonQuality(int exonQuality)
  {
    this.exonQuality = exonQuality;
  }

  /**
   * Adds this exon's start codons, stop codons and stop phases to the other exon.
   */
  public void updateExon(TranscriptSequence other)
  {
    // Merges the sets only; the other exon's chosen codons, current stop phase and quality stay as
    // they were.
    other.startCodons.addAll(startCodons);
    other.stopCodons.addAll(stopCodons);
    other.stopPhases.addAll(stopPhases);
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof TranscriptSequence))
    {
      return false;
    }
    TranscriptSequence other = (TranscriptSequence) o;
    return start == other.start && stop == other.stop && chromosome.equals(other.chromosome);
  }

  @Override
  public int hashCode()
  {
    return (chromosome.hashCode() * 31 + start) * 31 + stop;
  }

  @Override
  public String toString()
  {
    return chromosome + "\t" + start + "\t" + stop + "\t" + getDirectionStr() + "\t" + exonQuality;
  }
}
