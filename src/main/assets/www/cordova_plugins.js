// The plugin list cordova.js loads. The app's plugins (config.xml: WebMenu) are native only and are
// called with cordova.exec, so no plugin scripts are listed.
cordova.define('cordova/plugin_list', function(require, exports, module) {
  module.exports = [];
  module.exports.metadata = {};
});
