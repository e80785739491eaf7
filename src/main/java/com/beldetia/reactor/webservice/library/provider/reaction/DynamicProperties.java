package com.beldetia.reactor.webservice.library.provider.reaction;

/**
 * Something whose properties are read one by one, each as a {@link PropertyValue}.
 */
public interface DynamicProperties<P> {

    PropertyValue get(P property);
}
