/*
 * Looks up translated strings for a message key in the "org.esa.leoworks.leoworks" resource
 * bundle, and can record unknown keys into a properties file. The first i18n_str call loads every
 * bundle entry into the static map. Each later lookup first tries the key's CRC32 hex digest and
 * then the literal key. When commit is true, commit adds the key to that same map and rewrites the
 * whole file under the user's home directory.
 */
package org.esa.leoworks.ldat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.CRC32;

public class LWi18nSupport {
    private static String localLang = "en";

    private static Locale loc = null;
    private static ResourceBundle bundle = null;
    private static String bundlePackage = "org.esa.leoworks";
    private static String bundleName = "leoworks";

    private static HashMap<String, String> map;
    /**
     * When true, every lookup is routed through commit, which records keys the map does not yet
     * hold.
     */
    private static Boolean commit = false;

    /**
     * Loads the bundle lazily on the first call, using the "en" locale, and copies its entries
     * into map so commit can add keys later.
     */
    public static String i18n_str(String key, Object... params) {
        if(bundle == null) {
            loc = new Locale(localLang);
            bundle = ResourceBundle.getBundle(bundlePackage+"."+bundleName, loc);
            map = new HashMap<String, String>();

            Enumeration<String> keys = bundle.getKeys();

            while (keys.hasMoreElements()) {
                String eKey = keys.nextElement();
                map.put(eKey, bundle.getString(eKey));
            }
        }

        String value;
        CRC32 x = new CRC32();

        if(key == null)
            return "NULL";

        // getBytes uses the platform default charset, so the digest of a non-ASCII key depends on
        // that charset.
        x.update(key.getBytes());

        // toHexString drops leading zeros, so a bundle entry keyed by a digest must be written
        // without them.
        String hashKey = Long.toHexString(x.getValue());
        if(map.containsKey(hashKey)) {
            key = hashKey;
        }

        value = map.get(key);

        // With parameters, a missing value becomes "" and is formatted, so it is never reported as
        // missing below.
        if(params.length > 0) {
            if(value == null)
                value = "";

            // format message if params are specified
            value = MessageFormat.format(value, params);
        }

        if(commit) {
            value = commit(bundleName, loc, key, value);
        }

        // Without parameters, a missing entry logs an error and returns the key itself, which is
        // the hash key if one matched.
        if(value == null) {
            System.err.println("[ERROR] Language Key/HashKey missing ("+hashKey+"="+key+")");
            value = key;
        }

        return value;
    }

    public static String commit(String bundleName, Locale loc, String key, String value) {
        // The file name joins the bundle name and the locale, for example leoworks_en.properties
        // in the home directory.
        String bundleFileName = System.getProperty("user.home") +"/"+ bundleName + "_" + loc + ".properties";
        System.out.print("commiting `" + key + "` ... ");

        if(key == null) {
            System.out.println("[FAILED]");
            return null;
        }

        CRC32 x = new CRC32();
        x.update(key.getBytes());

        String hashKey = Long.toHexString(x.getValue());
        System.out.print(" with hash '" + hashKey + "'...");

        // A new key is stored as the value of its hash, so later lookups resolve it through the
        // hash path.
        if(! map.containsKey(key) && ! map.containsKey(hashKey)) {
            map.put(hashKey, key);
        } else {
            if (map.containsKey(key)) {
                value = map.get(key);
            } else if (map.containsKey(hashKey)) {
                value = map.get(hashKey);
            }

            // An entry that already exists returns its stored value, and the file is not
            // rewritten.
            System.out.println("(" + value + ")...[PRESENT]");
            return value;
        }

        try {
            Writer output = null;
            String text = "#LW Generator \n";

            // The file is rebuilt from the entire map, bundle entries included, with each entry
            // written as key=value.
            Set           set = map.entrySet();
            Iterator      i = set.iterator();

            while(i.hasNext()) {
               Map.Entry me = (Map.Entry)i.next();
               text += "\n" + me.getKey() + "=" + me.getValue() + "";
            }

            File file = new File(bundleFileName);
            output = new BufferedWriter(new FileWriter(file));
            output.write(text);
            output.close();
            System.out.println("(" + key + ")...[ OK ]");

            // After a successful write, the key is returned so the caller shows it as the text.
            return key;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
}
