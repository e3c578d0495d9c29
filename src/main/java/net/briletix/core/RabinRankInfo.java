package net.briletix.core;

/**
 * The rank of a counter-strategy state: its Z row, the environment justice it aims at, and its X
 * rank for that justice.
 */
public class RabinRankInfo {

    private int z, k, x;

    public RabinRankInfo(int z, int k, int x) {
        this.z = z;
        this.k = k;
        this.x = x;
    }

    public int get_row_count() { return z; }

    public int get_env_goal() { return k; }

    public int get_env_goal_count() { return x; }

    public boolean equals(Object o) {
        if (!(o instanceof RabinRankInfo)) return false;
        RabinRankInfo r = (RabinRankInfo) o;
        return z == r.z && k == r.k && x == r.x;
    }

    public int hashCode() { return (z * 31 + k) * 31 + x; }

    public String toString() { return "z=" + z + " k=" + k + " x=" + x; }
}
