/* Stand-in for the toolkit's aromatization methods of a searcher. */
package com.beldetia.search;

public enum AromatizationMethod {
    GENERAL
}
