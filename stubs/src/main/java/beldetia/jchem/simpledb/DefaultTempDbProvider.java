/* Stand-in for the host platform's DefaultTempDbProvider: the databases used for temporary tables. */
package beldetia.jchem.simpledb;

import beldetia.jchem.simpledb.v2.DatabaseProvider;

public class DefaultTempDbProvider {

    private final DatabaseProvider tempDb;

    public DefaultTempDbProvider(DatabaseProvider tempDb) {
        this.tempDb = tempDb;
    }

    public DatabaseProvider getDefaultTempDb() {
        return tempDb;
    }
}
