# A stand-in of the classifieds website's API for local runs and tests: it answers the app's
# form POSTs (an "action" field names the call; answers are JSON) from data.json, and keeps what
# calls store in memory.
import base64
import datetime
import hashlib
import html
import json
import os
import re
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE_SIZE = 10


def read_port():
    try:
        with open(os.path.join(HERE, "..", "src", "main", "res", "values", "strings.xml"), encoding="utf-8") as f:
            m = re.search(r'name="base_url"[^>]*>\s*https?://[^:/<]+:(\d+)', f.read())
        return int(m.group(1)) if m else 8765
    except OSError:
        return 8765


PORT = read_port()
BASE = "http://127.0.0.1:%d/" % PORT

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
SETTINGS, FA = DATA["settings"], DATA["fa"]
CITIES, CATEGORIES, FIELDS = DATA["cities"], DATA["categories"], DATA["fields"]
ADS, PLANS, COUPONS = DATA["ads"], DATA["plans"], DATA["coupons"]
USERS = {u["id"]: u for u in DATA["users"]}
ORDERS, BLOG, BLOG_CATS, PAGES = DATA["orders"], DATA["blog"], DATA["blog_categories"], DATA["pages"]
REPORTS = []
UPLOADS = {}
LOCK = threading.Lock()
PNG_CACHE = {}


def today():
    return datetime.date.today()


def img(name):
    return BASE + "img/" + name if name else ""


def false(msg):
    return {"status": "false", "msg": msg}


def empty(v):
    return v is None or v in ("", "-1")


# ---- lookups ----

def find_ad(ad_id):
    return next((a for a in ADS if a["id"] == str(ad_id)), None)


def all_cats():
    for p in CATEGORIES:
        yield p, None
        for c in p["children"]:
            yield c, p


def find_cat(cat_id):
    return next(((c, p) for c, p in all_cats() if c["id"] == cat_id), (None, None))


def cat_ids_under(cat_id):
    cat, _ = find_cat(cat_id)
    return {cat["id"]} | {c["id"] for c in cat["children"]} if cat else set()


def fields_of(cat_id):
    """The category's rows: its parent's rows first, then its own."""
    cat, parent = find_cat(cat_id)
    if not cat:
        return []
    return (FIELDS.get(parent["id"], []) if parent else []) + FIELDS.get(cat["id"], [])


def find_city(city_id):
    return next((c for c in CITIES if c["id"] == city_id), None)


def find_location(loc_id):
    for c in CITIES:
        for loc in c["locations"]:
            if loc["id"] == loc_id:
                return loc
    return None


# ---- ad rows ----

def human_diff(date):
    try:
        days = (today() - datetime.date.fromisoformat(date)).days
    except ValueError:
        return ""
    if days <= 0:
        return "today"
    for size, unit in ((365, "year"), (30, "month"), (1, "day")):
        if days >= size:
            n = days // size
            return "%d %s%s ago" % (n, unit, "" if n == 1 else "s")


def newest_first(ads):
    return sorted(ads, key=lambda a: (a["date"], int(a["id"])), reverse=True)


def row(ad):
    cat, _ = find_cat(ad["cat_id"])
    terms = []
    city, loc = find_city(ad["city_id"]), find_location(ad["location_id"])
    if city:
        terms.append({"term_id": city["id"], "name": city["name"]})
    if loc:
        terms.append({"term_id": loc["id"], "name": loc["name"]})
    return {"id": ad["id"], "title": ad["title"], "image": img(ad["image"]),
            "featured": "true" if ad["featured"] else "false", "cat": cat["title"] if cat else "",
            "cat_id": ad["cat_id"], "date": ad["date"], "human_diff": human_diff(ad["date"]),
            "price": ad["price"], "city_categories": terms}


def in_city(ad, city):
    return empty(city) or ad["city_id"] == city


def page_of(items, page):
    try:
        page = max(1, int(page))
    except (TypeError, ValueError):
        page = 1
    return items[(page - 1) * PAGE_SIZE: page * PAGE_SIZE]


def home_rows(city, page):
    return [row(a) for a in page_of(newest_first([a for a in ADS if in_city(a, city)]), page)]


def parse_json(text, default):
    try:
        v = json.loads(text) if text else default
        return v if isinstance(v, type(default)) else default
    except ValueError:
        return default


def parts(value):
    return {p.strip().lower() for p in str(value).split(",") if p.strip()}


def fields_match(ad, wanted):
    """Multi-choice values match as comma lists; numeric rows' values, which the app sends and
    stores grouped ("2,017"), match with the grouping taken out."""
    numeric = {r["meta_key"] for r in fields_of(ad["cat_id"]) if r.get("is_numeric") == "yes"}
    for key, value in wanted.items():
        if isinstance(value, list):
            value = ",".join(str(v) for v in value)
        value = str(value).strip()
        if not value or value.lower() == "none":
            continue
        have = str(ad["fields"].get(key, ""))
        if key in numeric:
            if value.replace(",", "") != have.replace(",", "").strip():
                return False
        elif not parts(value) <= parts(have):
            return False
    return True


