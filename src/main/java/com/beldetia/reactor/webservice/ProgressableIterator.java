/*
 * Wraps a plain molecule iterator so callers can ask how far iteration has gone. next() counts the
 * items it returns, and estimateProgress() turns that count into a fraction of the expected total,
 * refined by a nested iterator's own progress for the current item when one is given.
 */
package com.beldetia.reactor.webservice;

import beldetia.struc.Molecule;
import beldetia.util.iterator.MoleculeIterator;

import java.util.Iterator;

class ProgressableIterator implements MoleculeIterator {

    private final Iterator<Molecule> wrappedIterator;
    private final double countAll;
    private final MoleculeIterator subIterator;
    /**
     * Count of items returned by next() so far; the item being processed is taken to lie between
     * currentPosition - 1 and currentPosition.
     */
    private double currentPosition = 0d;

    ProgressableIterator(Iterator<Molecule> wrappedIterator, int countAll, MoleculeIterator subIterator) {
        this.wrappedIterator = wrappedIterator;
        this.countAll = countAll;
        this.subIterator = subIterator;
    }


    @Override
    public void remove() {
        wrappedIterator.remove();
    }

    @Override
    public double estimateProgress() {
        double lowEstimate = Math.max(0d, currentPosition - 1d);
        double highEstimate = currentPosition;
        double interpolationPercent = 0.6d; // assumed progress within the current item when no sub-iterator reports it
        if (subIterator != null) {
            interpolationPercent = subIterator.estimateProgress();
        }

        // Interpolates inside the current item, then divides by the total; e.g. after 3 of 10
        // items with no sub-iterator, (2 + 0.6 * 1) / 10 = 0.26. A countAll of zero gives NaN or
        // infinity from double division, not an exception.
        return (lowEstimate + interpolationPercent * (highEstimate - lowEstimate)) / countAll;
    }

    @Deprecated
    public Throwable getThrowable() {
        return null;
    }

    @Override
    public boolean hasNext() {
        return wrappedIterator.hasNext();
    }

    @Override
    public Molecule next() {
        Molecule next = wrappedIterator.next();
        currentPosition++;
        return next;
    }
}
