/*
 * Holds one flag, whether the built-in reaction library is wanted, which defaults to true.
 */
package com.beldetia.reactor.webservice.library;

public class LibraryConfig {

    private boolean needBuiltInLibrary;

    public LibraryConfig() {
        this.needBuiltInLibrary = true;
    }

    public boolean isNeedBuiltInLibrary() {
        return needBuiltInLibrary;
    }

    public void setNeedBuiltInLibrary(boolean needBuiltInLibrary) {
        this.needBuiltInLibrary = needBuiltInLibrary;
    }




}