# ---- category tree ----

def cat_count(cat):
    ids = cat_ids_under(cat["id"])
    return sum(1 for a in ADS if a["cat_id"] in ids)


def cat_tree(cats):
    return [{"id": c["id"], "title": c["title"], "image": img(c["image"]), "count": str(cat_count(c)),
             "children": cat_tree(c["children"])} for c in cats]


# ---- actions ----

def a_home(f):
    return home_rows(f.get("city"), f.get("page"))


def a_premium(f):
    ads = newest_first([a for a in ADS if a["featured"] and in_city(a, f.get("city"))])
    return [row(a) for a in page_of(ads, f.get("page"))]


def a_favorite(f):
    ids = {str(i) for i in parse_json(f.get("ids"), [])}
    return [row(a) for a in newest_first(ADS) if a["id"] in ids]


def a_cat_posts(f):
    cat_id = f.get("catId", "-1")
    ids = None if empty(cat_id) else cat_ids_under(cat_id)
    return [row(a) for a in newest_first(ADS)
            if (ids is None or a["cat_id"] in ids) and in_city(a, f.get("city"))]


def a_my_ads(f):
    user = f.get("userId", "")
    return [row(a) for a in newest_first(ADS) if a["author_id"] == user and in_city(a, f.get("city"))]


def a_search(f):
    term = f.get("term", "").strip().lower()
    cat_id, loc = f.get("catId"), f.get("location")
    ids = None if empty(cat_id) else cat_ids_under(cat_id)
    wanted = parse_json(f.get("fields"), {})
    out = []
    for a in newest_first(ADS):
        if term and term not in a["title"].lower() and term not in a["content"].lower():
            continue
        if not in_city(a, f.get("city")) or (not empty(loc) and a["location_id"] != loc):
            continue
        if (ids is not None and a["cat_id"] not in ids) or not fields_match(a, wanted):
            continue
        out.append(row(a))
    return out


def a_single_post(f):
    ad = find_ad(f.get("postId"))
    if not ad:
        return false("Post not found")
    details = [[r["row_name"], ad["fields"].get(r["meta_key"], ""), "no"] for r in fields_of(ad["cat_id"])]
    author = USERS.get(ad["author_id"])
    details.append(["Phone", author["phone"] if author else "", "yes"])
    related = [{"id": a["id"], "title": a["title"], "image": img(a["image"])}
               for a in newest_first(ADS) if a["cat_id"] == ad["cat_id"] and a["id"] != ad["id"]][:4]
    return {"id": ad["id"], "title": ad["title"], "content": ad["content"], "price": ad["price"],
            "image": img(ad["image"]), "gallery": [img(g) for g in ad["gallery"]], "cat_id": ad["cat_id"],
            "city_id": ad["city_id"], "location_id": ad["location_id"], "author_id": ad["author_id"],
            "details": details, "fields": ad["fields"], "related": related, "comments": ad["comments"]}


def a_report(f):
    if not find_ad(f.get("postId")):
        return false("Post not found")
    REPORTS.append({"postId": f.get("postId"), "reason": f.get("reason", ""), "userId": f.get("userId", "")})
    return {"status": "true"}


def a_fields(f):
    return fields_of(f.get("catId", ""))


def save_images(text):
    names = []
    for b64 in parse_json(text, []):
        b64 = str(b64).replace(" ", "+")
        if b64.startswith("data:"):
            b64 = b64.split(",", 1)[-1]
        try:
            raw = base64.b64decode(b64)
        except ValueError:
            continue
        name = "upload_%d.jpg" % (len(UPLOADS) + 1)
        UPLOADS[name] = raw
        names.append(name)
    return names


def ad_form(f, ad):
    """Applies the form to ad (a copy); answers an error message or None."""
    if f.get("userId", "") not in USERS:
        return "Not a registered user"
    for key, name in (("catId", "cat_id"), ("title", "title"), ("content", "content"), ("price", "price"),
                      ("city", "city_id"), ("location", "location_id")):
        if key in f:
            ad[name] = f[key].strip()
    if "fields" in f:
        values = parse_json(f["fields"], {})
        ad["fields"] = {k: ",".join(map(str, v)) if isinstance(v, list) else str(v) for k, v in values.items()}
    if not ad.get("title"):
        return "The title is empty"
    if not find_cat(ad.get("cat_id", ""))[0]:
        return "Unknown category"
    for r in fields_of(ad["cat_id"]):
        if r["is_force"] == "yes" and not ad["fields"].get(r["meta_key"], "").strip():
            return "Please fill in: " + r["row_name"]
    return None


