package com.beldetia.reactor.webservice.library;

import com.beldetia.reactor.webservice.library.provider.BuiltInReactionLibraryProvider;

/**
 * Configuration of the default reaction library service.
 * 
 */
public class DefaultReactionLibraryServiceConfig {

  /**
   * By default the built-in library is included, at VERSION_2_0.
   */
  private boolean needBuiltInLibrary = true;
  
  private BuiltInReactionLibraryProvider.Version version = BuiltInReactionLibraryProvider.Version.VERSION_2_0;
  
  /**
   * Checks if we need the built-in library included.
   * @return <code>true</code> if we need the built-in library included, <code>false</code>
   *                           otherwise.
   */
  public boolean isNeedBuiltInLibrary() {
    return this.needBuiltInLibrary;
  }

  /**
   * Sets if we need the built-in library included.
   * @param needBuiltInLibrary if we need the built-in library included.
   */
  public void setNeedBuiltInLibrary(boolean needBuiltInLibrary) {
    // When false, the service lists only user reactions and the version is ignored.
    this.needBuiltInLibrary = needBuiltInLibrary;
  }

  /**
   * Gets the version of the built-in library to include.
   * @return Version of the built-in library to include. Default:
   *         {@link BuiltInReactionLibraryProvider.Version#VERSION_2_0}.
   */
  public BuiltInReactionLibraryProvider.Version getVersion() {
    return version;
  }

  /**
   * Sets the version of the built-in library to include.
   * @param version Version of the built-in library to include.
   */
  public void setVersion(BuiltInReactionLibraryProvider.Version version) {
    // Stored as given, including null. It is read only when the built-in library is included.
    this.version = version;
  }
}
