#!/usr/bin/env python3
"""Stand-in for the app's REST server and the BankID sign-in behind it (neither can be had here).

Serves the paths the app calls, from a data file of people, the accounts each may read and the
messages of each account. BankID is played by the collect sequence of each person (default:
OUTSTANDING_TRANSACTION, then COMPLETE, which signs the person in). The app sends no session
cookie, so one person is signed in at a time; every path but authenticate and collect answers 401
"No authentication challenges found" while nobody is. GET /stub/state shows the signed-in person
and the registered device ids.

Usage: server.py [DATA_FILE]. Listens on a free port of 127.0.0.1 and prints its address as the
first line.
"""
import json
import sys
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DEFAULT_COLLECT = ["OUTSTANDING_TRANSACTION", "COMPLETE"]


class State:
    def __init__(self, data):
        self.people = {p["personalNumber"]: p for p in data["people"]}
        self.messages = data.get("messages", {})
        self.orders = {}
        self.signed_in = None
        self.devices = {}

    def person(self):
        return self.people[self.signed_in]

    def readable(self, recipient_id):
        return any(a["personOrgNummer"] == recipient_id for a in self.person()["accounts"])

    def find_message(self, recipient_id, message_id):
        for m in self.messages.get(recipient_id, []):
            if m["secureMessageId"] == message_id:
                return m
        return None


def attachment_bytes(a):
    return (a.get("content", "") * a.get("repeat", 1)).encode("utf-8")


def message_json(m):
    out = {k: v for k, v in m.items() if k != "attachments"}
    attachments = [{"id": a["id"], "fileName": a["fileName"], "contentType": a["contentType"],
                    "size": len(attachment_bytes(a))} for a in m.get("attachments", [])]
    out["attachments"] = attachments
    out["attachment"] = len(attachments) > 0
    return out


class Handler(BaseHTTPRequestHandler):
    state = None

    def log_message(self, fmt, *args):
        sys.stderr.write("stub server: " + fmt % args + "\n")

    def reply(self, status, body=b"", content_type="application/json", reason=None):
        self.send_response(status, reason)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply_json(self, value):
        self.reply(200, json.dumps(value).encode("utf-8"))

    def params(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if self.command == "POST":
            length = int(self.headers.get("Content-Length") or 0)
            query.update(parse_qs(self.rfile.read(length).decode("utf-8")))
        route = "/" + "/".join(url.path.rstrip("/").split("/")[-2:])
        return route, {k: v[0] for k, v in query.items()}

    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        route, p = self.params()
        s = self.state
        if route == "/mbi/authenticate":
            pnr = p.get("personalNumber")
            if pnr not in s.people:
                return self.reply_json({"ok": False, "status": "UNKNOWN_USER"})
            order_ref, transaction_id = str(uuid.uuid4()), str(uuid.uuid4())
            s.orders[order_ref] = {"pnr": pnr, "transactionId": transaction_id,
                                   "collect": list(s.people[pnr].get("collect", DEFAULT_COLLECT))}
            return self.reply_json({"ok": True, "orderRef": order_ref, "transactionId": transaction_id})
        if route == "/mbi/collect":
            order = s.orders.get(p.get("orderRef"))
            if order is None or order["transactionId"] != p.get("transactionId"):
                return self.reply_json({"collectStatus": "INVALID_PARAMETERS"})
            status = order["collect"].pop(0)
            if not order["collect"]:
                del s.orders[p["orderRef"]]
            if status == "COMPLETE":
                s.signed_in = order["pnr"]
            return self.reply_json({"collectStatus": status})
        if route == "/stub/state":
            return self.reply_json({"signedIn": s.signed_in, "devices": s.devices})
        if s.signed_in is None:
            return self.reply(401, reason="No authentication challenges found")
        if route == "/mbi/logout":
            s.signed_in = None
            return self.reply(200)
        if route == "/device/registerDevice":
            s.devices.setdefault(p.get("recipientId"), []).append(p.get("deviceId"))
            return self.reply(200)
        person = s.person()
        if route == "/overview/deferredNavigation":
            return self.reply_json({"deferredNavigation": person.get("deferredNavigation", False)})
        if route == "/overview/accountsEx":
            accounts = [dict(a, noOfUnread=sum(1 for m in s.messages.get(a["personOrgNummer"], []) if not m["read"]))
                        for a in person["accounts"]]
            return self.reply_json({"accounts": accounts,
                                    "bolagsverketMaxedOut": person.get("bolagsverketMaxedOut", False)})
        recipient_id = p.get("recipientId")
        if not route.startswith("/message/") or not s.readable(recipient_id):
            return self.reply(404)
        if route == "/message/messages":
            return self.reply_json({"messages": [message_json(m) for m in s.messages.get(recipient_id, [])]})
        if route == "/message/attachment":
            for m in s.messages.get(recipient_id, []):
                for a in m.get("attachments", []):
                    if a["id"] == p.get("attachmentId"):
                        return self.reply(200, attachment_bytes(a), a["contentType"])
            return self.reply(404)
        message = s.find_message(recipient_id, p.get("secureMessageId"))
        if message is None:
            return self.reply(404)
        if route == "/message/message":
            message["read"] = True
            return self.reply_json({"message": message_json(message)})
        if route == "/message/setUnread":
            message["read"] = False
            return self.reply(200)
        return self.reply(404)


def main():
    data_file = sys.argv[1] if len(sys.argv) > 1 else "stubs/data.json"
    with open(data_file, encoding="utf-8") as f:
        Handler.state = State(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", 0), Handler)
    print("http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
