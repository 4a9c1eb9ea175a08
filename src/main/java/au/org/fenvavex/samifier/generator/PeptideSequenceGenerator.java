/*
 * Interface that turns a PeptideSearchResult into a PeptideSequence, reporting failure as
 * PeptideSequenceGeneratorException, and that also exposes a FastaParser.
 */
package au.org.fenvavex.samifier.generator;

import au.org.fenvavex.samifier.domain.PeptideSearchResult;
import au.org.fenvavex.samifier.domain.PeptideSequence;
import au.org.fenvavex.samifier.parser.FastaParser;

public interface PeptideSequenceGenerator
{
  PeptideSequence getPeptideSequence(PeptideSearchResult searchResult)
  throws PeptideSequenceGeneratorException;

  FastaParser getFastaParser();
}
