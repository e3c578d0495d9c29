package net.briletix.core;

/**
 * The kinds of the environment's counter-strategy, built by RabinGame.
 */
public enum RabinStrategyType implements AbstractStrategyType {
    NON
}
