/*
 * Keeps a Spring-managed commons-pool GenericObjectPool of ConcurrentReactorProcessor objects.
 * afterPropertiesSet creates the pool with maxSize active objects, blocking when exhausted with a
 * negative wait (no time limit); destroy closes it. prepareWith borrows a processor, configures it
 * and returns a PooledInstance. Its close invalidates the processor rather than returning it, so
 * each processor serves one enumeration, is destroyed through cleanup, and the next borrow creates
 * a new one.
 */
package com.beldetia.reactor.webservice;

import beldetia.jchem.ws2base.util.pool.PooledInstance;
import beldetia.reaction.ConcurrentReactorProcessor;
import beldetia.reaction.Reactor;
import beldetia.util.iterator.MoleculeIterator;

import com.beldetia.connect.common.util.ExceptionHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class ConcurrentReactorPool implements InitializingBean, DisposableBean {

    /**
     * Read only when afterPropertiesSet builds the pool, so a later setMaxSize does not resize an
     * existing pool.
     */
    private int maxSize = 5;
    private ObjectPool<ConcurrentReactorProcessor> concurrentReactorPool;

    private ConcurrentReactorPool() {

    }

    /**
     * Builds the pool immediately; a failure surfaces as an unchecked exception.
     */
    public ConcurrentReactorPool(int maxSize) {
        setMaxSize(maxSize);
        try {
            afterPropertiesSet();
        } catch (Exception e) {
            throw ExceptionHandler.asIllegalState(e);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        concurrentReactorPool = new GenericObjectPool<>(new BasePoolableObjectFactory<ConcurrentReactorProcessor>() {
            @Override
            public ConcurrentReactorProcessor makeObject() throws Exception {
                return new ConcurrentReactorProcessor();
            }

            @Override
            public void destroyObject(ConcurrentReactorProcessor reactor) throws Exception {
                // Destroyed processors, including those invalidated on close, are cleaned up here.
                reactor.cleanup(0);
            }
        }, maxSize, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, -1);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public PooledInstance<ConcurrentReactorProcessor> prepareWith(final Reactor reactor, final MoleculeIterator[] inputIterators, int reactorMode) throws Exception {
        // Blocks while maxSize processors are out and not yet closed.
        final ConcurrentReactorProcessor instance = concurrentReactorPool.borrowObject();
        try {
            instance.setReactor(reactor);
            instance.setReactantIterators(inputIterators, reactorMode);
        } catch (Exception e) {
            // A processor that cannot be configured is invalidated, so its pool slot is freed.
            concurrentReactorPool.invalidateObject(instance);
            throw e;
        }
        return new PooledInstance<ConcurrentReactorProcessor>() {
            // getAndSet is atomic, so concurrent closes still release the processor once.
            private final AtomicBoolean closed = new AtomicBoolean();

            @Override
            public ConcurrentReactorProcessor get() {
                return instance;
            }

            @Override
            public void close() throws IOException {
                // Only the first close releases the processor; later ones do nothing.
                if (closed.getAndSet(true)) {
                    return;
                }
                try {
                    concurrentReactorPool.invalidateObject(instance);
                } catch (Exception e) {
                    throw new IOException(e.getMessage(), e);
                }
            }
        };
    }

    @Override
    public void destroy() throws Exception {
        // Closes the pool created in afterPropertiesSet.
        concurrentReactorPool.close();
    }

}
