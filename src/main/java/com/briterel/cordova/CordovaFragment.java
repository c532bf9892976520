package com.briterel.cordova;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.briterel.aa.ui.BaseFragment;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;

import java.util.ArrayList;

/**
 * A Cordova web view inside a fragment (what CordovaActivity does for a whole screen): reads the
 * plugins and preferences of res/xml/config.xml, creates the web view on initWebView(), and hands
 * the fragment's lifecycle and activity results on to Cordova and its plugins. The subclass puts
 * appView.getView() in its layout.
 */
public class CordovaFragment extends BaseFragment {
    public CordovaWebView appView;
    public CordovaPreferences preferences;
    public ArrayList<PluginEntry> pluginEntries;
    public CordovaInterfaceImpl cordovaInterface;
    /**
     * Whether the page's timers go on while the fragment is paused.
     */
    public boolean keepRunning = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(requireActivity());
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(requireActivity().getIntent().getExtras());
        pluginEntries = parser.getPluginEntries();
        keepRunning = preferences.getBoolean("KeepRunning", true);
        cordovaInterface = new CordovaInterfaceImpl((AppCompatActivity) requireActivity());
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Creates the web view and its plugins (once).
     */
    public void initWebView() {
        if (appView != null) {
            return;
        }
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(requireActivity(), preferences));
        appView.init(cordovaInterface, pluginEntries, preferences);
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    /**
     * Loads url in the web view, creating it first if needed.
     */
    public void loadUrl(String url) {
        initWebView();
        appView.loadUrlIntoView(url, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (appView != null) {
            appView.handleStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(keepRunning);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(keepRunning);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (appView != null) {
            appView.handleStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
            appView = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        cordovaInterface.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cordovaInterface.onActivityResult(requestCode, resultCode, data);
    }
}
