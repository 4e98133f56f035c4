#!/usr/bin/env python3
"""Stand-in for the OCManager REST API, an outside server that can't be had here.

Serves, from a JSON data file, the GET calls that RestfulUtil makes (tenants of a user by name or
id, service instances of a tenant, an instance's access info, users of a tenant) and answers 404
for anything the file doesn't hold.
Usage: python3 stubs/ocmanager.py [data.json] [port]   (defaults: stubs/ocmanager-data.json, 18081)
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

data = json.load(open(sys.argv[1] if len(sys.argv) > 1 else "stubs/ocmanager-data.json", encoding="utf-8"))
port = int(sys.argv[2]) if len(sys.argv) > 2 else 18081
tenants = {t["tenantId"]: t for t in data["tenants"]}
API = "/ocmanager/v1/api"


def route(path):
    m = re.fullmatch(API + r"/user/(name|id)/([^/]+)/tenants", path)
    if m:
        key = "userName" if m.group(1) == "name" else "userId"
        for user in data["users"]:
            if user[key] == m.group(2):
                return [{"tenantId": r["tenantId"], "tenantName": tenants[r["tenantId"]]["tenantName"],
                         "roleName": r["roleName"]} for r in user["tenants"]]
        return None
    m = re.fullmatch(API + r"/tenant/([^/]+)/(service/instances|users|service/instance/([^/]+)/access/info)", path)
    if not m or m.group(1) not in tenants:
        return None
    tenant = tenants[m.group(1)]
    if m.group(2) == "service/instances":
        return [{"tenantId": tenant["tenantId"], "instanceName": name} for name in tenant["instances"]]
    if m.group(2) == "users":
        return [{"userId": u["userId"], "userName": u["userName"]} for u in data["users"]
                if any(r["tenantId"] == tenant["tenantId"] for r in u["tenants"])]
    return tenant["instances"].get(m.group(3))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        result = route(unquote(urlsplit(self.path).path))
        body = json.dumps(result if result is not None else {"message": "not found"}, ensure_ascii=False).encode()
        self.send_response(404 if result is None else 200)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    print("OCManager stand-in on http://127.0.0.1:%d%s" % (port, API), flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
