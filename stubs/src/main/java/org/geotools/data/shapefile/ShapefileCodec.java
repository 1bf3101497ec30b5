package org.geotools.data.shapefile;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.Lineal;
import com.vividsolutions.jts.geom.Polygonal;
import com.vividsolutions.jts.geom.Puntal;

/**
 * Part of the shapefile stand-in: encodes and decodes the ESRI shapefile's main file (.shp), its
 * index (.shx) and its dBASE table (.dbf). Shapes are read in 2D, or 3D for the Z types, and
 * written in 2D: points, multipoints, polylines (read as MultiLineString) and polygons (read as
 * MultiPolygon; outer rings clockwise, holes counter-clockwise).
 */
final class ShapefileCodec {

    static final int NULL = 0, POINT = 1, POLYLINE = 3, POLYGON = 5, MULTIPOINT = 8;
    /**
     * Text in the dBASE table is always read and written as ISO-8859-1, so characters outside that
     * set are written as '?'. GeoTools' shapefile store also defaults to ISO-8859-1, but it
     * accepts another charset as a connection parameter, and this codec has no such option.
     */
    static final Charset DBF_CHARSET = StandardCharsets.ISO_8859_1;

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private ShapefileCodec() {
    }

    /** A dBASE field: name, type letter (C, N, F, L, D), length and decimal count. */
    static final class Field {
        final String name;
        final char type;
        final int length;
        final int decimals;

        Field(String name, char type, int length, int decimals) {
            this.name = name;
            this.type = type;
            this.length = length;
            this.decimals = decimals;
        }

        /** The Java class of the field's values. */
        Class<?> binding() {
            switch (type) {
                case 'C':
                    return String.class;
                case 'L':
                    return Boolean.class;
                case 'D':
                    return Date.class;
                default:
                    if (decimals > 0 || type == 'F') {
                        return Double.class;
                    }
                    return length < 10 ? Integer.class : Long.class;
            }
        }
    }

    // ---- .shp -------------------------------------------------------------------------------

    /** The shape type in a .shp header, reduced to its 2D kind. */
    static int readShapeType(byte[] shp) {
        return baseType(ByteBuffer.wrap(shp).order(ByteOrder.LITTLE_ENDIAN).getInt(32));
    }

    private static int baseType(int type) {
        return type == 0 ? NULL : type % 10;
    }

