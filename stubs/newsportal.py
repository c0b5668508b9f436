#!/usr/bin/env python3
"""Stand-in for the news portal's webservice: answers every path that the three repositories call,
from the request and the state it keeps in memory. Usage: python3 stubs/newsportal.py [PORT]"""
import datetime
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

PROFILE_VERSIONS = 3
SITES = {"news": {"name": "City News", "sections": {"local": ["Council votes", "Bridge reopens"],
                                                    "sports": ["Home win", "Coach signs"]},
                  "live": [("Morning show", 7), ("Evening news", 18)]}}
VIDEOS = {"v-101": 300, "v-1022": 600}  # id -> length in seconds
TOPICS = {"breaking": "Breaking news", "sports": "Sports", "weather": "Weather"}
tokens = {}   # push token -> subscribed topic ids
markers = {}  # auth token -> {video id: position in seconds}


class Portal(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        parts = url.path.strip("/").split("/")
        answer = self.route(parts, q, f"http://{self.headers['Host']}/")
        status, body = answer if isinstance(answer, tuple) else (200, answer)
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def route(self, parts, q, host):
        if parts[:3] == ["tncms", "webservice", "v1"]:
            handler = {"app/profile": self.profile, "app/notification": self.notification,
                       "video/get_recent_markers": self.recent_markers, "weather/forecast": self.forecast}
            return handler.get("/".join(parts[3:]), lambda q: (404, "unknown path"))(q)
        site = SITES.get(parts[0])
        if site is None:
            return 404, "unknown site"
        if parts[1:] == ["index.json"]:
            return {"site": parts[0], "name": site["name"], "live_schedule": f"{host}{parts[0]}/live/schedule.json"}
        if parts[1:] == ["sections", "index.json"]:
            return [{"id": s, "title": s.title(), "feed": f"{host}{parts[0]}/sections/{s}/feed.json"}
                    for s in site["sections"]]
        if parts[1:] == ["live", "schedule.json"]:
            return [{"title": t, "start": f"{h:02d}:00", "end": f"{h + 1:02d}:00"} for t, h in site["live"]]
        if len(parts) == 4 and parts[1] == "sections" and parts[2] in site["sections"] and parts[3] == "feed.json":
            return {"section": parts[2], "items": [{"title": t} for t in site["sections"][parts[2]]]}
        return 404, "unknown path"

    def profile(self, q):
        version = int(q.get("version", PROFILE_VERSIONS))
        if not 1 <= version <= PROFILE_VERSIONS:
            return 404, "unknown version"
        return {"id": q.get("id"), "version": version, "site": "news"}

    def recent_markers(self, q):
        token = q.get("authtoken", "")
        if not token:
            return 401, "sign-in needed"
        seen = markers.setdefault(token, {v: sum(token.encode()) * len(v) % n for v, n in VIDEOS.items()})
        return [{"videoId": v, "position": p} for v, p in seen.items()]

    def notification(self, q):
        action, token, topic = q.get("action"), q.get("token"), q.get("topic")
        if action == "register":
            tokens.setdefault(token, set())
            return True
        if action == "token_refresh":
            if q.get("old_token") not in tokens:
                return False
            tokens[q["new_token"]] = tokens.pop(q["old_token"])
            return True
        if action == "topics":
            return [{"id": t, "name": n, "subscribed": t in tokens.get(token, ())} for t, n in TOPICS.items()]
        if action in ("subscribe", "unsubscribe"):
            if token not in tokens or topic not in TOPICS:
                return False
            (tokens[token].add if action == "subscribe" else tokens[token].discard)(topic)
            return True
        return 400, "unknown action"

    def forecast(self, q):
        zipcode, kind, period = q.get("zipcode", ""), q.get("type"), int(q.get("period", 1))
        if not zipcode or kind not in ("hourly", "daily"):
            return 400, "zipcode and type hourly or daily needed"
        base = 30 + sum(zipcode.encode()) % 50
        if kind == "hourly":
            return [{"time": f"{i % 24:02d}:00", "temperature": base + i % 12 - 6,
                     "condition": "cloudy" if i % 3 else "sunny"} for i in range(period)]
        today = datetime.date.today()
        return [{"date": str(today + datetime.timedelta(days=i)), "high": base + i % 4, "low": base - 10 + i % 3}
                for i in range(period)]


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Portal).serve_forever()
