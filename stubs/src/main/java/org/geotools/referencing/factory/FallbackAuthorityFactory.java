package org.geotools.referencing.factory;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.opengis.referencing.AuthorityFactory;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * Stand-in for GeoTools' chain of authority factories: each request goes to the factories in
 * turn until one answers.
 */
public final class FallbackAuthorityFactory {

    private FallbackAuthorityFactory() {
    }

    /** One factory asking the given ones in turn; the codes are those of all of them. */
    public static AuthorityFactory create(Class<?> type, final Collection<? extends AuthorityFactory> factories) {
        return new AuthorityFactory() {
            public Set<String> getAuthorityCodes(Class<?> objectType) throws FactoryException {
                Set<String> codes = new LinkedHashSet<String>();
                for (AuthorityFactory factory : factories) {
                    codes.addAll(factory.getAuthorityCodes(objectType));
                }
                return codes;
            }

            public CoordinateReferenceSystem createObject(String code) throws FactoryException {
                FactoryException failure = new FactoryException("No factory for " + code);
                for (AuthorityFactory factory : factories) {
                    try {
                        return factory.createObject(code);
                    } catch (FactoryException e) {
                        failure = e;
                    }
                }
                throw failure;
            }
        };
    }
}
