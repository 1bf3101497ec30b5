package org.esa.beam.framework.datamodel;

import java.awt.image.DataBuffer;

/**
 * Stand-in for the framework's raster data types, and raster data: a row-by-row array of values.
 */
public final class ProductData {

    public static final int TYPE_INT8 = 1;
    public static final int TYPE_UINT8 = 2;
    public static final int TYPE_INT16 = 3;
    public static final int TYPE_UINT16 = 4;
    public static final int TYPE_INT32 = 5;
    public static final int TYPE_UINT32 = 6;
    public static final int TYPE_FLOAT32 = 7;
    public static final int TYPE_FLOAT64 = 8;

    private static final String[] TYPE_NAMES = {
            null, "int8", "uint8", "int16", "uint16", "int32", "uint32", "float32", "float64"};

    private final int[] elems;

    private ProductData(int[] elems) {
        this.elems = elems;
    }

    /** Raster data holding these values, row by row. */
    public static ProductData createInstance(int[] elems) {
        return new ProductData(elems);
    }

    /** The value at an index of the row-by-row array. */
    public double getElemDoubleAt(int index) {
        return elems[index];
    }

    /** The name of a data type, e.g. "uint8". */
    public static String getTypeString(int type) {
        return TYPE_NAMES[type];
    }

    /** The data type of a name given by getTypeString, or -1. */
    public static int getType(String typeString) {
        for (int type = 1; type < TYPE_NAMES.length; type++) {
            if (TYPE_NAMES[type].equals(typeString)) {
                return type;
            }
        }
        return -1;
    }

    /**
     * The least value a histogram of the type shows: the type's own for 8-bit types, else the
     * given statistical minimum.
     */
    public static double getDefaultMin(int type, double statMin) {
        return type == TYPE_INT8 ? Byte.MIN_VALUE : type == TYPE_UINT8 ? 0 : statMin;
    }

    /**
     * The greatest value a histogram of the type shows: the type's own for 8-bit types, else the
     * given statistical maximum.
     */
    public static double getDefaultMax(int type, double statMax) {
        return type == TYPE_INT8 ? Byte.MAX_VALUE : type == TYPE_UINT8 ? 255 : statMax;
    }

    /** The AWT buffer type that holds values of a data type. */
    public static int getDataBufferType(int type) {
        switch (type) {
            case TYPE_INT8:
            case TYPE_INT16:
                return DataBuffer.TYPE_SHORT;
            case TYPE_UINT8:
                return DataBuffer.TYPE_BYTE;
            case TYPE_UINT16:
                return DataBuffer.TYPE_USHORT;
            case TYPE_INT32:
                return DataBuffer.TYPE_INT;
            case TYPE_FLOAT32:
                return DataBuffer.TYPE_FLOAT;
            default:
                return DataBuffer.TYPE_DOUBLE;
        }
    }

    /** The data type that holds the values of an AWT buffer type. */
    public static int getProductDataType(int dataBufferType) {
        switch (dataBufferType) {
            case DataBuffer.TYPE_BYTE:
                return TYPE_UINT8;
            case DataBuffer.TYPE_SHORT:
                return TYPE_INT16;
            case DataBuffer.TYPE_USHORT:
                return TYPE_UINT16;
            case DataBuffer.TYPE_INT:
                return TYPE_INT32;
            case DataBuffer.TYPE_FLOAT:
                return TYPE_FLOAT32;
            default:
                return TYPE_FLOAT64;
        }
    }
}
