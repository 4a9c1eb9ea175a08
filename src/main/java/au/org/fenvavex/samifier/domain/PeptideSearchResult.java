package au.org.fenvavex.samifier.domain;

/**
 * A peptide search result, named by PeptideSearchResultFilter.
 */
public class PeptideSearchResult
{
}
