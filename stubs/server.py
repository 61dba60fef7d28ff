#!/usr/bin/env python3
"""Stand-in for the app's server (README, stubs/): no such server can be reached here.

A small working replacement on Python's standard library that answers every path the app asks for
from state it keeps in memory while it runs: users and tokens, the e-mail codes
it "sends" (printed here, as the mail stand-in), likes, orders and their pictures, the PayPal e-mail,
withdrawal requests, push tokens and the notifications it raises itself. Only the offers come from
offers.json beside it. Usage: server.py PORT
"""
import json
import os
import random
import secrets
import sys
import time
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "offers.json")) as f:
    OFFERS = {offer["id"]: offer for offer in json.load(f)}

users = {}    # email -> {"id", "password", "token", "paypal", "likes", "push_token", "withdraw"}
tokens = {}   # token -> email
codes = {}    # email -> e-mail code sent
orders = []   # every order: {"id", "state", "user", "offer", "order_imge_url", "created_at", "updated_at"}
notifications = {}  # email -> notifications raised for that user, newest first
pictures = {}  # order id -> (order number, picture bytes)


class Failure(Exception):
    def __init__(self, status, error):
        super().__init__(error)
        self.status, self.error = status, error


def offer_json(offer_id, user):
    return dict(OFFERS[offer_id], is_like=user is not None and offer_id in user["likes"])


def order_json(order, user):
    return dict(order, offer=offer_json(order["offer"], user))


def notify(email, title, msg, order):
    now = int(time.time())
    notifications[email].insert(0, {"updated_at": now, "created_at": now, "title": title, "msg": msg,
                                    "type": 0, "payload": order_json(order, users[email])})


def new_token(email):
    token = secrets.token_hex(20)
    users[email]["token"] = token
    tokens[token] = email
    return token


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer()

    def do_POST(self):
        self.answer()

    def answer(self):
        try:
            length = int(self.headers.get("Content-Length") or 0)
            self.raw = self.rfile.read(length)
            route = getattr(self, "%s_%s" % (self.command, self.path.split("?")[0].strip("/").replace("-", "_")), None)
            if route is None:
                raise Failure(404, "No such path")
            self.send(200, route())
        except Failure as failure:
            self.send(failure.status, {"error": failure.error})
        except (ValueError, KeyError, TypeError):
            self.send(400, {"error": "Bad request"})

    def send(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return json.loads(self.raw or b"{}")

    def email(self, required=True):
        header = self.headers.get("Authorization") or ""
        email = tokens.get(header[len("token "):]) if header.startswith("token ") else None
        if email is None and required:
            raise Failure(401, "Please log in first")
        return email

    def POST_api_token_auth(self):
        body = self.body()
        user = users.get(body["email"])
        if user is None or user["password"] != body["password"]:
            raise Failure(400, "Wrong e-mail or password")
        return {"token": new_token(body["email"]), "state": "email_checked"}

    def POST_send_email_code(self):
        email = self.body()["email"]
        if "@" not in email:
            raise Failure(400, "Please enter the correct email")
        codes[email] = "%06d" % random.randrange(1000000)
        print("e-mail code for %s: %s" % (email, codes[email]), flush=True)
        return {}

    def POST_create_user(self):
        body = self.body()
        email = body["email"]
        if email in users:
            raise Failure(400, "This e-mail is already registered")
        if codes.get(email) is None or codes[email] != body["code"]:
            raise Failure(400, "Wrong verification code")
        del codes[email]
        users[email] = {"id": len(users) + 1, "password": body["password"], "paypal": None, "likes": set(),
                        "push_token": None, "withdraw": None}
        notifications[email] = []
        return {"token": new_token(email), "state": "email_checked"}

    def GET_offers(self):
        user = users.get(self.email(required=False))
        return [offer_json(offer_id, user) for offer_id in OFFERS]

    def GET_offer_like(self):
        user = users[self.email()]
        return [offer_json(offer_id, user) for offer_id in sorted(user["likes"])]

    def POST_offer_like(self):
        user, body = users[self.email()], self.body()
        if body["offer"] not in OFFERS:
            raise Failure(404, "No such offer")
        (user["likes"].add if body["like"] else user["likes"].discard)(body["offer"])
        return {}

    def POST_orders(self):
        email = self.email()
        user, offer_id = users[email], self.body()["offer"]
        if offer_id not in OFFERS:
            raise Failure(404, "No such offer")
        for order in orders:
            if order["user"] == user["id"] and order["offer"] == offer_id:
                return order_json(order, user)
        now = int(time.time())
        order = {"id": len(orders) + 1, "state": 3, "user": user["id"], "offer": offer_id,
                 "order_imge_url": "", "created_at": now, "updated_at": now}
        orders.append(order)
        notify(email, "Order created", "Upload your order documents for %s" % OFFERS[offer_id]["title"], order)
        return order_json(order, user)

    def GET_orders(self):
        user = users[self.email()]
        return [order_json(order, user) for order in orders if order["user"] == user["id"]]

    def POST_order_img(self):
        email = self.email()
        message = BytesParser().parsebytes(
            b"Content-Type: " + self.headers["Content-Type"].encode() + b"\r\n\r\n" + self.raw)
        parts = {part.get_param("name", header="content-disposition"): part for part in message.get_payload()}
        order = next((o for o in orders if str(o["id"]) == parts["order"].get_payload(decode=True).decode()
                      and o["user"] == users[email]["id"]), None)
        if order is None or "file" not in parts:
            raise Failure(400, "The order is invalid")
        pictures[order["id"]] = (parts["orderNo"].get_payload(decode=True).decode(),
                                 parts["file"].get_payload(decode=True))
        order.update(state=1, order_imge_url="/order_img/%d" % order["id"], updated_at=int(time.time()))
        notify(email, "Being validated", "Your order %s is being validated" % pictures[order["id"]][0], order)
        return {}

    def GET_notification(self):
        return notifications[self.email()]

    def GET_withdraw_request(self):
        user = users[self.email()]
        mine = [order for order in orders if order["user"] == user["id"]]
        if user["withdraw"] is not None:
            return {"success": False, "state": "ALREADY_PENDDING"}
        if not any(order["state"] == 2 for order in mine):
            return {"success": False, "state": "NONE_COMPLETE_ORDER"}
        if not user["paypal"]:
            return {"success": False, "state": "PAPLY_IS_NULL"}
        user["withdraw"] = sum(OFFERS[order["offer"]]["price"] for order in mine if order["state"] == 2)
        return {"success": True, "state": "PENDDING"}

    def POST_setting_paypal(self):
        paypal = self.body()["paypal"]
        if "@" not in paypal:
            raise Failure(400, "Please enter the correct PayPal e-mail")
        users[self.email()]["paypal"] = paypal
        return {}

    def POST_notification_token(self):
        users[self.email()]["push_token"] = self.body()["token"]
        return {}


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("server stand-in on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
