package com.galtenor.kxqp.baseinterface;

/**
 * Marks classes that are handed to code loaded at run time (pay channel jars), which reaches them
 * by reflection only.
 */
public interface Confuseable {
}
