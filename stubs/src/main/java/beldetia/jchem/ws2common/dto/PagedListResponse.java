/* Stand-in for the host platform's PagedListResponse: one page of a result and the total count. */
package beldetia.jchem.ws2common.dto;

import java.util.List;

public class PagedListResponse<T> {

    private final List<T> page;
    private final int total;

    public PagedListResponse(List<T> page, int total) {
        this.page = page;
        this.total = total;
    }

    public List<T> getPage() {
        return page;
    }
}
