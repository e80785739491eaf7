/*
 * Holds client choices for a reaction analysis preview: image parameters, separate display options
 * for the preview structures and for the reaction, and a result limit. Gson reads the two display
 * options from hyphenated JSON keys.
 */
package com.beldetia.reactor.webservice.dto;

import beldetia.jchem.ws2common.calculator.dto.ImageParameters;
import beldetia.jchem.ws2common.dto.DisplayOptions;

import com.google.gson.annotations.SerializedName;

/**
 * Data transfer object used to transmit user input for image parameters and output limit
 * for reaction analysis.
 */
public final class PreviewOutputConfig {
    private ImageParameters imageParameters;

    /**
     * The JSON key is "preview-display", not the field name. Likewise, reactionDisplay below is
     * read from "reaction-display".
     */
    @SerializedName("preview-display")
    private DisplayOptions previewDisplay;

    @SerializedName("reaction-display")
    private DisplayOptions reactionDisplay;

    /**
     * Defaults to 5 when the JSON omits "limit", because the field initializer runs in the
     * implicit no-argument constructor.
     */
    private int limit = 5;

    public ImageParameters getImageParameters() {
        return imageParameters;
    }

    public void setImageParameters(ImageParameters imageParameters) {
        this.imageParameters = imageParameters;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public DisplayOptions getPreviewDisplay() {
        return previewDisplay;
    }

    public void setPreviewDisplay(DisplayOptions previewDisplay) {
        this.previewDisplay = previewDisplay;
    }

    public DisplayOptions getReactionDisplay() {
        return reactionDisplay;
    }

    public void setReactionDisplay(DisplayOptions reactionDisplay) {
        this.reactionDisplay = reactionDisplay;
    }
}
