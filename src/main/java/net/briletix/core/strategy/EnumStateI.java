package net.briletix.core.strategy;

import java.util.Vector;

import com.github.javabdd.BDD;

/**
 * A state of an enumerated strategy: its data together with its rank info.
 */
public interface EnumStateI {

    int getStateId();

    BDD getData();

    Object get_rank_info();

    Vector<EnumStateI> getSuccessors();
}
