package au.org.fenvavex.samifier.filter;

import au.org.fenvavex.samifier.domain.PeptideSearchResult;

/**
 * A PeptideSearchResultFilter filters the peptide search results according to
 * certain criteria.
 */
public interface PeptideSearchResultFilter
{

  /**
   * Returns true if the filter accepts the given PeptideSearchResult.
   *
   * @param result
   * @return true or false
   */
  public boolean accepts(PeptideSearchResult result);
}
