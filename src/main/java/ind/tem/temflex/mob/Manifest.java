/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package ind.tem.temflex.mob;

public final class Manifest {


    public static final class permission {
        public static final String C2D_MESSAGE="ind.tem.temflex.mob.permission.C2D_MESSAGE";
    }
}
