package net.briletix.core;

/**
 * The rank of a controller state: the system justice it aims at.
 */
public class StreettRankInfo {

    private int goal;

    public StreettRankInfo(int goal) {
        this.goal = goal;
    }

    public int get_sys_goal() { return goal; }

    public boolean equals(Object o) { return o instanceof StreettRankInfo && ((StreettRankInfo) o).goal == goal; }

    public int hashCode() { return goal; }

    public String toString() { return "goal=" + goal; }
}
