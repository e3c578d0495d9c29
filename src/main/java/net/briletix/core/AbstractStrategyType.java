package net.briletix.core;

/**
 * The kind of strategy a game builds.
 */
public interface AbstractStrategyType {
}
