#!/usr/bin/env python3
"""Local stand-in for the photo web API that UnsplashImageManager calls, for local runs and tests.

Written from the app's own calls (UnsplashImageManager, ImagesActivity, StartActivity,
ShareActivity), not from any vendor code. It serves a small catalogue of its own; every picture is
a solid-colour PNG placeholder generated on the fly (one colour per photo, a size per URL kind).

  python3 stubs/unsplash/server.py [--port 8765]

Endpoints (all but the images need a non-empty client_id, else 401):
  GET /photos?client_id&per_page&page                 JSON array of photos
  GET /search/photos?client_id&query&per_page&page    {"total", "total_pages", "results"}
  GET /photos/<id>/download?client_id                {"url": <raw image URL>}
  GET /images/<id>/<raw|full|regular|small|thumb>.png solid-colour PNG
URLs handed out use the request's Host header.
"""
import argparse
import json
import math
import re
import struct
import zlib
from functools import lru_cache
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DEFAULT_PER_PAGE = 10
MAX_PER_PAGE = 30
# "full" is the original size, like "raw"; both exceed the 2048 px that the share screen's High size starts from.
SIZES = {"raw": (2880, 2160), "full": (2880, 2160), "regular": (640, 480),
         "small": (200, 150), "thumb": (100, 75)}
USERS = {"anna": "Anna Berg", "kofi": "Kofi Mensah", "lena": "Lena Vogel", "mateo": "Mateo Ruiz",
         "yuki": "Yuki Tanaka", "sam": "Sam Okafor"}

# id, photographer, colour, description, tags
CATALOGUE = [
    ("lake-dawn", "anna", "6fa8dc", "Calm mountain lake at dawn", "landscape nature water mountain"),
    ("alpine-peaks", "anna", "9fc5e8", "Snowy alpine peaks under a clear sky", "landscape mountain snow"),
    ("desert-dunes", "mateo", "e6b86a", "Sand dunes in the desert at sunset", "landscape desert sunset"),
    ("pine-forest", "lena", "38761d", "Misty pine forest in autumn", "landscape forest nature tree"),
    ("sea-cliffs", "kofi", "3d85c6", "Sea cliffs and crashing waves", "landscape ocean sea water"),
    ("tulip-field", "lena", "e06666", "Rows of red tulips in a field", "flower nature spring"),
    ("night-skyline", "yuki", "20124d", "City skyline at night with lights", "city night urban building"),
    ("tokyo-street", "yuki", "c27ba0", "Busy Tokyo street crossing", "city street urban people"),
    ("old-bridge", "mateo", "b45f06", "Old stone bridge over a river", "city architecture river"),
    ("glass-tower", "sam", "76a5af", "Glass office tower from below", "city architecture building"),
    ("market-lane", "kofi", "f1c232", "Colourful lane at the street market", "city street market"),
    ("red-fox", "anna", "e69138", "Red fox in the snow", "animal wildlife fox snow"),
    ("sleepy-cat", "lena", "999999", "Sleepy cat on a windowsill", "animal pet cat"),
    ("happy-dog", "sam", "b7b7b7", "Happy dog running on the beach", "animal pet dog beach"),
    ("zebra-herd", "kofi", "434343", "Zebra herd on the savanna", "animal wildlife zebra"),
    ("green-parrot", "mateo", "6aa84f", "Green parrot on a branch", "animal bird tree"),
    ("pizza-board", "yuki", "cc4125", "Fresh pizza on a wooden board", "food pizza dinner"),
    ("berry-bowl", "lena", "a64d79", "Breakfast bowl with berries", "food breakfast fruit"),
    ("latte-art", "sam", "7f6000", "Latte art in a white cup", "food coffee drink cafe"),
    ("ramen-bowl", "yuki", "f6b26b", "Steaming bowl of ramen", "food noodles dinner"),
    ("lemon-pile", "anna", "ffd966", "Pile of bright lemons", "food fruit yellow"),
    ("tropical-beach", "kofi", "45818e", "Palm trees on a tropical beach", "landscape beach ocean summer"),
    ("foggy-road", "sam", "666666", "Empty road in the fog", "road travel fog"),
    ("paper-texture", "mateo", "f3f3f3", "Plain white paper texture", "texture background white"),
    ("neon-sign", "yuki", "ff00ff", "Pink neon sign in a bar", "city night neon light"),
]
PHOTOS = {p[0]: p for p in CATALOGUE}


@lru_cache(maxsize=64)
def png(width, height, colour):
    """A width x height PNG filled with one RGB colour (hex string)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rgb = bytes.fromhex(colour)
    # Filter type 1 (Sub): the first pixel holds the colour, the rest of each row are zero deltas.
    row = b"\x01" + rgb + bytes(3 * (width - 1))
    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(row * height, 6)) + chunk(b"IEND", b""))


def photo_json(photo, base):
    pid, username, colour, description, _ = photo
    width, height = SIZES["raw"]
    return {"id": pid, "width": width, "height": height, "color": "#" + colour,
            "description": description,
            "urls": {kind: f"{base}/images/{pid}/{kind}.png" for kind in SIZES},
            "user": {"username": username, "name": USERS[username]},
            "links": {"download_location": f"{base}/photos/{pid}/download"}}


def int_param(query, name, default):
    try:
        return int(query.get(name, [""])[0])
    except ValueError:
        return default


def paging(query):
    per_page = min(max(int_param(query, "per_page", DEFAULT_PER_PAGE), 1), MAX_PER_PAGE)
    return per_page, max(int_param(query, "page", 1), 1)


def words(text):
    return re.findall(r"\w+", text.lower())


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, status, body, content_type="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        base = "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address)
        path = url.path.rstrip("/")

        image = re.fullmatch(r"/images/([\w-]+)/(\w+)\.png", path)
        if image and image.group(1) in PHOTOS and image.group(2) in SIZES:
            return self.send(200, png(*SIZES[image.group(2)], PHOTOS[image.group(1)][2]), "image/png")

        download = re.fullmatch(r"/photos/([\w-]+)/download", path)
        if path not in ("/photos", "/search/photos") and not (download and download.group(1) in PHOTOS):
            return self.send(404, {"errors": ["Couldn't find the requested resource"]})
        if not query.get("client_id", [""])[0]:
            return self.send(401, {"errors": ["OAuth error: The access token is invalid"]})

        if download:
            return self.send(200, {"url": f"{base}/images/{download.group(1)}/raw.png"})
        per_page, page = paging(query)
        if path == "/photos":
            found = CATALOGUE
        else:
            terms = words(query.get("query", [""])[0])
            if not terms:
                return self.send(400, {"errors": ["query is missing"]})
            found = [p for p in CATALOGUE if set(terms) <= set(words(p[3] + " " + p[4]))]
        results = [photo_json(p, base) for p in found[(page - 1) * per_page:page * per_page]]
        if path == "/photos":
            return self.send(200, results)
        self.send(200, {"total": len(found), "total_pages": math.ceil(len(found) / per_page),
                        "results": results})


def main():
    parser = argparse.ArgumentParser(description="Local stand-in for the photo API")
    parser.add_argument("--port", type=int, default=8765)
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    print(f"Photo API stand-in ready on http://127.0.0.1:{args.port}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
