package org.opengis.referencing.crs;

import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.AuthorityFactory;

/**
 * Stand-in for GeoAPI's factory of reference systems known by an authority's codes.
 */
public interface CRSAuthorityFactory extends AuthorityFactory {

    Citation getAuthority();
}
