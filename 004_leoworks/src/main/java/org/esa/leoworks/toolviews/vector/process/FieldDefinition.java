/*
 * Holds a field's name and type as plain strings; the no-argument constructor starts both as empty
 * strings rather than null.
 */
package org.esa.leoworks.toolviews.vector.process;

public class FieldDefinition {

    private String fieldName;
    private String fieldType;


    public FieldDefinition() {
        fieldName = "";
        fieldType = "";
    }

    /**
     * Stores the given values as passed, including null.
     */
    public FieldDefinition(String _fieldName, String _fieldType) {
        fieldName = _fieldName;
        fieldType = _fieldType;
    }


    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String _fieldName) {
        fieldName = _fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String _fieldType) {
        fieldType = _fieldType;
    }

}
