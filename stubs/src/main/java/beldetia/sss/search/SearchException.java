/* Stand-in for the toolkit's SearchException: a substructure search that cannot be run. */
package beldetia.sss.search;

public class SearchException extends Exception {
    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }
}