def a_new_ad(f):
    ad = {"id": str(max(int(a["id"]) for a in ADS) + 1), "title": "", "content": "", "price": "", "image": "",
          "featured": False, "cat_id": "", "city_id": "", "location_id": "", "author_id": f.get("userId", ""),
          "date": today().isoformat(), "fields": {}, "gallery": [], "comments": []}
    err = ad_form(f, ad)
    if err:
        return false(err)
    ad["gallery"] = save_images(f.get("images"))
    ad["image"] = ad["gallery"][0] if ad["gallery"] else ""
    ADS.append(ad)
    return {"status": "true", "postId": ad["id"]}


def a_edit_ad(f):
    ad = find_ad(f.get("postId"))
    if not ad:
        return false("Post not found")
    if ad["author_id"] != f.get("userId"):
        return false("You are not the author of this ad")
    new = dict(ad)
    err = ad_form(f, new)
    if err:
        return false(err)
    gallery = save_images(f.get("images"))
    if gallery:
        new["gallery"], new["image"] = gallery, gallery[0]
    ad.update(new)
    return {"status": "true"}


def a_register(f):
    email, phone, password = (f.get(k, "").strip() for k in ("email", "phone", "password"))
    if not email or not phone or not password:
        return {"state": "false", "msg": "Email, phone and password are required"}
    for u in USERS.values():
        if u["email"].lower() == email.lower():
            return {"state": "false", "msg": "This email is already registered"}
        if u["phone"] == phone:
            return {"state": "false", "msg": "This phone is already registered"}
    n = 2
    while str(n) in USERS:
        n += 1
    USERS[str(n)] = {"id": str(n), "email": email, "phone": phone, "password": password,
                     "plan": "", "plan_expires": "", "ads_left": "0"}
    return {"state": "true", "userId": str(n)}


def a_user_info(f):
    u = USERS.get(f.get("userId", ""))
    if not u:
        return false("Unknown user")
    return {k: u[k] for k in ("phone", "email", "plan", "plan_expires", "ads_left")}


def a_payments(f):
    mine = [(o["date"], i, o) for i, o in enumerate(ORDERS) if o["user_id"] == f.get("userId")]
    keys = ("amount", "plan_name", "ad_title", "date", "status", "comments")
    return [{k: o[k] for k in keys} for _, _, o in sorted(mine, key=lambda t: t[:2], reverse=True)]


def a_plans(f):
    return PLANS


def find_coupon(code):
    return next((c for c in COUPONS if c["code"].lower() == code.strip().lower()), None) if code.strip() else None


def a_check_coupon(f):
    c = find_coupon(f.get("coupon", ""))
    if not c:
        return false("Invalid coupon")
    return {"status": "true", "discount_type": c["discount_type"], "amount": c["amount"]}


def a_plan_order(f):
    user = USERS.get(f.get("userId", ""))
    if not user:
        return false("Unknown user")
    plan = next((p for p in PLANS if p["planIndex"] == f.get("planIndex", "").strip()), None)
    if not plan:
        return false("Unknown plan")
    price, coded = int(plan["price"] or 0), f.get("coupon", "").strip()
    if coded:
        try:
            coupon = find_coupon(base64.b64decode(coded.replace(" ", "+")).decode("utf-8"))
        except ValueError:
            coupon = None
        if not coupon:
            return false("Invalid coupon")
        amount = int(coupon["amount"])
        price = price * (100 - amount) // 100 if coupon["discount_type"] == "percent" else max(0, price - amount)
    if price <= 0:
        user["plan"] = plan["name"]
        user["plan_expires"] = (today() + datetime.timedelta(days=int(plan["days"]))).isoformat()
        user["ads_left"] = plan["adv_count"]
        return {"status": "true", "url": BASE + "my-account/"}
    oid = str(max([int(o["id"]) for o in ORDERS] + [0]) + 1)
    ORDERS.append({"id": oid, "user_id": user["id"], "amount": str(price), "plan_name": plan["name"],
                   "ad_title": "", "date": today().isoformat(), "status": "pending", "comments": []})
    return {"status": "true", "url": BASE + "pay?order=" + oid}


def a_settings(f):
    s = {}
    for k, v in SETTINGS.items():
        s[k] = FA.get(k, v) if f.get("lang") == "fa" else v
    s["default_image"] = img(SETTINGS["default_image"])
    s["advertise"] = dict(SETTINGS["advertise"], img=img(SETTINGS["advertise"]["img"]))
    s["custom_links"] = [dict(c, img=img(c["img"])) for c in SETTINGS["custom_links"]]
    s["banners"] = [dict(b, image=img(b["image"])) for b in SETTINGS["banners"]]
    s["stories"] = [dict(st, image=img(st["image"])) for st in SETTINGS["stories"]]
    s["feed"] = home_rows(f.get("city"), 1)
    s["categories"] = cat_tree(CATEGORIES)
    s["cities"] = CITIES
    return s


