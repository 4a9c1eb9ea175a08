/*
 * Loads one chromosome from <directory>/<chromosome>.fa, trimming and upper-casing each non-header
 * line and joining them, so a file with several records gives them all joined. Callers read
 * 1-based coordinate p at index p - 1.
 */
package au.org.fenvavex.samifier.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads chromosomes from a genome folder that holds one FASTA file, named
 * &lt;chromosome&gt;.fa, a chromosome.
 */
public class FastaParser
{
  private File genomeDirectory;

  public FastaParser(File genomeDirectory)
  {
    this.genomeDirectory = genomeDirectory;
  }

  /**
   * The chromosome's bases in upper case, header lines skipped.
   */
  public StringBuilder getChromosomeSequence(String chromosome)
  throws IOException
  {
    StringBuilder sequence = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new FileReader(new File(genomeDirectory, chromosome + ".fa"))))
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        if (!line.startsWith(">"))
        {
          sequence.append(line.trim().toUpperCase());
        }
      }
    }
    return sequence;
  }
}
