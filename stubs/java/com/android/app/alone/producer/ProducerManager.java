// Stand-in for the mirror packaging tool's producer registry: one Producer per source package.
package com.android.app.alone.producer;

import java.util.HashMap;
import java.util.Map;

public class ProducerManager {
    private static final ProducerManager INSTANCE = new ProducerManager();

    private final Map<String, Producer> producers = new HashMap<>();

    public static ProducerManager getInstance() {
        return INSTANCE;
    }

    public synchronized Producer getProducer(String packageName) {
        Producer producer = producers.get(packageName);
        if (producer == null) {
            producer = new Producer(packageName);
            producers.put(packageName, producer);
        }
        return producer;
    }
}