    /** The geometries of a .shp file, one per record (null for null shapes). */
    static List<Geometry> readShapes(byte[] shp) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(shp);
        if (shp.length < 100 || in.getInt(0) != 9994) {
            throw new IOException("Not a shapefile");
        }
        int end = Math.min(shp.length, in.getInt(24) * 2);
        List<Geometry> shapes = new ArrayList<Geometry>();
        int pos = 100;
        while (pos + 8 <= end) {
            in.order(ByteOrder.BIG_ENDIAN);
            int length = in.getInt(pos + 4) * 2;
            in.order(ByteOrder.LITTLE_ENDIAN);
            in.position(pos + 8);
            shapes.add(readShape(in));
            pos += 8 + length;
        }
        return shapes;
    }

    private static Geometry readShape(ByteBuffer in) {
        int fullType = in.getInt();
        int type = baseType(fullType);
        boolean hasZ = fullType >= 10 && fullType < 20;
        if (type == NULL) {
            return null;
        }
        if (type == POINT) {
            Coordinate c = new Coordinate(in.getDouble(), in.getDouble());
            if (hasZ) {
                c.z = in.getDouble();
            }
            return FACTORY.createPoint(c);
        }
        in.position(in.position() + 32);
        int numParts = type == MULTIPOINT ? 1 : in.getInt();
        int numPoints = in.getInt();
        int[] starts = new int[numParts + 1];
        for (int i = 0; i < numParts && type != MULTIPOINT; i++) {
            starts[i] = in.getInt();
        }
        starts[numParts] = numPoints;
        Coordinate[] points = new Coordinate[numPoints];
        for (int i = 0; i < numPoints; i++) {
            points[i] = new Coordinate(in.getDouble(), in.getDouble());
        }
        if (hasZ) {
            in.position(in.position() + 16);
            for (Coordinate c : points) {
                c.z = in.getDouble();
            }
        }
        if (type == MULTIPOINT) {
            return FACTORY.createMultiPoint(points);
        }
        List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
        for (int i = 0; i < numParts; i++) {
            Coordinate[] part = new Coordinate[starts[i + 1] - starts[i]];
            System.arraycopy(points, starts[i], part, 0, part.length);
            parts.add(part);
        }
        if (type == POLYLINE) {
            LineString[] lines = new LineString[parts.size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = FACTORY.createLineString(parts.get(i));
            }
            return FACTORY.createMultiLineString(lines);
        }
        return toMultiPolygon(parts);
    }

    /** Clockwise rings are shells; each counter-clockwise ring is a hole of the shell holding it. */
    private static MultiPolygon toMultiPolygon(List<Coordinate[]> rings) {
        List<LinearRing> shells = new ArrayList<LinearRing>();
        List<LinearRing> holes = new ArrayList<LinearRing>();
        for (Coordinate[] ring : rings) {
            LinearRing r = FACTORY.createLinearRing(ring);
            (CGAlgorithms.isCCW(ring) ? holes : shells).add(r);
        }
        if (shells.isEmpty()) {
            shells.addAll(holes);
            holes.clear();
        }
        List<List<LinearRing>> holesOfShell = new ArrayList<List<LinearRing>>();
        for (int i = 0; i < shells.size(); i++) {
            holesOfShell.add(new ArrayList<LinearRing>());
        }
        for (LinearRing hole : holes) {
            int owner = 0;
            for (int i = 0; i < shells.size(); i++) {
                if (FACTORY.createPolygon(shells.get(i), null).contains(hole.getStartPoint())) {
                    owner = i;
                    break;
                }
            }
            holesOfShell.get(owner).add(hole);
        }
        Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            polygons[i] = FACTORY.createPolygon(shells.get(i), holesOfShell.get(i).toArray(new LinearRing[0]));
        }
        return FACTORY.createMultiPolygon(polygons);
    }

    /** The shape type that holds geometries of that class. */
    static int shapeTypeOf(Class<?> binding) {
        if (Point.class.isAssignableFrom(binding)) {
            return POINT;
        }
        if (Puntal.class.isAssignableFrom(binding)) {
            return MULTIPOINT;
        }
        if (Lineal.class.isAssignableFrom(binding)) {
            return POLYLINE;
        }
        if (Polygonal.class.isAssignableFrom(binding)) {
            return POLYGON;
        }
        return NULL;
    }

    /** The class of geometries read from a shape type. */
    static Class<? extends Geometry> bindingOf(int shapeType) {
        switch (shapeType) {
            case POINT:
                return Point.class;
            case MULTIPOINT:
                return MultiPoint.class;
            case POLYLINE:
                return MultiLineString.class;
            case POLYGON:
                return MultiPolygon.class;
            default:
                return Geometry.class;
        }
    }

    /**
     * Encodes the geometries as a .shp file and its .shx index, both returned.
     */
    static byte[][] writeShapes(int shapeType, List<Geometry> shapes) {
        List<byte[]> records = new ArrayList<byte[]>();
        Envelope bounds = new Envelope();
        for (Geometry g : shapes) {
            records.add(encode(shapeType, g));
            if (g != null && !g.isEmpty()) {
                bounds.expandToInclude(g.getEnvelopeInternal());
            }
        }
        int shpLength = 100;
        for (byte[] r : records) {
            shpLength += 8 + r.length;
        }
        ByteBuffer shp = header(shpLength, shapeType, bounds);
        ByteBuffer shx = header(100 + 8 * records.size(), shapeType, bounds);
        int number = 1;
        for (byte[] r : records) {
            shx.order(ByteOrder.BIG_ENDIAN).putInt(shp.position() / 2).putInt(r.length / 2);
            shp.order(ByteOrder.BIG_ENDIAN).putInt(number++).putInt(r.length / 2);
            shp.put(r);
        }
        return new byte[][]{shp.array(), shx.array()};
    }

    private static ByteBuffer header(int length, int shapeType, Envelope bounds) {
        ByteBuffer out = ByteBuffer.allocate(length);
        out.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        out.putInt(length / 2);
        out.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
        if (!bounds.isNull()) {
            out.putDouble(bounds.getMinX()).putDouble(bounds.getMinY());
            out.putDouble(bounds.getMaxX()).putDouble(bounds.getMaxY());
        }
        out.position(100);
        return out;
    }

    private static byte[] encode(int shapeType, Geometry g) {
        if (g == null || g.isEmpty()) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL).array();
        }
        if (shapeType == POINT) {
            Coordinate c = g.getCoordinate();
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(POINT).putDouble(c.x).putDouble(c.y)
                    .array();
        }
        List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Geometry part = g.getGeometryN(i);
            if (shapeType == POLYGON) {
                Polygon polygon = (Polygon) part;
                parts.add(oriented(polygon.getExteriorRing().getCoordinates(), false));
                for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                    parts.add(oriented(polygon.getInteriorRingN(h).getCoordinates(), true));
                }
            } else {
                parts.add(part.getCoordinates());
            }
        }
        int numPoints = 0;
        for (Coordinate[] part : parts) {
            numPoints += part.length;
        }
        boolean multipoint = shapeType == MULTIPOINT;
        int size = 4 + 32 + 4 + (multipoint ? 0 : 4 + 4 * parts.size()) + 16 * numPoints;
        ByteBuffer out = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        Envelope e = g.getEnvelopeInternal();
        out.putInt(shapeType).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
        if (!multipoint) {
            out.putInt(parts.size());
        }
        out.putInt(numPoints);
        int start = 0;
        for (int i = 0; i < parts.size() && !multipoint; i++) {
            out.putInt(start);
            start += parts.get(i).length;
        }
        for (Coordinate[] part : parts) {
            for (Coordinate c : part) {
                out.putDouble(c.x).putDouble(c.y);
            }
        }
        return out.array();
    }

    private static Coordinate[] oriented(Coordinate[] ring, boolean counterClockwise) {
        if (CGAlgorithms.isCCW(ring) != counterClockwise) {
            ring = ring.clone();
            for (int i = 0, j = ring.length - 1; i < j; i++, j--) {
                Coordinate t = ring[i];
                ring[i] = ring[j];
                ring[j] = t;
            }
        }
        return ring;
    }

    // ---- .dbf -------------------------------------------------------------------------------

    /** The fields of a dBASE table. */
    static List<Field> readFields(byte[] dbf) {
        ByteBuffer in = ByteBuffer.wrap(dbf).order(ByteOrder.LITTLE_ENDIAN);
        int headerLength = in.getShort(8) & 0xffff;
        List<Field> fields = new ArrayList<Field>();
        for (int pos = 32; pos + 32 <= headerLength && dbf[pos] != 0x0d; pos += 32) {
            int nameLength = 0;
            while (nameLength < 11 && dbf[pos + nameLength] != 0) {
                nameLength++;
            }
            fields.add(new Field(new String(dbf, pos, nameLength, DBF_CHARSET).trim(), (char) dbf[pos + 11],
                    dbf[pos + 16] & 0xff, dbf[pos + 17] & 0xff));
        }
        return fields;
    }

    /** The records of a dBASE table, each the values of its fields (null where blank). */
    static List<Object[]> readRecords(byte[] dbf, List<Field> fields) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(dbf).order(ByteOrder.LITTLE_ENDIAN);
        int count = in.getInt(4);
        int headerLength = in.getShort(8) & 0xffff;
        int recordLength = in.getShort(10) & 0xffff;
        List<Object[]> records = new ArrayList<Object[]>();
        for (int r = 0; r < count; r++) {
            int pos = headerLength + r * recordLength;
            if (pos + recordLength > dbf.length) {
                throw new IOException("dBASE table ends early");
            }
            if (dbf[pos] == '*') {
                continue;
            }
            pos++;
            Object[] values = new Object[fields.size()];
            for (int f = 0; f < values.length; f++) {
                Field field = fields.get(f);
                values[f] = parse(field, new String(dbf, pos, field.length, DBF_CHARSET).trim());
                pos += field.length;
            }
            records.add(values);
        }
        return records;
    }

    private static Object parse(Field field, String text) {
        Class<?> binding = field.binding();
        if (binding == String.class) {
            return text;
        }
        if (text.isEmpty() || text.startsWith("*") || text.equals("?")) {
            return null;
        }
        try {
            if (binding == Boolean.class) {
                return "TtYy".indexOf(text.charAt(0)) >= 0;
            }
            if (binding == Date.class) {
                return new SimpleDateFormat("yyyyMMdd").parse(text);
            }
            if (binding == Integer.class) {
                return Integer.valueOf(text);
            }
            if (binding == Long.class) {
                return Long.valueOf(text);
            }
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        } catch (ParseException e) {
            return null;
        }
    }

    /** The dBASE field for attribute values of a class. */
    static Field fieldFor(String name, Class<?> binding, List<Object> values) {
        String fieldName = name.length() > 10 ? name.substring(0, 10) : name;
        if (Boolean.class.isAssignableFrom(binding)) {
            return new Field(fieldName, 'L', 1, 0);
        }
        if (Date.class.isAssignableFrom(binding)) {
            return new Field(fieldName, 'D', 8, 0);
        }
        if (Integer.class == binding || Short.class == binding || Byte.class == binding) {
            int length = 1;
            for (Object v : values) {
                length = Math.max(length, v == null ? 0 : v.toString().length());
            }
            return new Field(fieldName, 'N', Math.min(length, 9) < length ? 19 : length, 0);
        }
        if (Long.class == binding) {
            return new Field(fieldName, 'N', 19, 0);
        }
        if (Number.class.isAssignableFrom(binding)) {
            return new Field(fieldName, 'N', 33, 15);
        }
        int length = 1;
        for (Object v : values) {
            length = Math.max(length, v == null ? 0 : v.toString().getBytes(DBF_CHARSET).length);
        }
        return new Field(fieldName, 'C', Math.min(length, 254), 0);
    }

    /** Encodes a dBASE table of the fields and records. */
    static byte[] writeTable(List<Field> fields, List<Object[]> records) {
        int recordLength = 1;
        for (Field f : fields) {
            recordLength += f.length;
        }
        int headerLength = 32 + 32 * fields.size() + 1;
        ByteBuffer out = ByteBuffer.allocate(headerLength + recordLength * records.size() + 1)
                .order(ByteOrder.LITTLE_ENDIAN);
        Calendar now = Calendar.getInstance();
        out.put((byte) 3).put((byte) (now.get(Calendar.YEAR) - 1900)).put((byte) (now.get(Calendar.MONTH) + 1))
                .put((byte) now.get(Calendar.DAY_OF_MONTH));
        out.putInt(records.size()).putShort((short) headerLength).putShort((short) recordLength);
        out.position(32);
        for (Field f : fields) {
            byte[] name = f.name.getBytes(DBF_CHARSET);
            int start = out.position();
            out.put(name, 0, Math.min(name.length, 10));
            out.position(start + 11);
            out.put((byte) f.type).position(start + 16);
            out.put((byte) f.length).put((byte) f.decimals).position(start + 32);
        }
        out.put((byte) 0x0d);
        for (Object[] record : records) {
            out.put((byte) ' ');
            for (int i = 0; i < fields.size(); i++) {
                out.put(format(fields.get(i), record[i]));
            }
        }
        out.put((byte) 0x1a);
        return out.array();
    }

    private static byte[] format(Field field, Object value) {
        String text;
        if (value == null) {
            text = "";
        } else if (field.type == 'L') {
            text = Boolean.TRUE.equals(value) ? "T" : "F";
        } else if (field.type == 'D') {
            text = new SimpleDateFormat("yyyyMMdd").format((Date) value);
        } else if (field.type == 'N' && field.decimals > 0) {
            text = String.format(java.util.Locale.ROOT, "%." + field.decimals + "f", ((Number) value).doubleValue());
        } else {
            text = value.toString();
        }
        byte[] bytes = new byte[field.length];
        java.util.Arrays.fill(bytes, (byte) ' ');
        byte[] t = text.getBytes(DBF_CHARSET);
        int n = Math.min(t.length, bytes.length);
        // Numbers are right-aligned, text left-aligned.
        System.arraycopy(t, 0, bytes, field.type == 'N' ? bytes.length - n : 0, n);
        return bytes;
    }
}
