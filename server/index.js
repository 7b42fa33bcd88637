// Parse Server for the app (see settings.xml), on this machine's PostgreSQL, 127.0.0.1 only;
// its express app also serves the update host's stand-in (update-host.js).
const path = require('path');
const fs = require('fs');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// The files adapter keeps its folder relative to the working directory: run/files.
const runDir = path.join(__dirname, 'run');
fs.mkdirSync(runDir, { recursive: true });
process.chdir(runDir);

ParseServer.startApp({
  appId: 'chuangxing',
  clientKey: 'chuangxing-client-key',
  masterKey: 'chuangxing-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: 'postgres://chuangxing:chuangxing@127.0.0.1:5433/chuangxing',
  filesAdapter: new FSFilesAdapter(),
  serverURL: 'http://127.0.0.1:1337/parse',
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  allowClientClassCreation: true,
  enforcePrivateUsers: false,
  middleware: require('./update-host'),
  fileUpload: {
    enableForAnonymousUser: true,
    enableForAuthenticatedUser: true,
    enableForPublic: true,
  },
}).catch((err) => {
  console.error(err);
  process.exit(1);
});
