/* Stand-in for the host platform's PagingRequest: a page number (from 0) and a page size. */
package beldetia.jchem.ws2common.dto;

public class PagingRequest {

    private final int page;
    private final int size;

    public PagingRequest(int page, int size) {
        this.page = page;
        this.size = size;
    }

    public int getPage() {
        return page;
    }

    public int getSize() {
        return size;
    }
}
