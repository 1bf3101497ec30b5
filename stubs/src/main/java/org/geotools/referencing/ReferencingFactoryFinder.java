/*
 * Each call builds a new one-factory set titled "EPSG". Each code request rereads the classpath
 * table and takes every name between a leading < and the first >. A missing table becomes a
 * FactoryException.
 */
package org.geotools.referencing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.opengis.metadata.citation.Citation;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CRSAuthorityFactory;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' lookup of referencing factories: one EPSG factory, whose codes are those
 * proj4j's EPSG table holds and whose systems {@link CRS#decode} makes.
 */
public final class ReferencingFactoryFinder {

    private ReferencingFactoryFinder() {
    }

    /** @param hints ignored here */
    public static Set<CRSAuthorityFactory> getCRSAuthorityFactories(Map<?, ?> hints) {
        return Collections.<CRSAuthorityFactory>singleton(new CRSAuthorityFactory() {
            public Citation getAuthority() {
                return () -> "EPSG";
            }

            public Set<String> getAuthorityCodes(Class<?> type) throws FactoryException {
                Set<String> codes = new LinkedHashSet<String>();
                try (BufferedReader table = new BufferedReader(new InputStreamReader(
                        CRS.class.getResourceAsStream("/proj4/nad/epsg"), StandardCharsets.ISO_8859_1))) {
                    for (String line = table.readLine(); line != null; line = table.readLine()) {
                        if (line.startsWith("<") && line.indexOf('>') > 1) {
                            codes.add("EPSG:" + line.substring(1, line.indexOf('>')));
                        }
                    }
                } catch (IOException | NullPointerException e) {
                    throw new FactoryException("No EPSG table: " + e);
                }
                return codes;
            }

            public CoordinateReferenceSystem createObject(String code) throws FactoryException {
                return CRS.decode(code, true);
            }
        });
    }
}
