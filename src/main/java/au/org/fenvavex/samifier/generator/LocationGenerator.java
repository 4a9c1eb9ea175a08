/*
 * Interface with one method that returns a list of ProteinLocation and may throw
 * LocationGeneratorException.
 */
package au.org.fenvavex.samifier.generator;

import au.org.fenvavex.samifier.domain.ProteinLocation;

import java.util.List;

public interface LocationGenerator
{
  List<ProteinLocation> generateLocations()
  throws LocationGeneratorException;
}
