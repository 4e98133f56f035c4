#!/usr/bin/env python3
"""Stand-in for the SOAP log service, an outside server that can't be had here.

Accepts the SOAP envelope that RequestUrlUtil.addLog POSTs for each visit, prints the fields of
each <log> in it and appends them as one JSON line to its file, and answers with a SOAP envelope.
Usage: python3 stubs/logservice.py [file] [port]   (defaults: target/logservice.log, 18082)
"""
import json
import os
import sys
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

path = sys.argv[1] if len(sys.argv) > 1 else "target/logservice.log"
port = int(sys.argv[2]) if len(sys.argv) > 2 else 18082
SOAP = "http://schemas.xmlsoap.org/soap/envelope/"


def local(tag):
    return tag.rsplit("}", 1)[-1]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length", 0)))
        body = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0], 16)
            if size == 0:
                self.rfile.readline()
                return body
            body += self.rfile.read(size)
            self.rfile.readline()

    def do_POST(self):
        method = ET.fromstring(self.read_body()).find("{%s}Body" % SOAP)[0]
        logs = [{local(field.tag): field.text for field in log} for log in method.iter() if local(log.tag) == "log"]
        with open(path, "a", encoding="utf-8") as out:
            for log in logs:
                print("log:", log, flush=True)
                out.write(json.dumps(log, ensure_ascii=False) + "\n")
        namespace = method.tag[1:].split("}")[0] if method.tag.startswith("{") else ""
        body = ('<?xml version="1.0" encoding="UTF-8"?><soapenv:Envelope xmlns:soapenv="%s"><soapenv:Body>'
                '<%sResponse xmlns="%s"><return>%d</return></%sResponse></soapenv:Body></soapenv:Envelope>'
                % (SOAP, local(method.tag), namespace, len(logs), local(method.tag))).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/xml; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    os.makedirs(os.path.dirname(os.path.abspath(path)), exist_ok=True)
    print("SOAP log service stand-in on http://127.0.0.1:%d, logs appended to %s" % (port, path), flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
