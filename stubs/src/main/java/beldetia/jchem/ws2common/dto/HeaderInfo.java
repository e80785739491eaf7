/* Stand-in for the host platform's HeaderInfo: describes one column (a stored property or a
 * calculated field): its name, type, source and, for stored ones, storage type and longest value. */
package beldetia.jchem.ws2common.dto;

import beldetia.jchem.ws2common.importer.PropertyDbType;

public class HeaderInfo {

    private String name;
    private final FieldType type;
    private final FieldSource source;
    private PropertyDbType dbType;
    private int maxLength;

    public HeaderInfo(FieldType type, FieldSource source) {
        this.type = type;
        this.source = source;
    }

    public HeaderInfo(String name, FieldType type, PropertyDbType dbType, int maxLength) {
        this(type, FieldSource.DATABASE);
        this.name = name;
        this.dbType = dbType;
        this.maxLength = maxLength;
    }

    public String getName() {
        return name;
    }

    public FieldType getType() {
        return type;
    }

    public PropertyDbType getDbType() {
        return dbType;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
