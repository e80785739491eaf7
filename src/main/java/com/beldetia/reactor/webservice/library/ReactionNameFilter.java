/*
 * Predicate matching reactions whose name contains the filter text, compared after lower-casing
 * both under Locale.US.
 */
package com.beldetia.reactor.webservice.library;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.google.common.base.Predicate;

import java.util.Locale;

/**
 * Filters {@link Reaction}s by name.
 * 
 */
class ReactionNameFilter implements Predicate<Reaction> {

  private final String transformedNameFilter;

  ReactionNameFilter(final String name) {
    this.transformedNameFilter = name == null ? "" : name.toLowerCase(Locale.US);
  }

  @Override
  public boolean apply(final Reaction reaction) {
    // A null or empty filter matches nothing, as does a reaction without a name; filter "ox"
    // matches "Oxidation".
    if ("".equals(transformedNameFilter)) {
      return false;
    }
    if (reaction.getName() == null) {
      return false;
    }
    return reaction.getName().toLowerCase(Locale.US).contains(transformedNameFilter);
  }
}
