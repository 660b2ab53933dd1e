package io.v.nutz.service;

/**
 * Marks a service of entity type T; its implementations extend ViServiceImpl.
 */
public interface ViService<T> {
}
