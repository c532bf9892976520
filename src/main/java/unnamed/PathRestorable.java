package unnamed;

import android.os.Bundle;

/**
 * A tab's content fragment that takes over the rest of a tab path (for instance its own nested
 * tabs), with the arguments that came with the path.
 */
public interface PathRestorable {
    /**
     * @return true when the path was taken
     */
    boolean onRestorePath(Bundle args, int... positions);
}
