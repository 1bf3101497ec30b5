package org.opengis.referencing;

import java.util.Set;

import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoAPI's factory of referencing objects known by authority codes.
 */
public interface AuthorityFactory {

    /** The codes, such as "EPSG:4326", of the objects of the type the factory makes. */
    Set<String> getAuthorityCodes(Class<?> type) throws FactoryException;

    CoordinateReferenceSystem createObject(String code) throws FactoryException;
}
