"""Stand-in for the MiniMax chat API (POST /v1/text/chatcompletion_v2), for runs on this machine.

It is not the model: it splits the user text into steps (然后, commas) and maps each step by its
verb. Start: python3 stubs/minimax_stub.py 8089, then run the app with
-Dminimax.url=http://127.0.0.1:8089/v1/text/chatcompletion_v2
"""
import json
import re
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

PATH = "/v1/text/chatcompletion_v2"
# Commas followed by a digit belong to coordinates ("点击 540,1200") and do not split.
SPLIT = re.compile(r"然后|[，；;]|,(?!\s*\d)")
RULES = [
    (re.compile(r"^(?:打开|启动|open|launch)\s*(.+)$", re.IGNORECASE), "OPEN_APP", "target"),
    (re.compile(r"^(?:输入|input|type)\s*(.+)$", re.IGNORECASE), "INPUT_TEXT", "extra"),
    (re.compile(r"^(?:点击|tap)\s*(\d+)\s*,\s*(\d+)", re.IGNORECASE), "TAP", "extra"),
    (re.compile(r"^(?:返回|back)", re.IGNORECASE), "BACK", None),
    (re.compile(r"^(?:等待|wait)\s*(\d+)", re.IGNORECASE), "WAIT", "extra"),
]


def to_action(step):
    for pattern, kind, field in RULES:
        m = pattern.match(step)
        if m:
            action = {"type": kind, "target": "", "extra": ""}
            if field:
                action[field] = ",".join(g.strip() for g in m.groups())
            return action
    return {"type": "UNKNOWN", "target": "", "extra": ""}


def content_of(messages, role):
    return next((m.get("content", "") for m in messages if m.get("role") == role), "")


def answer(system, user):
    actions = [to_action(s.strip()) for s in SPLIT.split(user) if s and s.strip()]
    if not actions:
        actions = [to_action("")]
    return json.dumps({"actions": actions} if "actions" in system else actions[0], ensure_ascii=False)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlparse(self.path)
        if url.path != PATH:
            return self.reply(404, {"error": "not found"})
        auth = self.headers.get("Authorization", "")
        key = auth[len("Bearer "):].strip() if auth.startswith("Bearer ") else ""
        group = parse_qs(url.query).get("GroupId", [""])[0]
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        messages = body.get("messages", [])
        user = content_of(messages, "user")
        print(f"key={key} GroupId={group} text={user}", flush=True)
        if not key:
            return self.reply(200, {"base_resp": {"status_code": 1004, "status_msg": "login fail"}})
        content = answer(content_of(messages, "system"), user)
        self.reply(200, {
            "model": body.get("model", ""),
            "choices": [{"index": 0, "finish_reason": "stop",
                         "message": {"role": "assistant", "content": content}}],
            "base_resp": {"status_code": 0, "status_msg": "success"},
        })

    def reply(self, status, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    print(f"MiniMax stand-in on http://127.0.0.1:{port}{PATH}", flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
