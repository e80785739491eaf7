/*
 * Predicate matching reactions that carry a tag equal to the filter, ignoring case by lower-casing
 * under Locale.US.
 */
package com.beldetia.reactor.webservice.library;

import com.beldetia.reactor.webservice.library.api.Reaction;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Locale;

/**
 * Filters {@link Reaction}s by tag.
 * 
 */
class ReactionTagFilter implements Predicate<Reaction> {

  private final String transformedTagFilter;

  ReactionTagFilter(final String tag) {
    this.transformedTagFilter = tag == null ? "" : tag.toLowerCase(Locale.US);
  }

  @Override
  public boolean apply(final Reaction reaction) {
    // A null or empty filter matches nothing, so ReactionLibraryBase's OR of name and tag filters
    // then depends on the name alone.
    if ("".equals(transformedTagFilter)) {
      return false;
    }
    // Lower-cases every tag into a set first. Unlike the name filter, the match is whole-tag
    // equality, so "oxid" does not match tag "Oxidation" but "oxidation" does.
    ImmutableSet<String> transformed = ImmutableSet
        .copyOf(
          Iterables.transform(
              reaction.getTags(),
              new Function<String, String>() {
                @Override
                public String apply(final String input) {
                  return input.toLowerCase(Locale.US);
                }
              }
          )
        );
    for (String transformedTag : transformed) {
      if (transformedTag.equals(transformedTagFilter)) {
        return true;
      }
    }
    return false;
  }

}
