/*
 * Checks the static LWi18nSupport.i18n_str lookup: an entry stored under the key's hash wins over
 * one under the literal key, parameters are formatted into the text, a missing key comes back
 * unchanged and null gives "NULL".
 */
package org.esa.leoworks.ldat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LWi18nSupportTest {

    @Test
    public void entryUnderTheHashWinsOverTheLiteralKey() {
        assertEquals("hashed text", LWi18nSupport.i18n_str("test.hashed.key"));
    }

    @Test
    public void paramsAreFormattedIntoTheText() {
        assertEquals("Hello you, you have 3 bands", LWi18nSupport.i18n_str("test.greeting", "you", 3));
    }

    @Test
    public void missingKeyComesBackUnchangedAndNullGivesNULL() {
        assertEquals("no.such.key", LWi18nSupport.i18n_str("no.such.key"));
        assertEquals("NULL", LWi18nSupport.i18n_str(null));
    }

    @Test
    public void bundleOfTheProgramIsRead() {
        // An empty parameter array still reads the text from the program's own bundle.
        assertEquals("Help", LWi18nSupport.i18n_str("helpMenutext", new Object[0]));
    }
}
