#!/usr/bin/env python3
"""Local stand-in for the app's backend (app.example, service.example, app-host.example, shop.example,
insurance-app.example, api.example, api-host.example, insure-app.example) and a plain stand-in for the
phone-charge billing service chr724.ir. Not the real services: state lives in memory, seeded from
data.json beside this file; it ignores the Host header and serves TLS on 443 and plain http on 80.

Usage: server.py [--dir DIR] [--data FILE] [--https-port 443] [--http-port 80] [--bind 127.0.0.1]
At start it makes a fresh self-signed certificate (DIR/cert.pem, key DIR/key.pem) with openssl.
"""
import argparse, base64, datetime, json, math, os, random, re, secrets, socket, ssl, struct
import subprocess, sys, threading, traceback, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, unquote

HOSTS = ["app.example", "service.example", "app-host.example", "shop.example", "insurance-app.example",
         "api.example", "api-host.example", "insure-app.example", "chr724.ir"]
LOCK = threading.RLock()

# ---------------------------------------------------------------- Persian (Jalali) calendar

def g2j(gy, gm, gd):
    dm = [0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334]
    gy2 = gy + 1 if gm > 2 else gy
    days = 355666 + 365 * gy + (gy2 + 3) // 4 - (gy2 + 99) // 100 + (gy2 + 399) // 400 + gd + dm[gm - 1]
    jy = -1595 + 33 * (days // 12053)
    days %= 12053
    jy += 4 * (days // 1461)
    days %= 1461
    if days > 365:
        jy += (days - 1) // 365
        days = (days - 1) % 365
    if days < 186:
        return jy, 1 + days // 31, 1 + days % 31
    return jy, 7 + (days - 186) // 30, 1 + (days - 186) % 30

def j2g(jy, jm, jd):
    jy += 1595
    days = -355668 + 365 * jy + (jy // 33) * 8 + ((jy % 33) + 3) // 4 + jd
    days += (jm - 1) * 31 if jm < 7 else (jm - 7) * 30 + 186
    gy = 400 * (days // 146097)
    days %= 146097
    if days > 36524:
        days -= 1
        gy += 100 * (days // 36524)
        days %= 36524
        if days >= 365:
            days += 1
    gy += 4 * (days // 1461)
    days %= 1461
    if days > 365:
        gy += (days - 1) // 365
        days = (days - 1) % 365
    gd = days + 1
    leap = gy % 4 == 0 and (gy % 100 != 0 or gy % 400 == 0)
    for gm, n in enumerate([31, 29 if leap else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31], 1):
        if gd <= n:
            return datetime.date(gy, gm, gd)
        gd -= n

def jmonth_len(jy, jm):
    if jm <= 6:
        return 31
    if jm <= 11:
        return 30
    return 30 if g2j(*j2g(jy, 12, 30).timetuple()[:3]) == (jy, 12, 30) else 29

def pdate(d):
    return "%04d/%02d/%02d" % g2j(d.year, d.month, d.day)

def pdatetime(t):
    return pdate(t.date()) + t.strftime(" %H:%M:%S")

def parse_pdate(s):
    """'yyyy/mm/dd' (Persian) -> (y, m, d) or None."""
    m = re.match(r"^\s*(\d{4})[/-](\d{1,2})[/-](\d{1,2})\s*$", latin(s))
    if not m:
        return None
    y, mo, d = map(int, m.groups())
    if not (1 <= mo <= 12 and 1 <= d <= jmonth_len(y, mo)):
        return None
    return y, mo, d

def add_months(y, m, d, n):
    m0 = m - 1 + n
    y, m = y + m0 // 12, m0 % 12 + 1
    return y, m, min(d, jmonth_len(y, m))

def today():
    return datetime.date.today()

# ---------------------------------------------------------------- small helpers

def latin(v):
    """A value as a string with Persian/Arabic digits made Latin."""
    if v is None:
        return ""
    if isinstance(v, bool):
        return "1" if v else "0"
    if isinstance(v, float) and v.is_integer():
        v = int(v)
    return str(v).translate(str.maketrans("۰۱۲۳۴۵۶۷۸۹٠١٢٣٤٥٦٧٨٩", "01234567890123456789")).strip()

def num(v):
    """An integer from a number or a numeric string ('20000', '20000.0'), else None."""
    try:
        f = float(latin(v).replace(",", ""))
        return int(f) if math.isfinite(f) else None
    except ValueError:
        return None

def png(w, h, rgb):
    def chunk(t, data):
        return struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data) & 0xffffffff)
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))

def image_type(b):
    if b.startswith(b"\x89PNG\r\n\x1a\n"):
        return "image/png", "png"
    if b.startswith(b"\xff\xd8\xff"):
        return "image/jpeg", "jpg"
    return None, None

OPERATORS = {"MTN": "ایرانسل", "MCI": "همراه اول", "RTL": "رایتل", "WiMax": "وایمکس ایرانسل"}
BILL_TYPES = {1: "آب", 2: "برق", 3: "گاز", 4: "تلفن ثابت", 5: "تلفن همراه", 6: "عوارض شهرداری",
              7: "سایر خدمات", 8: "سازمان مالیات", 9: "جرایم راهنمایی و رانندگی"}
PENDING = "در انتظار پرداخت"

# ---------------------------------------------------------------- state

class State:
    def __init__(self, data):
        self.d = data
        self.users, self.tx, self.cartables, self.insures, self.insurances = {}, [], [], [], []
        self.alerts, self.sms, self.contacts, self.withdrawals, self.refs, self.photos = [], [], [], [], [], []
        self.orders, self.files, self.seq = {}, {}, {}
        self.charge_paid = False  # the charge service answers unpaid unless a test says otherwise
        colours = {"user": (52, 152, 219), "post": (39, 174, 96), "app": (142, 68, 173), "insurance": (230, 126, 34)}
        for folder, names in data["Pictures"].items():
            for name in names:
                size = (480, 200) if name == data["ShopBanner"] else (200, 200)
                self.files[(folder, name)] = (png(*size, colours.get(folder, (127, 127, 127))), "image/png")

    def next_id(self, table):
        self.seq[table] = self.seq.get(table, 0) + 1
        return self.seq[table]

    def user(self, mobile):
        return self.users.get(latin(mobile))

    def registered(self, mobile):
        u = self.user(mobile)
        return u if u and u["Status"] == "1" else None

    def package_left(self, u):
        """(end date, days left) of the user's active package, or None."""
        if u and u.get("PackageEnd") and u["PackageEnd"] > today():
            return u["PackageEnd"], (u["PackageEnd"] - today()).days
        return None

    def book(self, u, description, creditor=0, debtor=0):
        u["Credit"] += creditor - debtor
        row = {"ID": self.next_id("tx"), "Mobile": u["Mobile"], "Description": description, "Date": pdate(today()),
               "Remaining": u["Credit"], "Debtor": debtor, "Creditor": creditor}
        self.tx.append(row)
        return row

    def find(self, table, ident, mobile=None):
        if str(ident) != str(ident).strip():
            return None  # an id is sent exactly as given: "5 " is no record's
        ident = latin(ident)
        for row in table:
            if str(row["ID"]) == ident and (mobile is None or row["User"] == latin(mobile)):
                return row
        return None

    def send_sms(self, u, message, mobile):
        parts = max(1, math.ceil(len(message) / 70))
        if not mobile or u["SMS"] < parts:
            return False
        u["SMS"] -= parts
        self.sms.append({"ID": self.next_id("sms"), "User": u["Mobile"], "Message": message, "Mobile": mobile,
                         "Date": pdate(today()), "Part": parts})
        return True

    def saying(self):
        s = self.d["Sayings"]
        return s[today().toordinal() % len(s)]

    def discount(self, code):
        for c, p in self.d["DiscountCodes"].items():
            if c.lower() == latin(code).lower() and code:
                return int(p)
        return None

    def package(self, ident):
        for p in self.d["Packages"]:
            if p["ID"] == num(ident):
                return p
        return None

    def post_out(self, p, full=False):
        cats = {c["ID"]: c["Name"] for c in self.d["BlogCategories"]}
        out = {"ID": p["ID"], "Title": p["Title"], "cattext": cats.get(p["Cat"], ""),
               "Text_date": pdate(today() - datetime.timedelta(days=p["DaysAgo"])), "Image": p["Image"]}
        if full:
            out["Text"] = p["Text"]
        return out

# ---------------------------------------------------------------- handlers: (method, first segment) -> fn(S, args, q, b)

ROUTES = {}

def route(method, name):
    def reg(fn):
        ROUTES[(method, name)] = fn
        return fn
    return reg

@route("GET", "verificationcode")
def verification(S, a, q, b):
    mobile = latin(a[0]) if a else ""
    if not mobile:
        return {"Successful": False, "Text": "شماره همراه وارد نشده است", "Code": "", "Status": "0", "Name": ""}
    u = S.users.get(mobile)
    if not u:
        u = S.users[mobile] = {"Mobile": mobile, "Name": "", "Status": "0", "Credit": 0, "SMS": 0, "Image": "",
                               "PackageID": None, "PackageEnd": None, "RefBy": None}
    u["Code"] = str(random.randint(1000, 9999))
    return {"Code": u["Code"], "Status": u["Status"], "Name": u["Name"]}

@route("GET", "settingapp")
def settingapp(S, a, q, b):
    out = {k: S.d["Settings"][k] for k in ("Version", "Description", "IsImportant", "IsMessage", "Message")}
    out["IsPass"] = (latin(a[0]) if a else "") in S.d["BlockedMobiles"]
    return out

@route("GET", "city")
def provinces(S, a, q, b):
    return [{"ID": p["ID"], "PName": p["PName"]} for p in S.d["Provinces"]]

@route("POST", "city")
def cities(S, a, q, b):
    pid = num(q.get("id", b.get("id")))
    return [{"ID": c["ID"], "PName": c["PName"]} for p in S.d["Provinces"] if p["ID"] == pid for c in p["Cities"]]

@route("POST", "user")
def user_save(S, a, q, b):
    u = S.user(b.get("Mobile"))
    name = latin(b.get("Name"))
    if latin(b.get("New")) != "1" or not u or not name:
        return {"Successful": False}
    for k in ("Insurance", "Email", "City", "Province", "Address", "DateBirth"):
        u[k] = latin(b.get(k))
    u["Name"] = name
    u["Image"] = u["Image"] or S.d["UserImage"]
    if u["Status"] != "1":
        u["Status"], u["Joined"] = "1", today()
        for w in S.d["WorkItems"]:
            S.cartables.append({"ID": S.next_id("cartable"), "User": u["Mobile"], "Title": w["Title"],
                                "Subject": w["Subject"], "Text": w["Text"], "Color": str(w["Color"]),
                                "Date": pdate(today()), "Status": "1", "Reply": ""})
    return {"Successful": True}

@route("GET", "user")
def user_get(S, a, q, b):
    u = S.user(a[0] if a else "")
    return {"Name": u["Name"], "Mobile": u["Mobile"], "Image": u["Image"]} if u else {"Name": "", "Mobile": "", "Image": ""}

@route("GET", "dashboard")
def dashboard(S, a, q, b):
    mobile = latin(a[0]) if a else ""
    u = S.user(mobile)
    left = S.package_left(u)
    mine = [r for r in S.refs if r["Owner"] == mobile]
    say = S.saying()
    return {"Credit": u["Credit"] if u else 0, "SMS": u["SMS"] if u else 0,
            "DateTimeout": pdate(left[0]) if left else "0", "DayTimeout": str(left[1]) if left else "0",
            "Date": pdate(today()), "UserCount": len(mine), "CashMony": sum(r["Reward"] for r in mine),
            "Motivation": {"Text": say["Text"], "Source": say["Source"]}, "Notice": S.d["Notice"],
            "Cartables": [{k: c[k] for k in ("ID", "Title", "Date", "Subject", "Text", "Color")}
                          for c in reversed(S.cartables) if c["User"] == mobile and c["Status"] == "1"]}

@route("GET", "cartable")
def cartable_get(S, a, q, b):
    c = S.find(S.cartables, q.get("idwork"))
    if not c:
        return {"Successful": False}
    return {"Work": {k: c[k] for k in ("Title", "Text", "Date", "Status")}}

@route("POST", "cartable")
def cartable_reply(S, a, q, b):
    c = S.find(S.cartables, b.get("ID"), b.get("Mobile"))
    if not c:
        return {"Successful": False}
    c["Reply"], c["Status"] = latin(b.get("Description")), "2"
    return {"Successful": True}

@route("POST", "blog")
def blog_list(S, a, q, b):
    page, cat = max(1, num(q.get("page", b.get("Page"))) or 1), num(q.get("cat", b.get("cat"))) or 0
    posts = [p for p in S.d["Posts"] if cat == 0 or p["Cat"] == cat]
    posts.sort(key=lambda p: (p["DaysAgo"], -p["ID"]))
    return {"CatBlog": [{"ID": c["ID"], "Name": c["Name"]} for c in S.d["BlogCategories"]],
            "Blog": [S.post_out(p) for p in posts[(page - 1) * 10:page * 10]]}

@route("GET", "blog")
def blog_get(S, a, q, b):
    for p in S.d["Posts"]:
        if a and p["ID"] == num(a[0]):
            return S.post_out(p, True)
    return {"Successful": False}

@route("GET", "contact")
def contact_get(S, a, q, b):
    return dict(S.d["Contact"])

@route("POST", "contact")
def contact_send(S, a, q, b):
    text = latin(b.get("Text"))
    if text:
        S.contacts.append({"Name": latin(b.get("Name")), "Email": latin(b.get("Email")), "Text": text,
                           "Date": pdate(today())})
    return {"Successful": bool(text)}

# ---- insured persons

@route("GET", "insure")
def insure_list(S, a, q, b):
    mobile = latin(a[0]) if a else ""
    return {"List": [{"ID": i["ID"], "Name": i["Name"], "Mobile": i["Mobile"]} for i in S.insures if i["User"] == mobile]}

@route("POST", "insure")
def insure_post(S, a, q, b):
    new = latin(b.get("New"))
    if new == "1":
        i = S.find(S.insures, b.get("ID"))
        return {k: i[k] for k in ("ID", "Mobile", "Name", "DateBirth", "Sex")} if i else {"Successful": False}
    if new == "3":
        i = S.find(S.insures, b.get("ID"), b.get("ID_User"))
        if not i:
            return {"Successful": False}
        S.insures.remove(i)
        return {"ID": i["ID"], "Successful": True}
    if new != "2":
        return {"Successful": False}
    u, name, mobile, sex = S.registered(b.get("ID_User")), latin(b.get("Name")), latin(b.get("Mobile")), num(b.get("Sex"))
    if not u or not name or not mobile or sex not in (1, 2):
        return {"Successful": False}
    ident = latin(b.get("ID"))
    if ident in ("", "0"):
        i = {"ID": S.next_id("insure"), "User": u["Mobile"]}
        S.insures.append(i)
    else:
        i = S.find(S.insures, ident, u["Mobile"])
        if not i:
            return {"Successful": False}
    i.update({"Name": name, "Mobile": mobile, "Sex": sex, "DateBirth": latin(b.get("DateBirth")),
              "Status": latin(b.get("Status")) or "1"})
    return {"ID": i["ID"], "Successful": True}

# ---- insurance records, their reminders and pictures

def insurance_alerts(S, u, rec):
    """Re-create the reminders of one insurance record and send their SMS while the credit lasts."""
    S.alerts[:] = [al for al in S.alerts if al.get("Insurance") != rec["ID"]]
    person = S.find(S.insures, rec["ID_Insure2"], u["Mobile"]) or S.find(S.insures, rec["ID_Insure1"], u["Mobile"])
    name = person["Name"] if person else u["Name"]
    made, now = [], today()
    if rec["ISReminder"]:
        start, pm, k = parse_pdate(rec["Date"]), rec["PaymentModel"], 1
        nxt = add_months(*start, pm)
        while j2g(*nxt) < now and k < 2000:
            k += 1
            nxt = add_months(*start, pm * k)
        d = "%04d/%02d/%02d" % nxt
        made.append(("یادآوری پرداخت قسط بیمه", "قسط بیمه‌نامه شماره %s (%s) در تاریخ %s سررسید می‌شود."
                     % (rec["Number"], name, d), d))
    birth = parse_pdate(person["DateBirth"]) if person else None
    if rec["ISBirth"] and birth:
        y = g2j(now.year, now.month, now.day)[0]
        nxt = (y, birth[1], min(birth[2], jmonth_len(y, birth[1])))
        if j2g(*nxt) < now:
            nxt = (y + 1, birth[1], min(birth[2], jmonth_len(y + 1, birth[1])))
        d = "%04d/%02d/%02d" % nxt
        made.append(("یادآوری تولد بیمه‌شده", "زادروز %s در تاریخ %s است؛ تولدش را تبریک بگویید." % (name, d), d))
    if rec["ISMotivation"]:
        say = S.saying()
        made.append(("پیام انگیزشی", "%s عزیز، پیام امروز (%s): «%s» (%s)" % (name, pdate(now), say["Text"], say["Source"]),
                     pdate(now)))
    for title, text, d in made:
        S.alerts.append({"ID": S.next_id("alert"), "User": u["Mobile"], "Insurance": rec["ID"], "Title": title,
                         "Text": text, "Date": d})
        S.send_sms(u, text, person["Mobile"] if person else "")

@route("GET", "insurance")
def insurance_list(S, a, q, b):
    mobile = latin(a[0]) if a else ""
    u = S.user(mobile)
    mine = [r for r in S.insurances if r["User"] == mobile]
    active = bool(S.package_left(u))
    names = lambda ident: (S.find(S.insures, ident, mobile) or {}).get("Name", "")
    text = "تعداد بیمه‌نامه‌های ثبت‌شده شما: %d" % len(mine)
    if not active:
        text += "\nبرای ثبت بیمه‌نامه جدید، یک بسته از فروشگاه تهیه کنید."
    return {"Text": text, "Successful": active,
            "List": [{"ID": r["ID"], "Insure_Name1": names(r["ID_Insure1"]), "Insure_Name2": names(r["ID_Insure2"]),
                      "Date": r["Date"]} for r in mine]}

INS_TEXT = ("Number", "PercentUp", "Affordability", "Length", "InitialDeposit")

@route("POST", "insurance")
def insurance_post(S, a, q, b):
    new, mobile = latin(b.get("New")), latin(b.get("ID_User"))
    if new in ("1", "3"):
        rec = S.find(S.insurances, b.get("ID"), mobile)
        if not rec:
            return {"Successful": False}
        if new == "3":
            S.insurances.remove(rec)
            S.alerts[:] = [al for al in S.alerts if al.get("Insurance") != rec["ID"]]
            S.photos[:] = [p for p in S.photos if p["Insurance"] != rec["ID"]]
            return {"Successful": True, "ID": rec["ID"]}
        person = lambda ident: {"ID": ident, "Name": (S.find(S.insures, ident, mobile) or {}).get("Name", "")}
        return {"Insurance": {k: v for k, v in rec.items() if k != "User"},
                "Insure1": person(rec["ID_Insure1"]), "Insure2": person(rec["ID_Insure2"])}
    u = S.registered(mobile)
    if new != "2" or not u:
        return {"Successful": False}
    ident = latin(b.get("ID"))
    if ident in ("", "0"):
        if not S.package_left(u):
            return {"Successful": False, "Text": "برای ثبت بیمه‌نامه بسته فعال لازم است"}
        rec = None
    else:
        rec = S.find(S.insurances, ident, mobile)
        if not rec:
            return {"Successful": False}
    vals = {k: latin(b.get(k)) for k in INS_TEXT}
    vals["ID_Insure1"], vals["ID_Insure2"] = latin(b.get("ID_Insure1")), latin(b.get("ID_Insure2"))
    vals["PaymentModel"] = num(b.get("PaymentModel"))
    vals["Province"], vals["City"] = num(b.get("Province")) or 0, num(b.get("City")) or 0
    vals["Date"] = latin(b.get("Date"))
    for k in ("ISMotivation", "ISReminder", "ISBirth"):
        vals[k] = 1 if num(b.get(k)) == 1 else 0
    start = parse_pdate(vals["Date"])
    persons_ok = all(not vals[k] or S.find(S.insures, vals[k], mobile) for k in ("ID_Insure1", "ID_Insure2"))
    if not start or vals["PaymentModel"] not in (1, 3, 6, 12) or not persons_ok:
        return {"Successful": False}
    vals["Date"] = "%04d/%02d/%02d" % start
    if rec is None:
        rec = {"ID": S.next_id("insurance"), "User": mobile}
        S.insurances.append(rec)
    rec.update(vals)
    insurance_alerts(S, u, rec)
    return {"Successful": True, "ID": rec["ID"]}

@route("GET", "insurancephoto")
def photo_list(S, a, q, b):
    ident = num(a[0]) if a else None
    return {"List": [{"ID": p["ID"], "Title": p["Title"], "Image": p["Image"]} for p in S.photos if p["Insurance"] == ident]}

@route("POST", "insurancephoto")
def photo_add(S, a, q, b):
    rec = S.find(S.insurances, b.get("ID"))
    data = re.sub(r"\s+", "", str(b.get("Image") or ""))
    data = (data.split(",", 1)[1] if data.startswith("data:") else data).translate(str.maketrans("-_", "+/"))
    try:
        raw = base64.b64decode(data + "=" * (-len(data) % 4), validate=True)
    except ValueError:
        raw = b""
    ctype, ext = image_type(raw)
    if not rec or not ctype:
        return {"Successful": False}
    pid = S.next_id("photo")
    name = "photo%d.%s" % (pid, ext)
    S.files[("insurance", name)] = (raw, ctype)
    S.photos.append({"ID": pid, "Insurance": rec["ID"], "Title": latin(b.get("Title")) or "تصویر بیمه‌نامه", "Image": name})
    return {"Successful": True, "ID": pid}

# ---- reminders and SMS

@route("GET", "alert")
def alert_list(S, a, q, b):
    mobile = latin(a[0]) if a else ""
    return {"List": [{"ID": al["ID"], "Title": al["Title"], "Date": al["Date"]} for al in reversed(S.alerts) if al["User"] == mobile]}

@route("POST", "alert")
def alert_post(S, a, q, b):
    al, new = S.find(S.alerts, b.get("ID")), latin(b.get("New"))
    if not al or new not in ("1", "3"):
        return {"Successful": False}
    if new == "3":
        S.alerts.remove(al)
        return {"ID": al["ID"], "Successful": True}
    return {k: al[k] for k in ("ID", "Title", "Text", "Date")}

@route("GET", "sms")
def sms_list(S, a, q, b):
    mobile = latin(a[0]) if a else ""
    u = S.user(mobile)
    return {"User": {"SMS": u["SMS"] if u else 0},
            "List": [{k: s[k] for k in ("ID", "Message", "Mobile", "Date", "Part")} for s in reversed(S.sms) if s["User"] == mobile]}

# ---- shop, packages, discount and referral codes

@route("GET", "package")
def package_get(S, a, q, b):
    p = S.package(a[0] if a else None)
    return {k: p[k] for k in ("ID", "Name", "Description", "Day", "Price", "SMS")} if p else {"Successful": False}

@route("GET", "shop")
def shop(S, a, q, b):
    u = S.user(a[0] if a else "")
    left, p = S.package_left(u), S.package(u["PackageID"]) if u else None
    status = [{"ID": p["ID"], "Name": p["Name"], "DateTimeout": pdate(left[0]), "DayTimeout": left[1]}] if left and p else []
    return {"UserStatus": status, "BanerTop": S.d["ShopBanner"],
            "Package": [{k: p[k] for k in ("ID", "Name", "Title", "SMS", "PriceOriginal", "Price")} for p in S.d["Packages"]]}

@route("GET", "off")
def off_get(S, a, q, b):
    if a:   # /api/off/{mobile}: the user's own referral code
        u = S.registered(a[0])
        if not u:
            return {"Text": "ابتدا ثبت‌نام خود را کامل کنید.", "Successful": False}
        text = ("کد معرف شما %s است. به ازای هر کاربری که این کد را در برنامه وارد کند %d تومان به کیف پول شما افزوده می‌شود."
                % (u["Mobile"], S.d["ReferralReward"]))
        if u["RefBy"]:
            text += "\nشما پیش‌تر کد معرف %s را وارد کرده‌اید." % u["RefBy"]
        return {"Text": text, "Successful": not u["RefBy"]}
    code = latin(q.get("code"))
    pct = S.discount(code)
    if pct is None:
        return {"Successful": False, "Percent": 0, "Text": "کد تخفیف «%s» معتبر نیست." % code if code else "کد تخفیف وارد نشده است."}
    return {"Successful": True, "Percent": pct, "Text": "کد تخفیف %d درصدی اعمال شد." % pct}

@route("POST", "off")
def off_enter(S, a, q, b):
    code, u = latin(q.get("code", b.get("code"))), S.registered(q.get("mobile", b.get("Mobile")))
    owner = S.registered(code) if code else None
    if not u:
        return {"Successful": False, "Text": "ابتدا ثبت‌نام خود را کامل کنید."}
    if not code:
        return {"Successful": False, "Text": "کد معرف را وارد کنید."}
    if u["RefBy"]:
        return {"Successful": False, "Text": "شما پیش‌تر یک کد معرف وارد کرده‌اید."}
    if code == u["Mobile"]:
        return {"Successful": False, "Text": "نمی‌توانید کد معرف خودتان را وارد کنید."}
    if not owner:
        return {"Successful": False, "Text": "کد معرف وارد شده معتبر نیست."}
    reward = int(S.d["ReferralReward"])
    u["RefBy"] = owner["Mobile"]
    S.refs.append({"Owner": owner["Mobile"], "User": u["Mobile"], "Name": u["Name"], "Date": pdate(today()), "Reward": reward})
    S.book(owner, "پاداش معرفی کاربر %s" % u["Name"], creditor=reward)
    return {"Successful": True, "Text": "کد معرف %s با موفقیت ثبت شد." % owner["Mobile"]}

@route("GET", "referencelist")
def referencelist(S, a, q, b):
    mine = [r for r in S.refs if r["Owner"] == (latin(a[0]) if a else "")]
    if not mine:
        return {"Text": "هنوز کسی کد معرف شما را وارد نکرده است.", "Successful": False}
    return {"Text": "\n".join("%s (%s...%s) - %s" % (r["Name"], r["User"][:4], r["User"][-2:], r["Date"]) for r in mine),
            "Successful": True}

# ---- wallet, payments, withdrawals, charge orders

@route("POST", "payment")
def payment(S, a, q, b):
    u = S.registered(b.get("Mobile"))
    cat, catbuy, price, refid = num(b.get("Cat")), latin(b.get("CatBuy")), num(b.get("Price")), latin(b.get("RefID"))
    desc = latin(b.get("Description"))
    if not u or latin(b.get("Status")) != "1" or cat not in (1, 2, 3, 4, 5) or catbuy not in ("1", "2") or not price or price <= 0:
        return {"Successful": False}
    if cat == 1 and catbuy != "1":
        return {"Successful": False}
    pkg = S.package(b.get("Product")) if cat == 2 else None
    if cat == 2:
        pct = S.discount(b.get("Off")) or 0
        if not pkg or price < pkg["Price"] - pct * pkg["Price"] // 100:
            return {"Successful": False}
    if cat == 4 and price < 25:
        return {"Successful": False}
    if catbuy == "2" and u["Credit"] < price:
        return {"Successful": False}
    if catbuy == "1":
        S.book(u, (desc or "افزایش اعتبار کیف پول") if cat == 1 else "پرداخت بانکی، کد پیگیری %s" % (refid or "-"), creditor=price)
    if cat == 1:
        return {"Successful": True}
    if cat == 2:
        left = S.package_left(u)
        u["PackageEnd"] = (left[0] if left else today()) + datetime.timedelta(days=int(pkg["Day"]))
        u["PackageID"], u["SMS"] = pkg["ID"], u["SMS"] + int(pkg["SMS"])
        desc = desc or "خرید %s" % pkg["Name"]
    elif cat == 4:
        u["SMS"] += price // 25
        desc = desc or "خرید %d پیامک" % (price // 25)
    else:
        desc = desc or ("خرید شارژ برای %s" % latin(b.get("MobileCharge")) if cat == 3 else "پرداخت قبض")
    S.book(u, desc, debtor=price)
    return {"Successful": True}

@route("GET", "payment")
def payment_get(S, a, q, b):
    if a:
        page, mobile = max(1, num(q.get("page")) or 1), latin(a[0])
        rows = [{k: t[k] for k in ("ID", "Description", "Date", "Remaining", "Debtor", "Creditor")}
                for t in reversed(S.tx) if t["Mobile"] == mobile]
        return rows[(page - 1) * 10:page * 10]
    o = S.orders.get(latin(q.get("orderhash")))
    if not o:
        return {"status": "Error", "errorMessage": "سفارشی با این شناسه یافت نشد."}
    return {"status": "Success", "refId": o["refId"], "date": pdatetime(o["time"]),
            "products": {"type": o["ptype"], "name": o["name"], "price": o["amount"], "count": 1,
                         "details": {"cellphone": o["cellphone"], "billType": o["billType"],
                                     "billId": o["billId"], "paymentId": o["paymentId"]}}}

@route("GET", "moneytobank")
def moneytobank_list(S, a, q, b):
    mobile = latin(a[0]) if a else ""
    return [{k: w[k] for k in ("ID", "Description", "Date", "Price", "Status")} for w in reversed(S.withdrawals) if w["User"] == mobile]

@route("POST", "moneytobank")
def moneytobank(S, a, q, b):
    u, price, card = S.registered(b.get("Mobile")), num(b.get("Price")), re.sub(r"[\s-]", "", latin(b.get("Card")))
    if not u:
        return {"Successful": False, "Text": "کاربر یافت نشد."}
    if not price or price <= 0:
        return {"Successful": False, "Text": "مبلغ درخواستی باید بیشتر از صفر باشد."}
    if not re.fullmatch(r"\d{16}", card):
        return {"Successful": False, "Text": "شماره کارت باید ۱۶ رقم باشد."}
    if price > u["Credit"]:
        return {"Successful": False, "Text": "مبلغ درخواستی بیشتر از موجودی کیف پول شما است."}
    desc = "برداشت به کارت %s-****-****-%s" % (card[:4], card[-4:])
    S.withdrawals.append({"ID": S.next_id("withdrawal"), "User": u["Mobile"], "Description": desc, "Date": pdate(today()),
                          "Price": price, "Card": card, "Status": PENDING})
    S.book(u, desc, debtor=price)
    return {"Successful": True, "Text": "درخواست برداشت %d تومان ثبت شد و در انتظار پرداخت است." % price}

def charge_order(S, b, kind):
    cell = latin(b.get("cellphone"))
    if kind == "topup":
        typ, amount = latin(b.get("type")), num(b.get("amount"))
        if typ not in OPERATORS:
            return {"status": "Error", "errorMessage": "نوع شارژ نامعتبر است."}
        if not amount or amount <= 0:
            return {"status": "Error", "errorMessage": "مبلغ شارژ نامعتبر است."}
        if not re.fullmatch(r"\d{11}", cell):
            return {"status": "Error", "errorMessage": "شماره موبایل نامعتبر است."}
        o = {"ptype": "شارژ مستقیم", "name": "شارژ %s" % OPERATORS[typ], "amount": amount, "billType": 0,
             "billId": "", "paymentId": ""}
    else:
        bill, pay = latin(b.get("billId")), latin(b.get("paymentId"))
        if not re.fullmatch(r"\d{6,13}", bill) or not re.fullmatch(r"\d{6,13}", pay):
            return {"status": "Error", "errorMessage": "شناسه قبض و شناسه پرداخت الزامی است."}
        btype = int(bill[-2])
        if btype not in BILL_TYPES or int(pay[:-5]) <= 0:
            return {"status": "Error", "errorMessage": "شناسه قبض یا شناسه پرداخت نامعتبر است."}
        o = {"ptype": "قبض", "name": "قبض %s" % BILL_TYPES[btype], "amount": int(pay[:-5]) * 100, "billType": btype,
             "billId": bill, "paymentId": pay}
    if not S.charge_paid:
        return {"status": "Error", "errorMessage": "پرداخت انجام نشده است؛ سفارش ثبت نشد."}
    o.update({"cellphone": cell, "refId": str(random.randint(10 ** 9, 10 ** 10 - 1)), "time": datetime.datetime.now(),
              "issuer": latin(b.get("issuer"))})
    h = secrets.token_hex(16)
    S.orders[h] = o
    return {"status": "Success", "orderHash": h,
            "paymentInfo": {"amount": o["amount"], "product": o["name"], "cellphone": cell, "refId": o["refId"]}}

@route("POST", "services")
def services(S, a, q, b):
    kind = a[-1].lower() if a else ""
    if a == ["paid"]:  # a test's own switch: {"Paid": true} makes the orders that follow paid
        S.charge_paid = b.get("Paid") is True
        return {"Paid": S.charge_paid}
    if [x.lower() for x in a[:2]] != ["v3", "easycharge"] or kind not in ("topup", "bill") or len(a) != 3:
        return None
    return charge_order(S, b, kind)

# ---------------------------------------------------------------- HTTP

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60
    server_version = "backend-stand-in"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.server.name, fmt % args))

    def send(self, code, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            raw = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline().strip():
                        pass
                    break
                raw += self.rfile.read(size)
                self.rfile.readline()
        else:
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        try:
            body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
        except (ValueError, UnicodeDecodeError):
            body = {}
        return body if isinstance(body, dict) else {}

    def handle_any(self, method):
        body = self.read_body()
        url = urlsplit(self.path)
        parts = [unquote(p) for p in url.path.split("/") if p]
        q = {k.lower(): v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        S = self.server.state
        try:
            with LOCK:
                if method == "GET" and len(parts) == 3 and parts[0].lower() == "files":
                    f = S.files.get((parts[1].lower(), parts[2]))
                    return self.send(200, f[0], f[1]) if f else self.send(404, {"Successful": False, "Text": "not found"})
                fn = None
                if len(parts) >= 2 and parts[0].lower() in ("api", "services"):
                    key = parts[1].lower() if parts[0].lower() == "api" else "services"
                    fn = ROUTES.get((method, key))
                    args = parts[2:] if key != "services" else parts[1:]
                result = fn(S, args, q, body) if fn else None
        except Exception:
            traceback.print_exc()
            return self.send(200, {"Successful": False, "Text": "server error"})
        if result is None:
            return self.send(404, {"Successful": False, "Text": "not found"})
        self.send(200, result)

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

class Server(ThreadingHTTPServer):
    daemon_threads = True
    allow_reuse_address = True
    request_queue_size = 64

    def __init__(self, addr, state, ctx, name):
        self.state, self.ctx, self.name = state, ctx, name
        super().__init__(addr, Handler)

    def finish_request(self, request, client_address):
        if not self.ctx:
            return super().finish_request(request, client_address)
        try:
            request.settimeout(60)
            conn = self.ctx.wrap_socket(request, server_side=True)
        except (OSError, ssl.SSLError):
            return
        try:
            self.RequestHandlerClass(conn, client_address, self)
        except (OSError, ssl.SSLError):
            pass
        finally:
            conn.close()

def make_cert(directory):
    os.makedirs(directory, exist_ok=True)
    cert, key = os.path.join(directory, "cert.pem"), os.path.join(directory, "key.pem")
    for f in (cert, key):
        if os.path.exists(f):
            os.remove(f)
    san = ",".join(["DNS:" + h for h in HOSTS] + ["DNS:localhost", "IP:127.0.0.1"])
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                    "-days", "30", "-subj", "/CN=app.example/O=Local backend stand-in", "-addext",
                    "subjectAltName=" + san], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.PIPE)
    os.chmod(key, 0o600)
    return cert, key

def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Local stand-in for the app's backend and the charge service.")
    ap.add_argument("--dir", default=os.path.join("target", "backend"), help="state directory (cert.pem, key.pem)")
    ap.add_argument("--data", default=os.path.join(here, "data.json"), help="seed data file")
    ap.add_argument("--bind", default="127.0.0.1")
    ap.add_argument("--https-port", type=int, default=443)
    ap.add_argument("--http-port", type=int, default=80)
    opts = ap.parse_args()
    with open(opts.data, encoding="utf-8") as f:
        state = State(json.load(f))
    cert, key = make_cert(opts.dir)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.minimum_version = ssl.TLSVersion.TLSv1_2
    ctx.load_cert_chain(cert, key)
    ctx.set_alpn_protocols(["http/1.1"])
    servers = [Server((opts.bind, opts.https_port), state, ctx, "https"),
               Server((opts.bind, opts.http_port), state, None, "http")]
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print("backend: listening on https://%s:%d and http://%s:%d, certificate %s"
          % (opts.bind, opts.https_port, opts.bind, opts.http_port, cert), file=sys.stderr, flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
