/* Stand-in for the host platform's PropertyType: storage type, display type and longest value of a property. */
package beldetia.jchem.ws2common.importer;

public class PropertyType {

    private final PropertyDbType dbType;
    private final PropertyDisplayType displayType;
    private final int maxLength;

    public PropertyType(PropertyDbType dbType, PropertyDisplayType displayType, int maxLength) {
        this.dbType = dbType;
        this.displayType = displayType;
        this.maxLength = maxLength;
    }

    public PropertyDbType getDbType() {
        return dbType;
    }

    public PropertyDisplayType getDisplayType() {
        return displayType;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
