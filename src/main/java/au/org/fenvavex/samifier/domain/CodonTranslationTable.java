/*
 * Builds a codon-to-amino-acid map from a text table and answers three lookups on it: the amino
 * acid, and whether a codon is a start (M) or a stop (*). Only parseTableFile fills the map, and
 * the lookups never change it.
 */
package au.org.fenvavex.samifier.domain;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each codon to its one-letter amino acid, "*" for a stop codon.
 */
public class CodonTranslationTable
{
  /**
   * Keys are upper case and lookups don't change case, so "atg" is never found.
   */
  private Map<String, String> aminoAcids = new HashMap<String, String>();

  /**
   * Reads one codon a line, the codon then its amino acid with white space between; blank lines
   * are skipped.
   */
  public static CodonTranslationTable parseTableFile(File tableFile)
  throws IOException, TranslationTableParsingException
  {
    CodonTranslationTable table = new CodonTranslationTable();
    for (String line : Files.readAllLines(tableFile.toPath(), StandardCharsets.UTF_8))
    {
      if (line.trim().isEmpty())
      {
        continue;
      }
      String[] columns = line.trim().split("\\s+");
      if (columns.length != 2 || !columns[0].matches("[ACGTacgt]{3}") || columns[1].length() != 1)
      {
        throw new TranslationTableParsingException("Invalid translation table line: " + line);
      }
      // E.g. "atg M" is stored under ATG, and a codon given twice keeps the letter from its last
      // line.
      table.aminoAcids.put(columns[0].toUpperCase(), columns[1]);
    }
    return table;
  }

  public String toAminoAcid(String codon)
  throws UnknownCodonException
  {
    String aminoAcid = aminoAcids.get(codon);
    if (aminoAcid == null)
    {
      throw new UnknownCodonException("Unknown codon: " + codon);
    }
    return aminoAcid;
  }

  public boolean isStartCodon(String codon)
  {
    // A codon that isn't in the table gives false here, where toAminoAcid would throw.
    return "M".equals(aminoAcids.get(codon));
  }

  public boolean isStopCodon(String codon)
  {
    return "*".equals(aminoAcids.get(codon));
  }
}
