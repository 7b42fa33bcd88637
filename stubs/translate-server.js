// Stand-in for the online translation service that Translate.TransApi calls
// (settings.xml: translate_api_url). No translation package is served here, so it
// answers in the service's JSON shape with the text given back untranslated,
// one trans_result entry per line of q, as the real service does.
const http = require('http');
const { URL, URLSearchParams } = require('url');

const PATH = '/api/trans/vip/translate';

function answer(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8' });
  res.end(JSON.stringify(body));
}

http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  if (url.pathname !== PATH || (req.method !== 'GET' && req.method !== 'POST')) {
    return answer(res, 404, { error_code: '404', error_msg: 'not found' });
  }
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    const params = new URLSearchParams(url.search);
    new URLSearchParams(Buffer.concat(chunks).toString('utf8')).forEach((v, k) => params.set(k, v));
    const q = params.get('q') || '';
    const result = q.split(/\r?\n/).map((line) => ({ src: line, dst: line }));
    answer(res, 200, { from: params.get('from'), to: params.get('to'), trans_result: result });
  });
}).listen(1338, '127.0.0.1');
