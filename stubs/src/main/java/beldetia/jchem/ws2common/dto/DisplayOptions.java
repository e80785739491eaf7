/* Stand-in for the host platform's display options: a view (its default fields) plus included fields. */
package beldetia.jchem.ws2common.dto;

import com.google.common.collect.Lists;

import java.util.List;

public class DisplayOptions {

    private String view;
    private List<String> include = Lists.newArrayList();

    public String getView() {
        return view;
    }

    public void setView(String view) {
        this.view = view;
    }

    public List<String> getInclude() {
        if (include == null) {
            include = Lists.newArrayList();
        }
        return include;
    }
}
