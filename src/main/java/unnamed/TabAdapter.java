package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The host side of a com.briterel.tab tree (handed out by TabProvider.getTabAdapter()): each
 * TabFragment of the tree reports its life cycle here with its layer, and may take its view from
 * onCreateView. Every method has a default that does nothing; onCreateView's default of null makes
 * the fragment inflate its own tab layout.
 */
public interface TabAdapter {

    default void onCreate(int layer, Bundle savedInstanceState) {
    }

    /**
     * @return a view holding ViewIds.tabStrip and ViewIds.tabContent, or null for the default one
     */
    default View onCreateView(int layer, int position, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    default void onViewCreated(int layer, View view, Bundle savedInstanceState) {
    }

    default void onStart(int layer) {
    }

    default void onResume(int layer) {
    }

    default void onPause(int layer) {
    }

    default void onStop(int layer) {
    }

    default void onDestroyView(int layer) {
    }

    default void onDestroy(int layer) {
    }
}
