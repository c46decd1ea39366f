#!/usr/bin/env python3
"""Stand-in for the cloud FDS job service: it runs nothing. A small HTTP server on this machine
that answers GET /sims, for the API key it is started with (header "Authorization: Bearer KEY"),
with a fixed list of simulations: [{"folder", "id", "status"}, ...] (status: 0 queued, 1 running,
2 completed, 3 failed, 4 cancelled); other keys get 401, other paths 404.

usage: server.py HOST KEY   (listens on a free port of HOST; prints its address, http://HOST:PORT)"""
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

JOBS = [{"folder": "office_fire", "id": 101, "status": 2},
        {"folder": "atrium_smoke", "id": 102, "status": 1},
        {"folder": "garage_sprinklers", "id": 103, "status": 0}]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.rstrip("/") != "/sims":
            self.answer(404, {"message": "Not found"})
        elif self.headers.get("Authorization") != "Bearer " + sys.argv[2]:
            self.answer(401, {"message": "Unauthorized: invalid API key"})
        else:
            self.answer(200, JOBS)

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if len(sys.argv) != 3:
    sys.exit(__doc__)
server = HTTPServer((sys.argv[1], 0), Handler)
print("http://%s:%d" % (sys.argv[1], server.server_address[1]), flush=True)
server.serve_forever()
