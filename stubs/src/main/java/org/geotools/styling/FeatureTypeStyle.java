package org.geotools.styling;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for GeoTools' feature type style: the rules drawing the features of a type.
 */
public class FeatureTypeStyle {

    private final List<Rule> rules = new ArrayList<Rule>();

    public void setRules(Rule[] newRules) {
        rules.clear();
        rules.addAll(Arrays.asList(newRules));
    }

    public List<Rule> rules() {
        return rules;
    }
}
