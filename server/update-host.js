// Stands in for the app's update host: serves server/updates/version.json at the address that
// update_url in settings.xml names (MainActivity's update check). It gives the app's own version
// (versionCode 1), so a start finds no update. index.js hands it to Parse Server's express app.
const path = require('path');
const express = require('express');

module.exports = express.static(path.join(__dirname, 'updates'));