def a_blog_posts(f):
    cat = f.get("catId", "")
    posts = [b for b in BLOG if not cat or b["cat_id"] == cat]
    posts.sort(key=lambda b: (b["date"], int(b["id"])), reverse=True)
    return {"blog": [{"id": b["id"], "title": b["title"], "image": img(b["image"])} for b in page_of(posts, f.get("page"))],
            "categories": BLOG_CATS}


def a_single_blog(f):
    b = next((b for b in BLOG if b["id"] == f.get("postId")), None)
    if not b:
        return false("Post not found")
    return {"title": b["title"], "image": img(b["image"]), "content": b["content"]}


def a_page(f):
    p = PAGES.get(f.get("pageId", ""))
    return {"title": p["title"], "content": p["content"]} if p else false("Page not found")


ACTIONS = {
    "getHomePosts": a_home, "getPremiumPosts": a_premium, "getFavorite": a_favorite, "getBlogPosts": a_blog_posts,
    "registerWithEmail": a_register, "checkCoupon": a_check_coupon, "setPlanOrder": a_plan_order,
    "getSettings": a_settings, "getCatPosts": a_cat_posts, "search": a_search, "getSinglePost": a_single_post,
    "reportPost": a_report, "getFields": a_fields, "newAdvertise": a_new_ad, "editAdvertise": a_edit_ad,
    "getMyAds": a_my_ads, "getPlans": a_plans, "getUserInfo": a_user_info, "getPaymentHistory": a_payments,
    "getPage": a_page, "getSingleBlog": a_single_blog,
}


# ---- GET pages ----

def png(name):
    if name not in PNG_CACHE:
        rgb = hashlib.md5(name.encode("utf-8")).digest()[:3]
        w, h = 96, 64
        raw = (b"\x00" + rgb * w) * h

        def chunk(kind, body):
            return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
        PNG_CACHE[name] = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                           + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
    return PNG_CACHE[name]


def html_page(title, body):
    t = html.escape(title)
    return ('<!DOCTYPE html><html><head><meta charset="utf-8"><title>%s</title></head>'
            '<body><h1>%s</h1>%s</body></html>' % (t, t, body))


def map_page(q):
    city_id, loc_id = q.get("city", ""), q.get("location", "")
    city = find_city(city_id)
    title = "Map: " + (city["name"] if city else "All cities")
    loc = find_location(loc_id) if not empty(loc_id) else None
    if loc:
        title += " / " + loc["name"]
    ads = [a for a in newest_first(ADS) if (empty(city_id) or a["city_id"] == city_id)
           and (empty(loc_id) or a["location_id"] == loc_id)]
    items = "".join("<li>%s</li>" % html.escape(a["title"]) for a in ads)
    return html_page(title, "<ul>%s</ul>" % items if items else "<p>No ads here.</p>")


def pay_page(q):
    order = next((o for o in ORDERS if o["id"] == q.get("order")), None)
    if not order:
        return None
    return html_page("Payment", "<p>Order %s: %s plan, %s %s.</p><p>Status: %s</p>" % (
        html.escape(order["id"]), html.escape(order["plan_name"]), order["amount"],
        SETTINGS["currency"], order["status"]))


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def send(self, code, ctype, body):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        url = urlparse(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        text = self.rfile.read(length).decode("utf-8", "replace")
        form = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        form.update({k: v[0] for k, v in parse_qs(text, keep_blank_values=True).items()})
        action = ACTIONS.get(form.get("action", ""))
        with LOCK:
            answer = action(form) if action else false("unknown action")
        self.send(200, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False))

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        path = url.path
        if path.startswith("/img/"):
            name = path[5:]
            with LOCK:
                raw = UPLOADS.get(name)
            if raw is not None:
                return self.send(200, "image/jpeg", raw)
            return self.send(200, "image/png", png(name))
        with LOCK:
            if path == "/map":
                page = map_page(q)
            elif path == "/pay":
                page = pay_page(q)
            elif path in ("/my-account", "/my-account/"):
                page = html_page("My account", "<p>Your plan is active.</p>")
            else:
                page = None
        if page is None:
            return self.send(404, "text/html; charset=utf-8", html_page("Not found", ""))
        self.send(200, "text/html; charset=utf-8", page)


class Server(ThreadingHTTPServer):
    allow_reuse_address = True
    daemon_threads = True


if __name__ == "__main__":
    Server(("127.0.0.1", PORT), Handler).serve_forever()
