package unnamed;

/**
 * The parameters a list page loads with, shared between a host and its pages. A host (the screen
 * holding a tab tree of list pages) answers getArgs(): Object[]{Integer sort (0 hot, 1 newest),
 * String query}. A page is told through onParamsChanged() that they changed and reloads. Both
 * methods default to nothing, so each side implements only its half.
 */
public interface ListParamsProvider {

    default Object getArgs() {
        return null;
    }

    default void onParamsChanged() {
    }
}
