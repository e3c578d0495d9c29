package net.briletix.core;

/**
 * The kinds of the system's controller, built by ReactiveGame.
 */
public enum StreettStrategyType implements AbstractStrategyType {
    NON
}
