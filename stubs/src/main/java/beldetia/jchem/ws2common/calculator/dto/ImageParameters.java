/* Stand-in for the host platform's image parameters (image type and size) of an image link. */
package beldetia.jchem.ws2common.calculator.dto;

public class ImageParameters {

    private String type;
    private Integer width;
    private Integer height;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
